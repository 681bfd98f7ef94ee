// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

/** A window of fixed size; there is no real GLFW window here, so its handle is 0. */
public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    /** getWindow (the GLFW handle) */
    public long m_85439_() {
        return 0L;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return this.width / this.guiScale;
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return this.height / this.guiScale;
    }
}
