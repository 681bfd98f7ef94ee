// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** is(key) */
    boolean m_203565_(ResourceKey<T> key);

    /** A holder that names its registry entry by key. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public boolean m_203565_(ResourceKey<T> other) { return key.equals(other); }

        @Override public String toString() { return String.valueOf(key.m_135782_()); }
    }
}
