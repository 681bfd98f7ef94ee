// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

/** Mod-bus event; the host posts it once and every DeferredRegister makes its entries. */
public class RegisterEvent extends Event {
}
