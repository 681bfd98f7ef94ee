// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Registry<T> {
    /** getHolderOrThrow(key) */
    Holder.Reference<T> m_246971_(ResourceKey<T> key);
}
