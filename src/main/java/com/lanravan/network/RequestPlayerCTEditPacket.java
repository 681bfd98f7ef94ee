/*
 * Handles a client request to open the per-player CT editor for one target UUID, running on the
 * server thread. It builds a PlayerProfile for the target. If the target is online, the profile
 * comes from the live player's capability; otherwise it comes from the stored list in
 * PlayerOverrideManager. It then picks the CT to edit: the player's own override for their
 * technique number when one exists, otherwise data built from the global CT for that number. The
 * profile JSON, the CT JSON and the stored ct2 override go back only to the requester, in an
 * OpenPlayerCTEditorPacket.
 */
package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerOverrideManager;
import com.lanravan.data.PlayerProfile;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestPlayerCTEditPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Raw UUID text from the client, parsed only inside the handler, so a malformed value fails
     * there and not during decoding.
     */
    private final String uuidStr;

    public RequestPlayerCTEditPacket(String uuidStr) {
        this.uuidStr = uuidStr;
    }

    public RequestPlayerCTEditPacket(FriendlyByteBuf buf) {
        // The 64 limit here must match the one in encode, or a string accepted on one side could
        // be refused on the other.
        this.uuidStr = buf.m_130136_(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.uuidStr, 64);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            // Requests from a null sender, or one failing m_20310_(2), end here silently, with
            // nothing logged and no reply.
            if (sender == null || !sender.m_20310_(2)) return;

            try {
                // UUID.fromString throws on malformed text; the catch below logs it and the
                // requester gets no editor.
                UUID uuid = UUID.fromString(this.uuidStr);
                PlayerProfile profile = findProfile(sender, uuid);
                // Null means the UUID matched neither an online player nor a stored profile, so no
                // reply is sent.
                if (profile == null) return;

                int techNum = profile.getTechnique();

                CTData override = PlayerCTOverrideManager.getOverrideForTechnique(uuid, techNum);
                CTData editable;
                if (override != null) {
                    editable = override;
                } else {
                    CTData global = CTConfigManager.getCtByTechniqueNumber(techNum);
                    if (global == null) {
                        LOGGER.info("[LanraVan] Player {} has no valid CT ({}), no editor opened", profile.getName(), techNum);
                        return;
                    }

                    // Builds the editable CT from the global CT's JSON rather than handing over
                    // the global object itself.
                    editable = CTData.fromJson(global.toJson());
                }

                String profileJson = profile.toJson().toString();
                String ctJson = editable.toJson().toString();
                // The ct2 override is read and sent whichever CT source was chosen above.
                int ct2Override = PlayerCTOverrideManager.getCt2Override(uuid);

                LanraVanMain.NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new OpenPlayerCTEditorPacket(profileJson, ctJson, ct2Override)
                );
            } catch (Exception e) {
                LOGGER.error("[LanraVan] RequestPlayerCTEditPacket failed", e);
            }
        });
        // Marked handled at once; the queued work above runs later on the main thread.
        ctx.setPacketHandled(true);
    }

    private static PlayerProfile findProfile(ServerPlayer sender, UUID uuid) {
        // Online players are looked up first; when found, a fresh profile is filled from live
        // capability values rather than from stored data.
        ServerPlayer target = sender.m_20194_().m_6846_().m_11259_(uuid);
        if (target != null) {
            PlayerProfile p = new PlayerProfile(uuid.toString(), target.m_7755_().getString(), true);
            // If the capability is absent, the profile keeps only the uuid, name and true flag
            // given to its constructor.
            target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(v -> {
                p.setTechnique((int) v.PlayerCurseTechnique);
                p.setLevel(v.PlayerLevel);
                p.setFame(v.PlayerFame);
                p.setExperience(v.PlayerExperience);
                p.setCursePower(v.PlayerCursePower);
                p.setCursePowerMax(v.PlayerCursePowerMAX);
                p.setCursePowerFormer(v.PlayerCursePowerFormer);
                // A stored finger count wins; only a stored 0 falls back to the stack size of a
                // SUKUNA_FINGER in BodyItem. Example: stored 0 with three fingers in BodyItem
                // gives 3, while stored 5 gives 5.
                int storedFingers = PlayerCTOverrideManager.getFingers(uuid);
                if (storedFingers == 0) {
                    ItemStack body = v.BodyItem;
                    if (body != null && !body.m_41619_()
                            && body.m_41720_() == JujutsucraftModItems.SUKUNA_FINGER.get()) {
                        storedFingers = body.m_41613_();
                    }
                }
                p.setFingersConsumed(storedFingers);
            });
            return p;
        }

        // Offline fallback scans stored profiles, comparing the UUID's lowercase canonical string
        // exactly with getUuid, so a stored id in different case would not match.
        List<PlayerProfile> all = PlayerOverrideManager.getProfiles(sender.m_20194_());
        for (PlayerProfile p : all) {
            if (uuid.toString().equals(p.getUuid())) return p;
        }
        return null;
    }
}
