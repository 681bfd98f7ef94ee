// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, null, 0.0F, profile);
        this.f_8924_ = server;
    }

    /** Stand-in only: this player's operator permission level (the host's player is 4). */
    public int permissionLevel;

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public boolean m_143403_(GameType gameMode) {
        if (f_8941_.m_9290_() == gameMode) {
            return false;
        }
        // Only stores the new mode here; Minecraft also updates the player's abilities and tells
        // the clients.
        f_8941_.set(gameMode);
        return true;
    }

    @Override
    public boolean m_7500_() {
        return f_8941_.m_9290_() == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            level.m_7967_(this);
        }
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
    }
}
