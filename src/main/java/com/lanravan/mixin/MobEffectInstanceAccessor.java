/*
 * Exposes MobEffectInstance's private hiddenEffect field for both reading and writing, and its
 * duration field for writing only, through Mixin-generated accessor methods.
 */
package com.lanravan.mixin;

import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Accessor for MobEffectInstance's hiddenEffect field and duration.
 */
@Mixin(MobEffectInstance.class)
public interface MobEffectInstanceAccessor {
    @Accessor("hiddenEffect")
    MobEffectInstance jjr$getHiddenEffect();

    @Accessor("hiddenEffect")
    void jjr$setHiddenEffect(MobEffectInstance effect);

    @Accessor("duration")
    void jjr$setDuration(int duration);
}
