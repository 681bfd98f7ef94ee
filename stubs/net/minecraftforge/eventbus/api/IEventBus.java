// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An instance subscribes its non-static @SubscribeEvent methods, a Class its static ones. */
    void register(Object target);

    /** The event type is read from the method reference or lambda handed in. */
    <T extends Event> void addListener(Consumer<T> consumer);

    /** Calls the listeners; returns true when the event ended up canceled. */
    boolean post(Event event);
}
