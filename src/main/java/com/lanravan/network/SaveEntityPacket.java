/*
 * Sets or clears the override for one entity id when a client asks. After checking the sender and
 * that EntityDefaults knows the id, it either clears the override or validates and stores the new
 * health, damage multiplier and clashing power. It then saves and broadcasts the full entity
 * config to all players through SyncEntityConfigPacket.
 */
package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.EntityDefaults;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client -> server packet for editing a single entity override.
 */
public class SaveEntityPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private final String entityId;
    private final double maxHealth;
    private final double damageMultiplier;
    private final double clashingPower; // -1 = not set
    private final boolean reset;

    /**
     * The four-argument form passes -1 for clashingPower.
     */
    public SaveEntityPacket(String entityId, double maxHealth, double damageMultiplier, boolean reset) {
        this(entityId, maxHealth, damageMultiplier, -1, reset);
    }

    public SaveEntityPacket(String entityId, double maxHealth, double damageMultiplier, double clashingPower, boolean reset) {
        this.entityId = entityId;
        this.maxHealth = maxHealth;
        this.damageMultiplier = damageMultiplier;
        this.clashingPower = clashingPower;
        this.reset = reset;
    }

    /**
     * Decoding follows encode's order: one string, three doubles, one boolean.
     */
    public SaveEntityPacket(FriendlyByteBuf buf) {
        this.entityId = buf.m_130136_(128);
        this.maxHealth = buf.readDouble();
        this.damageMultiplier = buf.readDouble();
        this.clashingPower = buf.readDouble();
        this.reset = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(entityId, 128);
        buf.writeDouble(maxHealth);
        buf.writeDouble(damageMultiplier);
        buf.writeDouble(clashingPower);
        buf.writeBoolean(reset);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SaveEntity attempt from {}",
                    sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }

            try {
                // Ids unknown to EntityDefaults are refused before any change, whether resetting
                // or setting.
                if (!EntityDefaults.contains(entityId)) {
                    LOGGER.warn("[LanraVan] Unknown entity override '{}' from {}", entityId, sender.m_7755_().getString());
                    return;
                }

                // Values are validated only when setting. Example: hp 0.5, NaN, or a
                // damageMultiplier of -0.1 is refused, while hp 1 with multiplier 0 is accepted.
                // clashingPower is not checked, so -1 or any other number reaches update.
                if (!reset) {
                    if (!Double.isFinite(maxHealth) || !Double.isFinite(damageMultiplier) || maxHealth < 1 || damageMultiplier < 0.0) {
                        LOGGER.warn("[LanraVan] Invalid entity override '{}' from {} (hp={}, damageMultiplier={})",
                            entityId, sender.m_7755_().getString(), maxHealth, damageMultiplier);
                        return;
                    }
                }

                if (reset) {
                    EntityConfigManager.clearOverride(entityId);
                } else {
                    EntityConfigManager.update(entityId, maxHealth, damageMultiplier, clashingPower);
                }
                // Saving and broadcasting run for both branches, so a reset is persisted and
                // synced too.
                EntityConfigManager.save();

                String fullConfig = EntityConfigManager.serializeToJson();
                LanraVanMain.NETWORK.send(
                    PacketDistributor.ALL.noArg(),
                    new SyncEntityConfigPacket(fullConfig)
                );

                // The sent hp and multiplier are logged even on reset, where they were not used.
                LOGGER.info("[LanraVan] Entity '{}' saved by {} (reset={}, hp={}, damageMultiplier={})",
                    entityId, sender.m_7755_().getString(), reset, maxHealth, damageMultiplier);
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to process SaveEntity packet", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
