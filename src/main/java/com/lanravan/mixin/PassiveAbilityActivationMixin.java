/*
 * Brackets each Cursed Technique effect tick with calls to the passive drain handler: the head
 * hook opens the window with the resolved execution skill id, and the return hook closes it.
 */
package com.lanravan.mixin;

import com.lanravan.PassiveAbilityDrainHandler;
import com.lanravan.util.ForeignCastSkillResolver;

import net.mcreator.jujutsucraft.potion.CursedTechniqueMobEffect;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens the drain window around cursed-technique skill ticks.
 */
@Mixin(value = CursedTechniqueMobEffect.class, remap = false)
public class PassiveAbilityActivationMixin {

    @Inject(method = {"m_6742_", "applyEffectTick"}, at = @At("HEAD"))
    private void beforeSkill(LivingEntity entity, int amplifier, CallbackInfo ci) {
        if (!PassiveAbilityDrainHandler.isConfigured()) return;
        // A missing or zero skill tag rounds to 0 and opens no window.
        int skill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
        if (skill > 0) {
            PassiveAbilityDrainHandler.beforeSkillTick(
                    entity, ForeignCastSkillResolver.resolveExecutionSkillId(entity, skill));
        }
    }

    @Inject(method = {"m_6742_", "applyEffectTick"}, at = @At("RETURN"))
    private void afterSkill(LivingEntity entity, int amplifier, CallbackInfo ci) {
        // This runs even when the head hook returned early, so the handler can see a close without
        // a matching open.
        PassiveAbilityDrainHandler.afterSkillTick(entity);
    }
}
