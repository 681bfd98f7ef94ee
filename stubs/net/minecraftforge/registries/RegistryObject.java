// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** An entry of a DeferredRegister; its value is made once, on registration or first get(). */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final IForgeRegistry<? super T> registry;
    private final Supplier<? extends T> factory;
    private T value;

    RegistryObject(ResourceLocation name, IForgeRegistry<? super T> registry, Supplier<? extends T> factory) {
        this.name = name;
        this.registry = registry;
        this.factory = factory;
    }

    @Override
    public synchronized T get() {
        if (value == null) {
            T made = factory.get();
            if (made == null) throw new NullPointerException("Registry object " + name + " was supplied as null");
            registry.register(name, made);
            value = made;
        }
        return value;
    }
}
