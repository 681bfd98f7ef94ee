package com.lanravan.client.gui;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Tiny client-only helper that converts a {@link UUID} into a
 * {@link ResourceLocation} pointing at the player's skin texture.
 *
 * <p>Strategy:
 * <ol>
 *   <li>If the player is known to the current connection, use the skin
 *       from their player info entry.</li>
 *   <li>Otherwise, build a {@link GameProfile} from the UUID and name and
 *       ask the skin manager for its skin, falling back to the default
 *       skin for the UUID if that fails.</li>
 * </ol>
 *
 * <p>The resolved {@link ResourceLocation} is cached per-UUID so subsequent
 * calls (e.g. from the render loop) are a simple map lookup.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class PlayerHeadCache {

    /**
     * This is a plain HashMap, so it is only used from the client thread. This class never removes
     * entries.
     */
    private static final Map<UUID, ResourceLocation> CACHE = new HashMap<>();

    private PlayerHeadCache() {}

    /**
     * Resolve a {@link ResourceLocation} for the given player's skin.
     *
     * @param uuid player UUID
     * @param name player name for the profile; may be null.
     */
    public static ResourceLocation getSkin(UUID uuid, String name) {
        // Without a UUID there is nothing to key the cache on, so the generic default skin is
        // returned.
        if (uuid == null) {
            return DefaultPlayerSkin.m_118626_();
        }

        Minecraft mc = Minecraft.m_91087_();

        // 1) Fast path: player is in the loaded tab-list cache.
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(uuid);
            if (info != null) {
                return info.m_105337_();
            }
        }

        // 2) Cache keyed on UUID.
        ResourceLocation cached = CACHE.get(uuid);
        if (cached != null) return cached;

        try {
            // A null name becomes an empty string for the profile.
            GameProfile profile = new GameProfile(uuid, name != null ? name : "");
            ResourceLocation loc = mc.m_91109_().m_240306_(profile);
            // Only successful lookups are cached. After a failure the lookup is tried again on the
            // next call.
            CACHE.put(uuid, loc);
            return loc;
        } catch (Throwable t) {
            // Never crash on skin lookup failures — fall back to the vanilla
            // default skin for the given UUID.
            return DefaultPlayerSkin.m_118627_(uuid);
        }
    }
}
