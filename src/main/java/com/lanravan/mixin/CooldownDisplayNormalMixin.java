/*
 * Replaces the text returned by the normal cooldown procedure with a whole-number countdown from
 * the living entity's cooldown effect. It does this only when the entity lacks the unstable
 * effect. Each bail-out path returns without touching the callback, so the original procedure runs
 * and builds its own text.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.OCoolTimeProcedure", remap = false)
public class CooldownDisplayNormalMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void overrideNormalCooldownDisplay(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!(entity instanceof LivingEntity living))
            return;

        // While the unstable effect is active, the override steps aside, so whatever the original
        // procedure shows for that state is kept.
        try {
            if (living.m_21023_(JujutsucraftModMobEffects.UNSTABLE.get())) {
                return;
            }
        } catch (Exception e) {
            // If the effect lookup fails, let the original procedure produce the display.
            return;
        }

        MobEffect effect;
        try {
            effect = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
        } catch (Exception e) {
            // A failed lookup of the cooldown effect falls back to the original procedure, the
            // same as the unstable check does.
            return;
        }
        MobEffectInstance instance = living.m_21124_(effect);
        if (instance == null)
            return;

        int remaining = instance.m_19557_();
        if (remaining <= 0)
            return;

        // A remaining value of 1 gives 0.1, which rounds up to 1; a value of 40 gives exactly 4.
        double seconds = Math.ceil(remaining * 0.1);
        if (seconds <= 0)
            return;

        cir.setReturnValue("" + Math.round(seconds));
    }
}
