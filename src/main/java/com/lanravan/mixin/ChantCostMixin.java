package com.lanravan.mixin;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.procedures.DismantleProcedure;
import net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueBlueProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Replaces the literal values -50, 25, 30 and 50 in the execute method of four technique
 * procedures with the casting ability's configured chant cost, keeping each literal's sign. Every
 * occurrence of those values in execute is affected, and the original value stays whenever no
 * chant-enabled ability is found.
 */
@Mixin(value = {
    TechniqueBlueProcedure.class,
    TechniqueRedProcedure.class,
    DismantleProcedure.class,
    HollowPurpleProcedure.class
}, remap = false)
public class ChantCostMixin {

    @ModifyConstant(method = "execute",
        constant = {
            @Constant(doubleValue = -50.0),
            @Constant(doubleValue = 25.0),
            @Constant(doubleValue = 30.0),
            @Constant(doubleValue = 50.0)
        })
    private static double jjrb$configuredChantCost(
            double original,
            LevelAccessor world, double x, double y, double z,
            Entity entity) {
        if (entity == null) {
            return original;
        }

        CompoundTag data = entity.getPersistentData();
        // During a foreign swap, the stored target skill id is used instead of the rounded "skill"
        // value.
        int skillId = data.m_128471_("jjr_foreign_swap")
            ? data.m_128451_("jjr_foreign_target_skill")
            : (int) Math.round(data.m_128459_("skill"));
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
        if (ability == null || !ability.hasChant()) {
            return original;
        }

        // copySign keeps the literal's direction. For example, a chant cost of 40 replacing -50
        // yields -40, and replacing 25 yields 40.
        return Math.copySign(ability.getChantCost(), original);
    }
}
