// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

/** No GPU: the bound texture is the image it was made from, and the read-backs use that image. */
public class GlStateManager {
    public static NativeImage bound;

    /** _getTexLevelParameter: the bound image's width (GL_TEXTURE_WIDTH) or height */
    public static int _getTexLevelParameter(int target, int level, int name) {
        return name == 4096 ? bound.m_84982_() : bound.m_85084_();
    }

    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
