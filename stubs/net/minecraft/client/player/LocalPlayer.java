// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.level.Level;

/** The client's own player; its connection talks to the in-process server. */
public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;

    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
        this.f_108617_ = new ClientPacketListener(this);
    }
}
