/*
 * Cancels the Domain Amplification key-press procedure before it runs whenever
 * GradeLockHelper.checkDomainAmp reports the entity as locked.
 */
package com.lanravan.mixin;

import com.lanravan.util.GradeLockHelper;

import net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 900 sets where this HEAD injection sits among the other mixins on the same procedure,
 * including the activation-cost mixin.
 */
@Mixin(value = KeyDomainAmplificationOnKeyPressedProcedure.class, remap = false, priority = 900)
public class DomainAmplificationLockMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void jjrb$gradeLock(Entity entity, CallbackInfo ci) {
        // A true result means locked. The procedure body is skipped entirely, so the effect is not
        // toggled.
        if (GradeLockHelper.checkDomainAmp(entity)) {
            ci.cancel();
        }
    }
}
