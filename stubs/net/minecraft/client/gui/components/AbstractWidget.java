// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/** A widget with a box, a message, visibility and focus. Clicks inside the box reach {@link #m_5716_}. */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    private int x;
    private int y;
    protected int f_93618_;
    protected int f_93619_;
    private Component message;
    private boolean focused;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /**
     * Draws nothing and keeps no hover state here, while Minecraft's widget records hovering and
     * draws itself when visible.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (this.f_93623_ && this.f_93624_ && button == 0 && this.m_5953_(mouseX, mouseY)) {
            // No click sound plays here before onClick, while Minecraft's widget plays one first.
            this.m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return this.f_93623_ && this.f_93624_ && mouseX >= this.x && mouseY >= this.y
                && mouseX < this.x + this.f_93618_ && mouseY < this.y + this.f_93619_;
    }

    /** getX */
    public int m_252754_() {
        return this.x;
    }

    /** getY */
    public int m_252907_() {
        return this.y;
    }

    /** setX */
    public void m_252865_(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        this.y = y;
    }

    /** setPosition */
    public void m_264152_(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** getWidth */
    public int m_5711_() {
        return this.f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return this.f_93619_;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.f_93618_ = width;
    }

    /** Forge's setHeight */
    public void setHeight(int height) {
        this.f_93619_ = height;
    }

    /** getMessage */
    public Component m_6035_() {
        return this.message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return this.focused;
    }
}
