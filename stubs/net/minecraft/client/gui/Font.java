// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.gui;

/** Measures text as Minecraft's default font roughly does: 6 pixels per character, no glyph data. */
public class Font {
    private static final int CHAR_WIDTH = 6;

    /** width */
    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest start of the text that fits in maxWidth */
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= chars ? text : text.substring(0, chars);
    }
}
