// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** Profiles of the players this server has seen. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    /** add(profile) */
    public void m_11010_(GameProfile profile) {
        byId.put(profile.getId(), profile);
    }

    /** get(uuid) */
    public Optional<GameProfile> m_11002_(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }
}
