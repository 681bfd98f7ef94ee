package com.lanravan.util;

import com.lanravan.data.AbilityData;
import com.lanravan.data.AbilityRestriction;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.ExternalModRegistry;

import java.util.EnumSet;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared, side-agnostic helper that decides whether an ability is blocked from
 * casting by a required item or a runtime restriction (zone). Used by
 * {@link com.lanravan.network.StartAbilityPacket} as the server-side
 * check before an ability is started.
 */
public final class AbilityRestrictionHelper {

    private AbilityRestrictionHelper() {}

    /**
     * Returns whether the entity is currently blocked from casting the given
     * ability: by its Panda form, by a missing addon, by a required item, or by
     * one of the runtime {@link AbilityRestriction restrictions}.
     *
     * <p>The item and restriction checks are bypassed when the entity is in
     * creative mode.
     */
    public static boolean isBlocked(Entity entity, AbilityData ability) {
        // A null entity or ability counts as not blocked.
        if (entity == null || ability == null) return false;
        // Panda form only allows its own ability subset.
        if (JjskPandaState.isBlocked(entity, ability)) return true;
        // The Panda and orphan checks sit before the creative bypass, so creative players are
        // still blocked by them.
        if (isOrphanedAddonAbility(ability)) return true;
        // Creative players bypass the item and restriction gates.
        if (AdvancementHelper.isCreative(entity)) return false;
        String requiredItem = resolveRequiredItem(ability);
        if (requiredItem != null && !requiredItem.isEmpty()
                && !AdvancementHelper.hasRequiredItem(entity, requiredItem)) return true;
        return isBlockedByRestrictions(entity, ability);
    }

    /**
     * Base requirements are checked here but not in isBlocked. With a custom requirement override,
     * the item gate is skipped and only restrictions apply.
     */
    public static boolean shouldHideInSelection(Entity entity, AbilityData ability,
            JujutsucraftModVariables.PlayerVariables pVars) {
        if (entity == null || ability == null) return false;
        if (JjskPandaState.isBlocked(entity, ability)) return true;
        if (isOrphanedAddonAbility(ability)) return true;
        boolean customOverride = AdvancementHelper.hasCustomRequirementOverride(ability);
        if (!AdvancementHelper.meetsBaseRequirements(entity, ability, pVars)) return true;
        if (customOverride) return isBlockedByRestrictions(entity, ability);
        return isBlocked(entity, ability);
    }

    public static boolean isBlockedByRestrictions(Entity entity, AbilityData ability) {
        if (entity == null || ability == null) return false;
        // Creative bypasses every restriction.
        if (AdvancementHelper.isCreative(entity)) return false;
        // The Dabura seal check runs after the creative bypass, so creative players ignore it too.
        if (DaburaSealState.isBlocked(entity, ability)) return true;
        for (AbilityRestriction r : getEffectiveRestrictions(ability)) {
            // An ability that carries both BLOCKED_BY_ZONE and REQUIRES_ZONE is always blocked.
            if (r == AbilityRestriction.BLOCKED_BY_ZONE && hasZone(entity)) return true;
            if (r == AbilityRestriction.REQUIRES_ZONE && !hasZone(entity)) return true;
        }
        return false;
    }

    private static boolean isOrphanedAddonAbility(AbilityData ability) {
        // Skill ids pack technique * 100 + select index; for example, 2822 is technique 28, index
        // 22. Foreign abilities use their stored source pair instead.
        int sourceTechniqueNumber = ability.isForeignAbility()
                ? ability.getSourceTechniqueNumber() : ability.getSkillId() / 100;
        int sourceSelectIndex = ability.isForeignAbility()
                ? ability.getSourceSelectIndex() : ability.getSkillId() % 100;
        return ExternalModRegistry.isOrphanedAbility(sourceTechniqueNumber, sourceSelectIndex);
    }

    /**
     * Collects the ability's own restrictions plus those of its native and source
     * definitions; with a custom requirement override the native and source ones
     * are removed instead.
     */
    public static Set<AbilityRestriction> getEffectiveRestrictions(AbilityData ability) {
        // EnumSet collapses a restriction listed by several definitions into one entry.
        EnumSet<AbilityRestriction> effective = EnumSet.noneOf(AbilityRestriction.class);
        if (ability == null) return effective;
        effective.addAll(ability.getRestrictions());
        int techNum = ability.getSkillId() / 100;
        int selectIdx = ability.getSkillId() % 100;
        AbilityData nativeDef = CTRegistry.getNativeAbilityByTechnique(techNum, selectIdx);
        // Removal also strips restrictions the ability lists itself whenever its native or source
        // definition shares them.
        if (AdvancementHelper.hasCustomRequirementOverride(ability)) {
            if (nativeDef != null) {
                effective.removeAll(nativeDef.getRestrictions());
            }
            // This branch has no config fallback, so a source missing from the registry removes
            // nothing.
            if (ability.isForeignAbility()) {
                AbilityData sourceDef = CTRegistry.getNativeAbilityByTechnique(
                        ability.getSourceTechniqueNumber(), ability.getSourceSelectIndex());
                if (sourceDef != null) effective.removeAll(sourceDef.getRestrictions());
            }
            return effective;
        }
        if (nativeDef != null) {
            effective.addAll(nativeDef.getRestrictions());
        }
        if (ability.isForeignAbility()) {
            AbilityData sourceDef = CTRegistry.getNativeAbilityByTechnique(
                    ability.getSourceTechniqueNumber(), ability.getSourceSelectIndex());
            if (sourceDef == null) {
                // Rebuilds the source skill id; for example, technique 5 and index 12 give 512.
                int sourceSkillId = ability.getSourceTechniqueNumber() * 100 + ability.getSourceSelectIndex();
                sourceDef = CTConfigManager.getAbilityBySkillId(sourceSkillId);
            }
            // A fallback that resolves to this same ability would add nothing new, so it is
            // skipped.
            if (sourceDef != null && sourceDef != ability) {
                effective.addAll(sourceDef.getRestrictions());
            }
        }
        return effective;
    }

    private static boolean hasZone(Entity entity) {
        return entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.ZONE.get());
    }

    private static String resolveRequiredItem(AbilityData ability) {
        return AdvancementHelper.resolveRequiredItem(ability);
    }
}
