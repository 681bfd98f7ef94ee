/*
 * Turns the skin of the player a KenjakuMobEntity is possessing into a 256×256 texture with a
 * stitches overlay, and remembers the result. resolve picks the source skin through
 * resolvePlayerSkin. convert then copies the skin's pixels, either from a resource or read back
 * from the GPU by download, and scales them. It passes the image to applyStitches and registers it
 * as a dynamic texture. The static CACHE is shared by every call and never emptied, so each key is
 * converted only once.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public final class KenjakuPossessionSkinCache {

    /**
     * Maps "<uuid or name>|<skin location>" to the converted dynamic texture. A failed conversion
     * is not stored, so it is tried again on every call.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    private static final ResourceLocation STITCHES = new ResourceLocation("lanravan",
            "textures/entities/kenjaku_stitches.png");

    private KenjakuPossessionSkinCache() {
    }

    public static ResourceLocation resolve(KenjakuMobEntity entity, ResourceLocation fallback) {
        UUID uuid = parseUuid(entity.getPossessedUuid());
        ResourceLocation skin = resolvePlayerSkin(uuid, entity.getPossessedName());
        if (skin == null) {
            return fallback;
        }
        // The key includes the skin location, so a new skin location for the same player produces
        // a fresh conversion instead of reusing the old one.
        String cacheKey = (uuid != null ? uuid.toString() : entity.getPossessedName()) + "|" + skin;
        ResourceLocation cached = CACHE.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        ResourceLocation converted = convert(cacheKey, skin);
        // When conversion fails, the unmodified skin is drawn instead and nothing is cached.
        if (converted == null) {
            return skin;
        }
        CACHE.put(cacheKey, converted);
        return converted;
    }

    /**
     * Tries these sources in order: the connection's PlayerInfo for the UUID, then the
     * DefaultPlayerSkin result for the UUID, then a skin lookup for a GameProfile carrying only
     * the name. It returns null when there is neither a UUID nor a non-empty name.
     */
    private static ResourceLocation resolvePlayerSkin(UUID uuid, String name) {
        Minecraft mc = Minecraft.m_91087_();
        if (uuid != null && mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(uuid);
            if (info != null) {
                return info.m_105337_();
            }
        }
        // Reached when there is no connection or the UUID is not in its player list.
        if (uuid != null) {
            return DefaultPlayerSkin.m_118627_(uuid);
        }
        if (name != null && !name.isEmpty()) {
            return mc.m_91109_().m_240306_(new GameProfile(null, name));
        }
        return null;
    }

    private static ResourceLocation convert(String key, ResourceLocation sourceLocation) {
        Minecraft mc = Minecraft.m_91087_();
        try {
            Optional<Resource> resource = mc.m_91098_().m_213713_(sourceLocation);
            // A downloaded skin is only a registered texture, with no resource behind it.
            AbstractTexture texture = mc.m_91097_().m_174786_(sourceLocation, null);
            // With nothing to read from either source, resolve falls back to the raw skin
            // location.
            if (resource.isEmpty() && texture == null) {
                return null;
            }
            // When both sources exist, the resource is preferred. The GPU readback is used only
            // for a texture that has no resource.
            try (InputStream stream = resource.isPresent() ? resource.get().m_215507_() : null;
                 NativeImage source = stream != null ? NativeImage.m_85058_(stream) : download(texture)) {
                NativeImage target = new NativeImage(256, 256, true);
                int width = source.m_84982_();
                int height = source.m_85084_();
                for (int y = 0; y < 256; y++) {
                    // Uses nearest-neighbour scaling. For a 64×64 skin, y = 200 reads row 200 * 64
                    // / 256 = 50, so each source pixel fills a 4×4 block; the min keeps the index
                    // inside the image.
                    int sy = Math.min(height - 1, y * height / 256);
                    for (int x = 0; x < 256; x++) {
                        int sx = Math.min(width - 1, x * width / 256);
                        target.m_84988_(x, y, source.m_84985_(sx, sy));
                    }
                }
                applyStitches(mc, target);
                ResourceLocation dynamicLocation = new ResourceLocation("lanravan",
                        "kenjaku_possession/" + Integer.toHexString(key.hashCode()));
                mc.m_91097_().m_118495_(dynamicLocation, new DynamicTexture(target));
                return dynamicLocation;
            }
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Reads the texture's pixels back from the GPU: GL_TEXTURE_2D, level 0, its width and height. */
    private static NativeImage download(AbstractTexture texture) {
        // Runs before the queries below, which act on whatever texture is currently bound to
        // GL_TEXTURE_2D.
        texture.m_117966_();
        NativeImage image = new NativeImage(GlStateManager._getTexLevelParameter(3553, 0, 4096),
                GlStateManager._getTexLevelParameter(3553, 0, 4097), false);
        image.m_85045_(0, false);
        return image;
    }

    private static void applyStitches(Minecraft mc, NativeImage target) {
        try {
            Optional<Resource> resource = mc.m_91098_().m_213713_(STITCHES);
            // A missing or unreadable stitches image leaves the scaled skin unchanged.
            if (resource.isEmpty()) {
                return;
            }
            try (InputStream stream = resource.get().m_215507_();
                 NativeImage stitches = NativeImage.m_85058_(stream)) {
                // Only the area the two images share is copied, so a stitches image of another
                // size cannot index outside either image.
                int width = Math.min(target.m_84982_(), stitches.m_84982_());
                int height = Math.min(target.m_85084_(), stitches.m_85084_());
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int color = stitches.m_84985_(x, y);
                        // A pixel whose top (alpha) byte is zero leaves the skin visible. Any
                        // other pixel replaces the skin pixel outright, with no blending.
                        if (((color >>> 24) & 0xFF) > 0) {
                            target.m_84988_(x, y, color);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Null, empty or malformed text gives null, which sends resolvePlayerSkin on to the name
     * lookup.
     */
    private static UUID parseUuid(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }
}
