// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/** A tab-list entry: the profile and, as no skins are downloaded, its default skin. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getSkinLocation */
    public ResourceLocation m_105337_() {
        return DefaultPlayerSkin.m_118627_(this.profile.getId());
    }

    /** getModelName */
    public String m_105336_() {
        return DefaultPlayerSkin.m_118629_(this.profile.getId());
    }
}
