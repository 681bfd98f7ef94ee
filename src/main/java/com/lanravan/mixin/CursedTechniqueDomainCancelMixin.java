package com.lanravan.mixin;

import com.lanravan.util.DomainExplicitEnd;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps the potion-tick procedure so that DomainExplicitEnd is armed with the entity just before
 * each call to the LivingEntity effect-removal method inside execute, and disarmed when execute
 * returns.
 */
@Mixin(value = CursedTechniqueOnPotionActiveTickProcedure.class, remap = false)
public class CursedTechniqueDomainCancelMixin {

    @Inject(method = "execute",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z",
            remap = false))
    private static void jjrb$armExplicitDomainEnd(
            LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // This can run more than once per tick if execute makes the call several times.
        DomainExplicitEnd.arm(entity);
    }

    @Inject(method = "execute",
        at = @At("RETURN"))
    private static void jjrb$disarmExplicitDomainEnd(
            LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // This runs at each normal return point; if execute throws, the disarm is not reached.
        DomainExplicitEnd.disarm();
    }
}
