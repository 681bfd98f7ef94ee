/*
 * Applies a Kenjaku config edit sent from a client. The JSON is parsed, its "kenjaku" object is
 * turned into a KenjakuConfig and handed to KenjakuConfigManager. The manager's serialized config
 * is then broadcast to all players. The sender gets a chat message for each outcome: no
 * permission, success or failure.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.data.KenjakuConfig;
import com.lanravan.data.KenjakuConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Packet from client to server to save Kenjaku config changes.
 */
public class SaveKenjakuConfigPacket {

    private final String configJson;

    public SaveKenjakuConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SaveKenjakuConfigPacket(FriendlyByteBuf buf) {
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // With no sender there is no one to message, so the request simply ends.
            if (sender == null) {
                return;
            }

            // This check reports the refusal to the sender in chat and writes nothing to the log.
            if (!sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cInsufficient permissions."));
                return;
            }

            try {
                JsonObject root = JsonParser.parseString(this.configJson).getAsJsonObject();
                // The client must nest the settings under a "kenjaku" key; if the key is missing,
                // null is passed to fromJson.
                KenjakuConfig config = KenjakuConfig.fromJson(root.getAsJsonObject("kenjaku"));

                KenjakuConfigManager.updateConfig(config);

                // Broadcasts the manager's own serialization after updateConfig, not the client's
                // string.
                String syncJson = KenjakuConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(
                    PacketDistributor.ALL.noArg(),
                    new SyncKenjakuConfigPacket(syncJson)
                );

                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §aKenjaku config saved and synced."));
            } catch (Exception e) {
                // Any exception, including malformed JSON, sends the sender the failure message
                // and is logged through LanraVanMain.LOGGER.
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cFailed to save Kenjaku config."));
                LanraVanMain.LOGGER.error("[LanraVan] Failed to process Kenjaku config save", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
