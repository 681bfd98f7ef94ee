package com.lanravan.mixin;

import com.lanravan.util.GradeLockHelper;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to enforce grade lock on Domain Expansion activation.
 * Intercepts StartCursedTechniqueProcedure when player attempts to
 * activate Domain Expansion (select index 20) and the grade lock blocks it.
 */
@Mixin(value = StartCursedTechniqueProcedure.class, priority = 0, remap = false)
public class DomainExpansionLockMixin {

    /**
     * Cancels the technique start only when index 20 is selected and the grade lock blocks it.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void jjrb$gradeLockDomainExpansion(LevelAccessor world, double x, double y, double z,
                                                       Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        try {
            // Read player selected technique index
            int selectIndex = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(capability -> (int) Math.round(capability.PlayerSelectCurseTechnique))
                    .orElse(0);

            // Only intercept Domain Expansion (select index 20)
            if (selectIndex != 20) return;

            // Clears the casting flag and the cooldown so the blocked attempt leaves no casting
            // state or cooldown behind.
            if (GradeLockHelper.checkDomainExpansion(entity)) {
                // Revert is_casting state
                entity.getPersistentData().m_128379_("jjr_is_casting", false);
                // Reset cooldown
                entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                // Cancel the original procedure
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // Errors are ignored so the original procedure still runs
        }
    }
}
