// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.network.chat;

/** Chat text. getString() gives the plain text of the component and its siblings. */
public interface Component {
    String getString();

    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** translatable(key): no language is loaded here, so it reads as its key (Minecraft's fallback). */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }
}
