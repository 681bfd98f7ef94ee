/*
 * After each active tick of Domain Amplification, adjusts a player's curse power change on the
 * server. The adjustment runs on ticks where the entity's tick counter is a multiple of 5. It adds
 * 10 minus the configured active cost, with that cost floored at 0.
 */
package com.lanravan.mixin;

import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainAmplificationOnEffectActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainAmplificationOnEffectActiveTickProcedure.class, remap = false)
public class DomainAmplificationActiveTickMixin {

    @Inject(method = "execute", at = @At("TAIL"))
    private static void jjrb$replaceActiveCost(Entity entity, CallbackInfo ci) {
        if (!(entity instanceof Player) || entity.m_9236_().m_5776_()) {
            return;
        }
        // The adjustment is made only on every fifth tick of the entity's counter, such as ticks
        // 0, 5 and 10.
        if (entity.f_19797_ % 5 != 0) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables playerVariables = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (playerVariables == null) {
            return;
        }

        double configured = Math.max(0.0, MiscConfigManager.getConfig().getDomainAmplificationActiveCost());
        // A configured cost of 4 adds 6. A cost of 10 adds nothing, and a cost of 15 adds -5.
        playerVariables.PlayerCursePowerChange += 10.0 - configured;
    }
}
