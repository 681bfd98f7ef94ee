/*
 * Replaces the text returned by the combat cooldown procedure with a whole-number countdown built
 * from the living entity's combat cooldown effect. The handler runs before the procedure body. It
 * sets the return value only when an effect instance with time left exists. In every other case it
 * leaves the callback alone, so the procedure's own text is used.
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

@Mixin(targets = "net.mcreator.jujutsucraft.procedures.OCoolTimeCombatProcedure", remap = false)
public class CooldownDisplayCombatMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void overrideCombatCooldownDisplay(Entity entity, CallbackInfoReturnable<String> cir) {
        if (!(entity instanceof LivingEntity living))
            return;

        MobEffect effect;
        try {
            effect = JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
        } catch (Exception e) {
            // If the effect lookup fails, let the original procedure produce the display.
            return;
        }
        MobEffectInstance instance = living.m_21124_(effect);
        if (instance == null)
            return;

        int remaining = instance.m_19557_();
        if (remaining <= 0)
            return;

        // The value is scaled by 0.1 and then rounded up, so 25 becomes 2.5 and then 3, shown as
        // "3". Any positive remaining value gives at least 1.
        double seconds = Math.ceil(remaining * 0.1);
        if (seconds <= 0)
            return;

        // Setting the return value on a cancellable HEAD injection skips the original procedure
        // body entirely.
        cir.setReturnValue("" + Math.round(seconds));
    }
}
