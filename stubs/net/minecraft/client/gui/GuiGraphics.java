// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Drawing target of a screen. Nothing is drawn here; the pose stack is kept, and the texts and items
 * drawn with their positions, so the example host can list and click what a screen draws.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Stand-in only: each drawn text as {text, x, y}. */
    public final java.util.List<Object[]> drawnTexts = new java.util.ArrayList<>();
    /** Stand-in only: each drawn item as {stack, x, y}. */
    public final java.util.List<Object[]> drawnItems = new java.util.ArrayList<>();

    /** pose */
    public PoseStack m_280168_() {
        return this.pose;
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawString: returns the x after the text */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnTexts.add(new Object[] {text, x, y});
        return x + font.m_92895_(text);
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** blit */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }

    /** renderItem */
    public void m_280480_(ItemStack stack, int x, int y) {
        drawnItems.add(new Object[] {stack, x, y});
    }

    /** renderTooltip */
    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }
}
