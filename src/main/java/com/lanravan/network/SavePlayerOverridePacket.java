/*
 * Sends one player profile as JSON from client to server, where a sender passing the m_20310_(2)
 * check has it applied to the player whose UUID the profile names. The handler looks that UUID up
 * among online players. It calls PlayerOverrideManager's online path with the live ServerPlayer,
 * or its offline path with the server when the player is absent.
 */
package com.lanravan.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.data.PlayerOverrideManager;
import com.lanravan.data.PlayerProfile;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavePlayerOverridePacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private final String profileJson;

    public SavePlayerOverridePacket(String profileJson) { this.profileJson = profileJson; }
    public SavePlayerOverridePacket(FriendlyByteBuf buf) { this.profileJson = buf.m_130136_(32767); }
    public void encode(FriendlyByteBuf buf) { buf.m_130072_(profileJson, 32767); }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // The warning names the sender when one exists, so rejected attempts can be traced; a
            // null sender logs as unknown.
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SavePlayerOverride attempt from {}",
                        sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }
            try {
                JsonObject json      = JsonParser.parseString(profileJson).getAsJsonObject();
                PlayerProfile profile = PlayerProfile.fromJson(json);
                UUID targetUuid       = UUID.fromString(profile.getUuid());

                // A null result means the target is not online right now, which selects the
                // offline branch.
                ServerPlayer target = sender.m_20194_().m_6846_().m_11259_(targetUuid);
                if (target != null) {
                    PlayerOverrideManager.applyToOnlinePlayer(target, profile);
                    LOGGER.info("[LanraVan] Applied online override for {} by {}",
                            profile.getName(), sender.m_7755_().getString());
                } else {
                    PlayerOverrideManager.applyToOfflinePlayer(sender.m_20194_(), profile);
                    LOGGER.info("[LanraVan] Applied offline override for {} by {}",
                            profile.getName(), sender.m_7755_().getString());
                }
            } catch (Exception e) {
                // Malformed JSON, a non-object payload or a bad UUID all throw before either apply
                // call, so they end here with the target unchanged.
                LOGGER.error("[LanraVan] Failed to process SavePlayerOverride packet", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
