/*
 * Resets the CT config to its defaults when a client asks. It then broadcasts the resulting full
 * config to every connected player through SyncConfigPacket. The packet carries no payload, so
 * encode and the buffer constructor do nothing.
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

public class ResetConfigPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    public ResetConfigPacket() {
    }

    public ResetConfigPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A sender failing m_20310_(2) is logged and nothing is reset; a null sender appears
            // in the log as "unknown".
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized ResetConfig attempt from {}",
                        sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }
            CTConfigManager.resetToDefaults();

            // Serialized after the reset, so clients receive the default values; there is no
            // try/catch, so an exception here aborts the broadcast.
            String fullConfig = CTConfigManager.serializeToJson();
            LanraVanMain.NETWORK.send(
                PacketDistributor.ALL.noArg(),
                new SyncConfigPacket(fullConfig)
            );

            LOGGER.info("[LanraVan] Config reset to defaults by {}", sender.m_7755_().getString());
        });
        ctx.setPacketHandled(true);
    }
}
