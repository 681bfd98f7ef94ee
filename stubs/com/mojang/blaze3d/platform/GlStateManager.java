// Stand-in for Minecraft 1.20.1 (com.mojang.blaze3d), not the real class: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE
    }
}
