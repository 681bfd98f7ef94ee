/*
 * Decides which select indexes of technique 28 may be chosen, depending on whether the entity
 * carries a dabura seal. Other techniques, a null entity, or Faith not being loaded leave every
 * index selectable. isBlocked first maps an ability to its technique and select index.
 */
package com.lanravan.util;

import com.lanravan.compat.ModCompat;
import com.lanravan.data.AbilityData;

import net.minecraft.world.entity.Entity;

public final class DaburaSealState {

    private static final int ANGEL_TECHNIQUE = 28;

    private DaburaSealState() {}

    public static boolean hasSeal(Entity entity) {
        if (entity == null) return false;
        // The seal counts when either the boolean flag is set or the seal time is positive.
        return entity.getPersistentData().m_128471_("has_dabura_seal")
                || entity.getPersistentData().m_128459_("dabura_seal_time") > 0;
    }

    public static boolean isSelectable(Entity entity, int techniqueNumber, int selectIndex) {
        if (techniqueNumber != ANGEL_TECHNIQUE || entity == null || !ModCompat.isFaithLoaded()) {
            return true;
        }

        boolean hasSeal = hasSeal(entity);
        return switch (selectIndex) {
            // Index 15 is available only without a seal, and indexes 19, 22 and 23 only with one.
            case 15 -> !hasSeal;
            case 19, 22, 23 -> hasSeal;
            default -> true;
        };
    }

    public static boolean isBlocked(Entity entity, AbilityData ability) {
        if (ability == null) return false;
        // Native skill ids pack the technique times 100 plus the index, so 2815 gives technique 28
        // and index 15. Foreign abilities carry their source numbers instead.
        int techniqueNumber = ability.isForeignAbility()
                ? ability.getSourceTechniqueNumber()
                : ability.getSkillId() / 100;
        int selectIndex = ability.isForeignAbility()
                ? ability.getSourceSelectIndex()
                : ability.getSkillId() % 100;
        return !isSelectable(entity, techniqueNumber, selectIndex);
    }
}
