/*
 * Maps the skill id an entity means to cast onto the id that should actually run when that skill
 * belongs to a foreign ability. It looks for a foreign ability first by the skill id saved in the
 * entity's persistent data, then by the intended id. It rebuilds the id from that ability's source
 * technique and select index, and returns the intended id on any miss.
 */
package com.lanravan.util;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import net.minecraft.world.entity.Entity;

public final class ForeignCastSkillResolver {

    private ForeignCastSkillResolver() {}

    public static int resolveExecutionSkillId(Entity entity, int intendedSkillId) {
        // Zero and negative ids pass through with no lookup.
        if (intendedSkillId <= 0) return intendedSkillId;

        AbilityData foreignAbility = resolveForeignExecutionAbility(entity, intendedSkillId);
        if (foreignAbility == null) return intendedSkillId;

        int sourceTechnique = foreignAbility.getSourceTechniqueNumber();
        int sourceSelect = foreignAbility.getSourceSelectIndex();
        if (sourceTechnique < 0 || sourceSelect < 0) {
            return intendedSkillId;
        }

        // For example, source technique 2 with select 6 gives 2 * 100 + 6 = 206.
        return sourceTechnique * 100 + sourceSelect;
    }

    private static AbilityData resolveForeignExecutionAbility(Entity entity, int intendedSkillId) {
        if (entity == null) return null;

        int foreignTargetSkill = entity.getPersistentData().m_128451_("jjr_foreign_target_skill");
        if (foreignTargetSkill > 0) {
            AbilityData byTargetSkill =
                    CTResolver.getAbilityBySkillIdForPlayer(entity, foreignTargetSkill);
            if (byTargetSkill != null && byTargetSkill.isForeignAbility()) {
                return byTargetSkill;
            }
        }

        AbilityData byIntendedSkill = CTResolver.getAbilityBySkillIdForPlayer(entity, intendedSkillId);
        if (byIntendedSkill != null && byIntendedSkill.isForeignAbility()) {
            return byIntendedSkill;
        }

        return null;
    }
}
