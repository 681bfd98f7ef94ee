/*
 * Replaces every -2.0 constant in the execute methods of the weak, strong and continuous attack
 * procedures with the configured per-tick energy drain.
 */
package com.lanravan.mixin;

import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.procedures.AttackContinueProcedure;
import net.mcreator.jujutsucraft.procedures.AttackStrongProcedure;
import net.mcreator.jujutsucraft.procedures.AttackWeakProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = {
    AttackWeakProcedure.class,
    AttackStrongProcedure.class,
    AttackContinueProcedure.class
}, remap = false)
public class StandardAbilityCeMixin {

    // The sign is forced negative, so a configured 3 and a configured -3 both give -3.
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = -2.0))
    private static double jjrb$replaceStandardAbilityCeDrain(double original) {
        return -Math.abs(MiscConfigManager.getConfig().getStandardAbilityCePerTick());
    }
}
