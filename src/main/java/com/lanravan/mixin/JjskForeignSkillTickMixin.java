/*
 * Runs at the head of the cursed-technique tick procedure and hands the current skill to the JJSK
 * dispatcher when the entity is executing a foreign ability. The skill id in persistent data must
 * equal the ability's source technique times 100 plus its select index, and it must fall in the
 * JJSK id set. The native procedure is cancelled only when the dispatcher reports that it handled
 * the skill; otherwise the native procedure runs as usual.
 */
package com.lanravan.mixin;

import com.lanravan.compat.JJSKCompat;
import com.lanravan.compat.JjskSkillDispatcher;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.procedures.CursedTechniqueOnPotionActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Dispatches foreign JJSK skills before the JJC skill chain runs, cancelling
 * the native procedure when the dispatcher handled the skill.
 */
@Mixin(value = CursedTechniqueOnPotionActiveTickProcedure.class, priority = 21000, remap = false)
public class JjskForeignSkillTickMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void dispatchForeignJjskSkill(
            LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        // Non-living entities are ignored, since the dispatcher takes a LivingEntity.
        if (!(entity instanceof LivingEntity living)) return;
        if (!JJSKCompat.detect()) return;

        // The skill tag is stored as a double, so it is rounded to the nearest int before
        // comparison.
        int skill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
        if (skill <= 0 || !isForeignJjskExecution(entity, skill)) return;

        boolean handled = JjskSkillDispatcher.dispatch(world, x, y, z, living, skill);
        if (handled) {
            ci.cancel();
        }
    }

    private static boolean isForeignJjskExecution(Entity entity, int skill) {
        AbilityData ability = resolveActiveForeignAbility(entity);
        if (ability == null) return false;
        // Example: source technique 21 with select index 5 gives 2105, which falls in the 2100 to
        // 2200 range below.
        int sourceSkill = ability.getSourceTechniqueNumber() * 100
                + ability.getSourceSelectIndex();
        return sourceSkill == skill && isJjskSkill(skill);
    }

    private static AbilityData resolveActiveForeignAbility(Entity entity) {
        // A missing tag reads as 0, which skips the lookup.
        int targetSkill = entity.getPersistentData().m_128451_("jjr_foreign_target_skill");
        // The foreign target skill takes precedence; the active skill is tried only when the first
        // lookup yields nothing or a non-foreign ability.
        AbilityData ability = targetSkill > 0
                ? CTResolver.getAbilityBySkillIdForPlayer(entity, targetSkill)
                : null;
        if (ability != null && ability.isForeignAbility()) return ability;

        int activeSkill = entity.getPersistentData().m_128451_("jjr_active_skill");
        ability = activeSkill > 0 ? CTResolver.getAbilityBySkillIdForPlayer(entity, activeSkill) : null;
        if (ability != null && ability.isForeignAbility()) return ability;
        return null;
    }

    /**
     * Upper bounds are exclusive, so 1099 is a JJSK skill but 1100 is not.
     */
    private static boolean isJjskSkill(int skill) {
        // Skill ids treated as JJSK skills: exact ids plus half-open ranges.
        return skill == 8 || skill == 50 || skill == 55 || skill == 69 || skill == 70
                || skill == 272 || skill == 616 || skill == 619
                || skill == 659 || skill == 660 || skill == 661
                || skill == 667 || skill == 668 || skill == 669
                || skill == 711 || skill == 718 || skill == 720
                || skill == 2010 || skill == 2415 || skill == 2606
                || skill == 2616 || skill == 2617 || skill == 2618
                || skill == 2903 || skill == 3020 || skill == 3215
                || skill == 4220
                || between(skill, 1000, 1100) || between(skill, 2100, 2200)
                || between(skill, 2800, 2900) || between(skill, 3300, 3600)
                || between(skill, 4100, 4200) || between(skill, 4400, 4700)
                || between(skill, 7000, 10000) || between(skill, 10400, 11300)
                || between(skill, 11500, 11800) || between(skill, 11900, 12800);
    }

    private static boolean between(int value, int minInclusive, int maxExclusive) {
        return value >= minInclusive && value < maxExclusive;
    }
}
