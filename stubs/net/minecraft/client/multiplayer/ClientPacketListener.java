// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The client's side of the connection. In this single-player process the server is in the same
 * process, so a command goes straight to it, run by the server player with the client player's UUID.
 */
public class ClientPacketListener {
    private final LocalPlayer player;

    public ClientPacketListener(LocalPlayer player) {
        this.player = player;
    }

    /** sendCommand (the command without its leading slash) */
    public void m_246623_(String command) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(this.player.m_20148_());
        if (sender == null) {
            return;
        }
        // The single-player owner is an operator (permission level 4).
        server.m_129892_().m_230957_(new CommandSourceStack(sender, 4), command);
    }

    /** getPlayerInfo: the tab-list entry of a player the client knows (one in its level) */
    public PlayerInfo m_104949_(UUID uuid) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return null;
        }
        for (Player p : level.m_6907_()) {
            if (p.m_20148_().equals(uuid)) {
                return new PlayerInfo(p.m_36316_());
            }
        }
        return null;
    }
}
