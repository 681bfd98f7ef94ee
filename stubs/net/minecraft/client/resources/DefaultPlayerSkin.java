// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skin: nothing is drawn here, so every player gets the one wide skin. */
public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/steve.png");

    /** getDefaultSkin() */
    public static ResourceLocation m_118626_() {
        return STEVE;
    }

    /** getDefaultSkin(uuid) */
    public static ResourceLocation m_118627_(UUID uuid) {
        return STEVE;
    }

    /** getSkinModelName(uuid): "default" (wide) */
    public static String m_118629_(UUID uuid) {
        return "default";
    }
}
