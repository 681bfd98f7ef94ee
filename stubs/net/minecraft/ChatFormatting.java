// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'),
    GRAY('7'),
    AQUA('b'),
    YELLOW('e'),
    WHITE('f');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
