/*
 * Blocks the Simple Domain key action for any entity the grade-lock helper reports as locked,
 * cancelling the stock key procedure at its start so none of it runs.
 */
package com.lanravan.mixin;

import com.lanravan.util.GradeLockHelper;

import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Grade-locks SimpleDomain: the key press is cancelled while
 * {@link GradeLockHelper#checkSimpleDomain} reports the player as locked.
 */
@Mixin(value = KeySimpleDomainOnKeyPressedProcedure.class, priority = 900, remap = false)
public class SimpleDomainLockMixin {

    /**
     * The handler mirrors execute's full parameter list (world, position, entity) so it can
     * attach, though only the entity feeds the lock check.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void jjrb$gradeLock(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        if (GradeLockHelper.checkSimpleDomain(entity)) {
            ci.cancel();
        }
    }
}
