/*
 * Swaps two constants in the simple domain key handler for config values: the first 50.0 becomes
 * the activation cost, and every 100.0 becomes the configured duration minus 20.
 */
package com.lanravan.mixin;

import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.procedures.KeySimpleDomainOnKeyPressedProcedure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = KeySimpleDomainOnKeyPressedProcedure.class, remap = false)
public class SimpleDomainConfigMixin {

    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 50.0, ordinal = 0))
    private static double jjrb$replaceSimpleDomainCost(double original) {
        return MiscConfigManager.getConfig().getSimpleDomainActivationCost();
    }

    /**
     * The duration is clamped at 0 before the subtraction, e.g. 120 gives 100 and 0 gives -20.
     */
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 100.0))
    private static double jjrb$replaceSimpleDomainDuration(double original) {
        return Math.max(0.0, MiscConfigManager.getConfig().getSimpleDomainDuration()) - 20.0;
    }
}
