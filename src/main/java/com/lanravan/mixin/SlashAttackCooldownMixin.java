/*
 * Sets the first 2.0 constant in the strong attack procedure to 1.0 when the attacking entity is a
 * player, and keeps 2.0 for every other entity.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.procedures.AttackStrongOkkotsuProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = AttackStrongOkkotsuProcedure.class, remap = false)
public class SlashAttackCooldownMixin {

    /**
     * Receives the procedure's own arguments after the constant, so the entity's type can decide
     * the returned value.
     */
    @ModifyConstant(method = "execute", constant = @Constant(doubleValue = 2.0, ordinal = 0))
    private static double jjrb$configuredSlashCooldown(double original, LevelAccessor world, double x, double y, double z, Entity entity) {
        return entity instanceof net.minecraft.world.entity.player.Player ? 1.0 : original;
    }
}
