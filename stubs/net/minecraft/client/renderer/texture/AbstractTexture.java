// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

public abstract class AbstractTexture {
    /** The pixels that stand in for this texture on the GPU; null when none were given. */
    protected NativeImage uploaded;

    /** bind: later read-backs take this texture's pixels */
    public void m_117966_() {
        GlStateManager.bound = this.uploaded;
    }
}
