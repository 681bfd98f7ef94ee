/*
 * Reroutes the guard system's call to the one-argument guard-expiry procedure to its two-argument
 * form, passing the entity's level as the first argument.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.procedures.GuardEffectExpiresProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The Pseudo target and require = 0 let the mixin apply without error when that class or call site
 * is absent.
 */
@Pseudo
@Mixin(targets = "com.stovetoptoad.jujutsuslop.defense.GuardSystem", remap = false)
public class SlopGuardExpiresMixin {

    @Redirect(
        method = "finishNativeGuard",
        at = @At(
            value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/GuardEffectExpiresProcedure;execute(Lnet/minecraft/world/entity/Entity;)V",
            remap = false
        ),
        require = 0,
        remap = false
    )
    private static void jjrb$guardExpiresOnJjc51(Entity entity) {
        // A null entity skips the call entirely, since its level is needed for the argument.
        if (entity != null) {
            GuardEffectExpiresProcedure.execute(entity.m_9236_(), entity);
        }
    }
}
