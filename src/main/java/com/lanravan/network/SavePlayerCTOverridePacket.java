/*
 * Carries a player profile and a CT data record as two JSON strings from client to server, where
 * the CT data is stored as that player's override along with the profile's finger count. The
 * handler runs on the main thread and drops senders failing the m_20310_(2) check. It then parses
 * both payloads, normalizes the CT data, stores it and pushes the override to the target if they
 * are online.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerProfile;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavePlayerCTOverridePacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private final String profileJson;
    private final String ctDataJson;

    public SavePlayerCTOverridePacket(String profileJson, String ctDataJson) {
        this.profileJson = profileJson;
        this.ctDataJson  = ctDataJson;
    }

    /**
     * Reads the two strings in the order encode writes them, with the same argument value;
     * reordering either side would swap profile and CT data.
     */
    public SavePlayerCTOverridePacket(FriendlyByteBuf buf) {
        this.profileJson = buf.m_130136_(131072);
        this.ctDataJson  = buf.m_130136_(131072);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(profileJson, 131072);
        buf.m_130072_(ctDataJson,  131072);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // A null sender means the packet arrived on the client side; it is rejected before any
            // parsing, as is a sender failing m_20310_(2).
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SavePlayerCTOverride attempt");
                return;
            }
            try {
                JsonObject pJson = JsonParser.parseString(profileJson).getAsJsonObject();
                PlayerProfile profile = PlayerProfile.fromJson(pJson);
                // The target is the UUID inside the profile, not the sender; a malformed UUID
                // throws here and the catch below logs it before anything is stored.
                UUID uuid = UUID.fromString(profile.getUuid());

                JsonObject cJson = JsonParser.parseString(ctDataJson).getAsJsonObject();
                CTData ct = CTData.fromJson(cJson);

                // Normalize before storing
                CTConfigManager.normalizeOverrideAbilityIds(ct);

                PlayerCTOverrideManager.setOverride(uuid, ct);
                PlayerCTOverrideManager.setFingers(uuid, profile.getFingersConsumed());

                // Runs after both stores because pushToPlayer reads the override back from
                // PlayerCTOverrideManager; an offline target is skipped.
                SyncSelfCTOverridePacket.pushToUuidIfOnline(uuid);

                LOGGER.info("[LanraVan] Saved CT override for {} ({}F) by {}",
                        profile.getName(), profile.getFingersConsumed(), sender.m_7755_().getString());
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to process SavePlayerCTOverride", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
