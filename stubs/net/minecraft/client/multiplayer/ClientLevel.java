// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The client's copy of the world. The server runs in this process, so instead of copies sent over
 * the network it shows the server level's entities and clock; it is the client side (isClientSide).
 */
public class ClientLevel extends Level {
    private final Level serverLevel;

    public ClientLevel(Level serverLevel) {
        super(true);
        this.serverLevel = serverLevel;
    }

    @Override
    public long m_46467_() {
        return this.serverLevel.m_46467_();
    }

    @Override
    public List<Entity> allEntities() {
        return this.serverLevel.allEntities();
    }

    /** getServer: a client level has none */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
