/*
 * Swaps a fixed 0.998 constant inside RangeAttackProcedure.execute for a value computed per
 * attacker. The constant hook cannot see the method's arguments, so three steps are used. A HEAD
 * injection stores the entity in a thread-local, the constant hook reads it, and a RETURN
 * injection clears it.
 */
package com.lanravan.mixin;

import com.lanravan.data.CTResolver;
import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.procedures.RangeAttackProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the base Black Flash threshold with one derived from the
 * configured Black Flash chance (in percent) of the attacking entity.
 */
@Mixin(value = RangeAttackProcedure.class, remap = false)
public class BlackFlashChanceMixin {

    /**
     * The value is kept per thread, so executions on different threads never read each other's
     * attacker.
     */
    private static final ThreadLocal<Entity> CURRENT_ATTACKER = new ThreadLocal<>();

    @Inject(method = "execute", at = @At("HEAD"))
    private static void jjrb$captureAttacker(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // This may store null; the constant hook then falls back to the configured base chance.
        CURRENT_ATTACKER.set(entity);
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private static void jjrb$clearAttacker(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Calling remove() drops the thread's reference to the entity once the call ends.
        CURRENT_ATTACKER.remove();
    }

    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 0.998))
    private static double modifyBlackFlashThreshold(double original) {
        Entity attacker = CURRENT_ATTACKER.get();
        double chancePercent;
        if (attacker != null) {
            chancePercent = CTResolver.getBlackFlashChanceForEntity(attacker);
        } else {
            chancePercent = MiscConfigManager.getConfig().getBlackFlashBaseChance();
        }
        // Converts the percent to its complement. A 0.2 percent chance gives 1 - 0.002 = 0.998,
        // the stock value; 5 percent gives 0.95; 0 gives 1.0; 100 gives 0.0.
        return 1.0 - (chancePercent / 100.0);
    }
}
