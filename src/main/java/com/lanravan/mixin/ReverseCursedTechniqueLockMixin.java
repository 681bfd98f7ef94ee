/*
 * Stops the Reverse Cursed Technique key action for any entity the grade-lock helper reports as
 * locked, by cancelling the key procedure before its own body runs.
 */
package com.lanravan.mixin;

import com.lanravan.util.GradeLockHelper;

import net.mcreator.jujutsucraft.procedures.KeyReverseCursedTechniqueOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Grade-locks Reverse Cursed Technique: the key press is cancelled while
 * {@link GradeLockHelper#checkRct} reports the player as locked.
 */
@Mixin(value = KeyReverseCursedTechniqueOnKeyPressedProcedure.class, priority = 900, remap = false)
public class ReverseCursedTechniqueLockMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void jjrb$gradeLock(Entity entity, CallbackInfo ci) {
        // A true result from checkRct means locked; cancelling at HEAD skips the entire stock
        // execute, so none of the RCT activation takes effect.
        if (GradeLockHelper.checkRct(entity)) {
            ci.cancel();
        }
    }
}
