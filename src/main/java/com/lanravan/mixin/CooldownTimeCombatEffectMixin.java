/*
 * After the combat cooldown effect's start procedure has run, copies the living entity's remaining
 * combat cooldown value into its persistent data under COOLDOWN_TICKS.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.CooldownTimeCombatEffectStartedappliedProcedure", remap = false)
public class CooldownTimeCombatEffectMixin {

    /**
     * TAIL placement means the copy reads the effect as the original procedure left it.
     */
    @Inject(method = "execute", at = @At("TAIL"))
    private static void applyConfiguredCooldown(Entity entity, CallbackInfo ci) {
        if (!(entity instanceof LivingEntity living))
            return;

        MobEffectInstance instance = living.m_21124_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
        if (instance == null)
            return;

        // The value is clamped so it is never negative and stored as a double. Each run overwrites
        // the key, and it is the same key the normal cooldown mixin writes.
        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", Math.max(instance.m_19557_(), 0));
    }
}
