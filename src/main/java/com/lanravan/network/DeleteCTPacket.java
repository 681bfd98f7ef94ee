/*
 * The client sends a CT id as a single int. On the server, queued work rejects a sender that is
 * null or fails m_20310_(2) and logs the attempt. When CTConfigManager reports a removal, the
 * handler saves, serializes the full config and sends a SyncConfigPacket to all players, so every
 * client gets the whole config rather than just the deleted id. An id that removes nothing causes
 * no save, no sync and no log line.
 */
package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client -> Server packet requesting deletion of a custom CT.
 * Server deletes the CT, saves, and broadcasts sync.
 */
public class DeleteCTPacket {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private final int ctId;

    public DeleteCTPacket(int ctId) { this.ctId = ctId; }
    public DeleteCTPacket(FriendlyByteBuf buf) { this.ctId = buf.readInt(); }

    public void encode(FriendlyByteBuf buf) { buf.writeInt(ctId); }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // Forge's enqueueWork runs this on the main game thread rather than the network thread, so
        // the config change does not race game logic.
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized DeleteCT attempt from {}",
                        sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }

            boolean removed = CTConfigManager.removeCustomCT(ctId);
            if (removed) {
                CTConfigManager.save();
                String fullConfig = CTConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(
                        PacketDistributor.ALL.noArg(),
                        new SyncConfigPacket(fullConfig)
                );
                LOGGER.info("[LanraVan] CT {} deleted by {}", ctId, sender.m_7755_().getString());
            }
        });
        // The packet is marked handled at once; the queued work runs later.
        ctx.setPacketHandled(true);
    }
}
