/*
 * Carries an ability reference from client to server and, on the server main thread, resolves it
 * against the sending player through CTResolver. The ability is started through
 * SkillKeybindExecutor only after it passes, in order, the enabled, non-passive, cast-requirement
 * and AbilityRestrictionHelper.isBlocked checks. Any failed check returns without feedback to the
 * player.
 */
package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.SkillKeybindExecutor;

import java.util.function.Supplier;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S request to start a custom ability. The server resolves the ability for
 * the player and then enforces every gate (enabled, passive, cast
 * requirements, restrictions) before starting it. A request resolving to
 * nothing is silently ignored.
 */
public class StartAbilityPacket {

    /**
     * A reference that CTResolver resolves per player, not a fixed skill id; it is written and
     * read as a plain int.
     */
    private final int abilityId;

    public StartAbilityPacket(int abilityId) {
        this.abilityId = abilityId;
    }

    public StartAbilityPacket(FriendlyByteBuf buf) {
        this.abilityId = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(abilityId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            AbilityData ability = CTResolver.getAbilityByReferenceForPlayer(player, abilityId);
            if (ability == null) {
                // Only an unresolved reference is logged, and only at debug level; the later gates
                // return silently.
                LanraVanMain.LOGGER.debug("[JJRB] StartAbility: unknown ability {}", abilityId);
                return;
            }
            if (!ability.isEnabled()) return;
            if (ability.isPassive()) return; // passives never cast
            // vars is null when the player lacks the capability, and it is passed on as is to
            // meetsCastRequirements.
            JujutsucraftModVariables.PlayerVariables vars = player
                    .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (!AdvancementHelper.meetsCastRequirements(player, ability, vars)) return;
            if (AbilityRestrictionHelper.isBlocked(player, ability)) return;

            SkillKeybindExecutor.startAbility(player, ability);
        });
        ctx.setPacketHandled(true);
    }
}
