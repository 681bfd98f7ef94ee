// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.renderer;

/** Draws held items; nothing is drawn here. */
public class ItemInHandRenderer {
}
