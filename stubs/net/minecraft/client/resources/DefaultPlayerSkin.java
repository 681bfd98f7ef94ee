// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** The built-in skins: Steve (wide) and Alex (slim), picked from the UUID's hash as Minecraft does. */
public class DefaultPlayerSkin {
    private static final ResourceLocation STEVE = new ResourceLocation("minecraft", "textures/entity/steve.png");
    private static final ResourceLocation ALEX = new ResourceLocation("minecraft", "textures/entity/alex.png");

    /** getDefaultSkin() */
    public static ResourceLocation m_118626_() {
        return STEVE;
    }

    /** getDefaultSkin(uuid) */
    public static ResourceLocation m_118627_(UUID uuid) {
        return isSlim(uuid) ? ALEX : STEVE;
    }

    /** getSkinModelName(uuid): "slim" or "default" */
    public static String m_118629_(UUID uuid) {
        return isSlim(uuid) ? "slim" : "default";
    }

    private static boolean isSlim(UUID uuid) {
        return (uuid.hashCode() & 1) == 1;
    }
}
