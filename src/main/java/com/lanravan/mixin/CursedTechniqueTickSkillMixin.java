/*
 * Temporarily swaps the entity's "skill" value for the id that ForeignCastSkillResolver maps it
 * to, for the duration of one cursed technique tick. The original value is restored afterwards.
 * The HEAD handler records the original and resolved ids in persistent data and sets an active
 * flag. The RETURN handler reads them back, puts the original id back, and removes the temporary
 * keys. A depth counter makes re-entrant calls of the same procedure leave the swap alone, so only
 * the outermost call restores. The high priority value controls how these injections are ordered
 * against other mixins on the same method.
 */
package com.lanravan.mixin;

import com.lanravan.util.ForeignCastSkillResolver;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CursedTechniqueOnPotionActiveTickProcedure.class, remap = false, priority = 20000)
public class CursedTechniqueTickSkillMixin {

    /**
     * These keys are set when a swap begins and removed by the outermost return. The active flag
     * is then set to false, and the other three keys are deleted.
     */
    @Unique
    private static final String TEMP_ACTIVE = "jjr_temp_tick_skill_active";
    @Unique
    private static final String TEMP_ORIGINAL = "jjr_temp_tick_skill_original";
    @Unique
    private static final String TEMP_RESOLVED = "jjr_temp_tick_skill_resolved";
    @Unique
    private static final String TEMP_DEPTH = "jjr_temp_tick_skill_depth";

    @Inject(method = "execute", at = @At("HEAD"))
    private static void remapSkillForTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        // A call that arrives while a swap is already active is nested inside it. It only bumps
        // the depth, so the matching return knows not to restore yet.
        if (entity.getPersistentData().m_128471_(TEMP_ACTIVE)) {
            entity.getPersistentData().m_128405_(TEMP_DEPTH, entity.getPersistentData().m_128451_(TEMP_DEPTH) + 1);
            return;
        }

        int currentSkill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
        if (currentSkill <= 0)
            return;

        int resolvedSkill = ForeignCastSkillResolver.resolveExecutionSkillId(entity, currentSkill);
        // Nothing is swapped when the resolver returns a non-positive id or the same id. In that
        // case no flag is set, and the return handler exits immediately.
        if (resolvedSkill <= 0 || resolvedSkill == currentSkill)
            return;

        entity.getPersistentData().m_128379_(TEMP_ACTIVE, true);
        entity.getPersistentData().m_128405_(TEMP_ORIGINAL, currentSkill);
        entity.getPersistentData().m_128405_(TEMP_RESOLVED, resolvedSkill);
        // The resolved id is written as a double because the procedure reads "skill" as a double.
        entity.getPersistentData().m_128347_("skill", resolvedSkill);
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private static void restoreSkillAfterTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;
        if (!entity.getPersistentData().m_128471_(TEMP_ACTIVE))
            return;
        // With depth 2, the two nested returns step it down to 1 and then 0. Only the next return,
        // the outermost, reaches the restore below.
        int depth = entity.getPersistentData().m_128451_(TEMP_DEPTH);
        if (depth > 0) {
            entity.getPersistentData().m_128405_(TEMP_DEPTH, depth - 1);
            return;
        }

        int originalSkill = entity.getPersistentData().m_128451_(TEMP_ORIGINAL);
        int resolvedSkill = entity.getPersistentData().m_128451_(TEMP_RESOLVED);
        int currentSkill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));

        // The original id is put back only if "skill" still holds the resolved id. If the tick
        // itself changed the skill, for example to 0, that new value is kept.
        if (currentSkill == resolvedSkill) {
            entity.getPersistentData().m_128347_("skill", originalSkill);
        }

        entity.getPersistentData().m_128379_(TEMP_ACTIVE, false);
        entity.getPersistentData().m_128473_(TEMP_ORIGINAL);
        entity.getPersistentData().m_128473_(TEMP_RESOLVED);
        entity.getPersistentData().m_128473_(TEMP_DEPTH);
    }
}
