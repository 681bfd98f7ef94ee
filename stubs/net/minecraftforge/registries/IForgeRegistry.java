// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    void register(ResourceLocation key, V value);

    /** The value's id, or null when it is not registered. */
    ResourceLocation getKey(V value);

    /** The value under that id, or null. */
    V getValue(ResourceLocation key);

    Set<ResourceLocation> getKeys();
}
