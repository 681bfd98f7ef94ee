/*
 * Applies an overall-settings JSON sent by a client. On the main thread it checks that there is a
 * sender with permission level 2, parses the "overall" object into an OverallConfig and stores it
 * through OverallConfigManager. It then re-serializes the stored config and broadcasts it to all
 * players. Next it normalizes every player's leveling data, saves only if something changed, and
 * sends each online player their own leveling JSON. Any exception during this work ends it with a
 * failure message to the sender and a logged error.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerLevelingManager;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Saves the OP-edited overall settings, then broadcasts the canonical result
 * and resyncs every online player's leveling data. The server requires
 * operator level 2.
 */
public class SaveOverallSettingsPacket {

    private final String configJson;

    public SaveOverallSettingsPacket(String configJson) {
        this.configJson = configJson;
    }

    public SaveOverallSettingsPacket(FriendlyByteBuf buf) {
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // The sender is read inside the queued task; with no sender the packet is dropped
            // without a reply.
            if (sender == null) return;
            if (!sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cInsufficient permissions."));
                return;
            }
            try {
                JsonObject root = JsonParser.parseString(configJson).getAsJsonObject();
                OverallConfig config = OverallConfig.fromJson(root.getAsJsonObject("overall"));
                OverallConfigManager.updateConfig(config);
                // Serialized after updateConfig, so clients receive the stored form rather than
                // the raw text the sender supplied.
                String syncJson = OverallConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(PacketDistributor.ALL.noArg(), new SyncOverallSettingsPacket(syncJson));
                // normalizeAll returns the UUIDs it changed, and an empty set means there is
                // nothing to persist.
                Set<UUID> normalized = PlayerLevelingManager.normalizeAll();
                if (!normalized.isEmpty()) PlayerLevelingManager.save();
                // Each online player gets a packet built from their own UUID, not a shared
                // payload.
                for (ServerPlayer online : sender.m_20194_().m_6846_().m_11314_()) {
                    String levelingJson = PlayerLevelingManager.serializeForPlayer(online.m_20148_());
                    LanraVanMain.NETWORK.send(PacketDistributor.PLAYER.with(() -> online), new SyncLevelingDataPacket(levelingJson));
                }
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §aOverall settings saved and synced."));
            } catch (Exception e) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cFailed to save overall settings."));
                LanraVanMain.LOGGER.error("[LanraVan] Failed to process overall settings save", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
