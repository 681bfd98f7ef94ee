// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/**
 * The level's data-driven registries. Stand-in: no data packs are loaded, so each registry answers any key with a
 * holder that carries the key (and no value).
 */
public class RegistryAccess {
    /** registryOrThrow(registryKey) */
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return key -> new Holder.Reference<>(key, null);
    }
}
