// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.resources;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Skins: nothing is downloaded here, so a profile gets its default skin. */
public class SkinManager {
    /** getInsecureSkinLocation */
    public ResourceLocation m_240306_(GameProfile profile) {
        UUID id = profile.getId();
        if (id == null) {
            // Offline players get their UUID from the name.
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + profile.getName()).getBytes(StandardCharsets.UTF_8));
        }
        return DefaultPlayerSkin.m_118627_(id);
    }
}
