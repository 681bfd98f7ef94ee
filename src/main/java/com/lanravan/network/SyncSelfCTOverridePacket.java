/*
 * Server helpers read a player's stored CT override from PlayerCTOverrideManager, serialize it,
 * and send it to that player only; the client parses it into ClientPlayerCTOverrideCache.
 * SavePlayerCTOverridePacket calls pushToUuidIfOnline after storing an override, which looks up
 * the online player and delegates to pushToPlayer. An empty string means clear on both ends.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.client.data.ClientPlayerCTOverrideCache;
import com.lanravan.data.CTData;
import com.lanravan.data.PlayerCTOverrideManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * S→C: syncs the player's own CT override.
 * DistExecutor.unsafeRunWhenOn ensures no client-only references are executed on the server.
 *
 * Payload behavior:
 *  - json non-empty => client overrides CT
 *  - json empty     => client clears override
 */
public class SyncSelfCTOverridePacket {

    private final String json;

    public SyncSelfCTOverridePacket(String json) {
        // Null becomes empty so encode has a string to write and the client reads it as a clear.
        this.json = json == null ? "" : json;
    }

    public SyncSelfCTOverridePacket(FriendlyByteBuf buf) {
        this.json = buf.m_130136_(131072);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(json, 131072);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> applyClient(json))
        );
        ctx.setPacketHandled(true);
    }

    private static void applyClient(String json) {
        if (json == null || json.isEmpty()) {
            ClientPlayerCTOverrideCache.set(null);
            return;
        }

        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            CTData ct = CTData.fromJson(obj);
            ClientPlayerCTOverrideCache.set(ct);
        } catch (Exception ignored) {
            ClientPlayerCTOverrideCache.set(null);
        }
    }

    // ────────────────────────────────────────────
    // Server-side helpers
    // ────────────────────────────────────────────

    /** Pushes current override (or clear) to a specific player. */
    public static void pushToPlayer(ServerPlayer player) {
        if (player == null) return;

        CTData ov = PlayerCTOverrideManager.getOverride(player.m_20148_());
        // Serialized here so a player with no override still receives a packet, letting the client
        // drop an old cached value.
        String json = (ov == null) ? "" : ov.toJson().toString();

        LanraVanMain.NETWORK.send(
                PacketDistributor.PLAYER.with(() -> player),
                new SyncSelfCTOverridePacket(json)
        );
    }

    /** Pushes to UUID only if that player is online. */
    public static void pushToUuidIfOnline(UUID uuid) {
        if (uuid == null) return;
        MinecraftServer srv = ServerLifecycleHooks.getCurrentServer();
        // ServerLifecycleHooks gives null when no server is running, and the push is skipped.
        if (srv == null) return;
        ServerPlayer sp = srv.m_6846_().m_11259_(uuid);
        // Offline players are skipped; nothing is queued for them.
        if (sp != null) pushToPlayer(sp);
    }
}
