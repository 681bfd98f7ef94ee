/*
 * Records the change in PlayerCTOverrideManager first, then, if the target is online, writes it
 * straight into the target's jujutsucraft player-variables capability and syncs those variables to
 * the client. An offline target gets only the stored record; its capability is not touched.
 */
package com.lanravan.network;

import com.lanravan.data.PlayerCTOverrideManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * C2S: admin sets/removes the CT2 override for a target player.
 * techniqueNumber <= 0 removes the override and resets CT2 to the primary technique.
 * Admin only (permission level 2 required).
 */
public class SetPlayerCT2Packet {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private final String uuidStr;
    private final int techniqueNumber;

    public SetPlayerCT2Packet(String uuidStr, int techniqueNumber) {
        this.uuidStr         = uuidStr;
        this.techniqueNumber = techniqueNumber;
    }

    public SetPlayerCT2Packet(FriendlyByteBuf buf) {
        this.uuidStr         = buf.m_130136_(64);
        // Read in the same order encode writes them; m_130242_ here and m_130130_ there must stay
        // paired.
        this.techniqueNumber = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(uuidStr, 64);
        buf.m_130130_(techniqueNumber);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer admin = c.getSender();
            if (admin == null || !admin.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SetPlayerCT2 attempt");
                return;
            }

            try {
                // Parsed before anything is stored, so a malformed string throws here and the
                // catch leaves both stored and live state unchanged.
                UUID targetUuid = UUID.fromString(uuidStr);

                // Store in PlayerCTOverrideManager
                if (techniqueNumber <= 0) {
                    PlayerCTOverrideManager.removeCt2Override(targetUuid);
                } else {
                    // Any positive number is stored as given, for example 5 stores 5, while 0 and
                    // -3 both took the removal branch above.
                    PlayerCTOverrideManager.setCt2Override(targetUuid, techniqueNumber);
                }

                // Apply to online player immediately
                ServerPlayer target = admin.m_20194_().m_6846_().m_11259_(targetUuid);
                if (target != null) {
                    target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .ifPresent(vars -> {
                            if (techniqueNumber > 0) {
                                vars.PlayerCurseTechnique2 = techniqueNumber;
                            } else {
                                vars.PlayerCurseTechnique2 = vars.PlayerCurseTechnique;
                                // Cleared only on removal; a positive number leaves
                                // SecondTechnique as it was.
                                vars.SecondTechnique = false;
                            }
                            // Sync runs inside ifPresent after the change, so the client gets the
                            // new values; a target without the capability gets neither change nor
                            // sync.
                            vars.syncPlayerVariables(target);
                        });

                    // Set to false on every change, set or remove, and even when the capability is
                    // absent.
                    target.getPersistentData().m_128379_("jjr_second_active", false);
                }

                LOGGER.info("[LanraVan] {} set CT2 for {} to {}",
                        admin.m_7755_().getString(), uuidStr, techniqueNumber);

            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to process SetPlayerCT2", e);
            }
        });
        c.setPacketHandled(true);
    }
}
