/*
 * Carries one UUID as a string of at most 64 characters. The server handler requires a sender
 * passing m_20310_(2), then parses the string, removes that override through
 * PlayerCTOverrideManager and pushes an update to that player through SyncSelfCTOverridePacket if
 * they are online. A malformed string throws from UUID.fromString before anything is removed.
 */
package com.lanravan.network;

import com.lanravan.data.PlayerCTOverrideManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C->S packet to remove a single player's CT override.
 */
public class RemovePlayerCTOverridePacket {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private final String uuidString;

    public RemovePlayerCTOverridePacket(String uuidString) {
        this.uuidString = uuidString;
    }

    public RemovePlayerCTOverridePacket(FriendlyByteBuf buf) {
        this.uuidString = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(uuidString, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized RemovePlayerCTOverride attempt");
                return;
            }
            // Any exception, from parsing, removal or the push, is logged and not rethrown. Steps
            // that finished before the failure are not undone.
            try {
                UUID uuid = UUID.fromString(uuidString);
                PlayerCTOverrideManager.removeOverride(uuid);
                SyncSelfCTOverridePacket.pushToUuidIfOnline(uuid);
                LOGGER.info("[LanraVan] Removed CT override for {} by {}", uuid, sender.m_7755_().getString());
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to process RemovePlayerCTOverride", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
