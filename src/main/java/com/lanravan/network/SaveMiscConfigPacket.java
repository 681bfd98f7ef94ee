/*
 * Applies a misc config edit sent from a client. The JSON is parsed, its "misc" object is
 * converted to a MiscConfig and passed to MiscConfigManager. The manager's serialization is then
 * sent to all players through SyncMiscConfigPacket. The sender is told in chat whether the save
 * was refused, succeeded or failed.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Packet from client to server to save misc config changes.
 */
public class SaveMiscConfigPacket {

    private final String configJson;

    public SaveMiscConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SaveMiscConfigPacket(FriendlyByteBuf buf) {
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A null sender ends the request without any message.
            if (sender == null) {
                return;
            }

            // Senders failing m_20310_(2) get the refusal in chat, and nothing is parsed.
            if (!sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cInsufficient permissions."));
                return;
            }

            try {
                JsonObject root = JsonParser.parseString(this.configJson).getAsJsonObject();
                // Settings must sit under a "misc" key in the root object; without it, null is
                // handed to fromJson.
                MiscConfig config = MiscConfig.fromJson(root.getAsJsonObject("misc"));

                MiscConfigManager.updateConfig(config);

                // Serialized after updateConfig, so clients receive the manager's state rather
                // than the raw request.
                String syncJson = MiscConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(
                    PacketDistributor.ALL.noArg(),
                    new SyncMiscConfigPacket(syncJson)
                );

                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §aMisc config saved and synced."));
            } catch (Exception e) {
                // Parse errors and exceptions from the update or send all end here, with a chat
                // message and a log entry.
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cFailed to save misc config."));
                LanraVanMain.LOGGER.error("[LanraVan] Failed to process misc config save", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
