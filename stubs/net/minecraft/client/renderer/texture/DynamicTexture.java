// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made from an image in memory; it keeps the image. */
public class DynamicTexture extends AbstractTexture {
    public DynamicTexture(NativeImage pixels) {
        this.uploaded = pixels;
    }
}
