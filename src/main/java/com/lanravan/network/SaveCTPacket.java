/*
 * Applies a single CT edit sent by a client. The JSON string is parsed into CTData, merged into
 * CTConfigManager and saved. The whole config is then re-serialized and pushed to all players, so
 * every client holds the same set. Update, save and serialization run in that order, so the
 * broadcast includes the edit.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paquete del cliente al servidor para guardar un CT modificado.
 * Incluye el JSON del CT completo.
 */
public class SaveCTPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * The complete CT as JSON text; the 32767 limit in the buffer constructor and in encode must
     * stay equal.
     */
    private final String ctJson;

    public SaveCTPacket(String ctJson) {
        this.ctJson = ctJson;
    }

    public SaveCTPacket(FriendlyByteBuf buf) {
        this.ctJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.ctJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Rejected senders are logged by name, or as "unknown" when null, and nothing is
            // parsed.
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SaveCT attempt from {}",
                        sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }

            try {
                // Text that is not a JSON object throws here; the catch logs it and nothing is
                // updated, saved or sent.
                JsonObject json = JsonParser.parseString(ctJson).getAsJsonObject();
                CTData ctData = CTData.fromJson(json);

                CTConfigManager.update(ctData);
                CTConfigManager.save();

                // Sends the entire config rather than only the changed CT, so clients replace
                // their copy wholesale.
                String fullConfig = CTConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(
                    PacketDistributor.ALL.noArg(),
                    new SyncConfigPacket(fullConfig)
                );

                LOGGER.info("[LanraVan] CT '{}' saved by {}", ctData.getName(), sender.m_7755_().getString());
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to process SaveCT packet", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
