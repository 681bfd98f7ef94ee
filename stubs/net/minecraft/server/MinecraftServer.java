// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/** The single-player server: one overworld, its players, commands, advancements and world folder. */
public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList playerList;
    private final Commands commands = new Commands();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final ServerLevel overworld;

    /** Stand-in: a server whose world is saved under worldFolder. */
    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
        this.playerList = new PlayerList(this);
        this.overworld = new ServerLevel(this);
    }

    /** getPlayerList() */
    public PlayerList m_6846_() { return playerList; }

    /** overworld() */
    public ServerLevel m_129783_() { return overworld; }

    /** getWorldPath(resource) */
    public Path m_129843_(LevelResource resource) {
        return worldFolder.resolve(resource.m_78187_()).normalize();
    }

    /** getCommands() */
    public Commands m_129892_() { return commands; }

    /** getAdvancements() */
    public ServerAdvancementManager m_129889_() { return advancements; }

    /** getProfileCache() */
    public GameProfileCache m_129927_() { return profileCache; }
}
