package com.lanravan.data;

import java.util.Map;
import java.util.Set;

/**
 * Adds the skills introduced by JJC 5.1 to loaded CT data and removes a
 * retired built-in CT.
 *
 * <p>Additive only: existing abilities are never rewritten.</p>
 */
public final class Jjc51Migration {

    private Jjc51Migration() {}

    /** Skill ids that JJC 5.1 introduced. */
    private static final Set<Integer> NEW_SKILLS = Set.of(
            204,
            2107,
            3007,
            3008,
            4215
    );

    /**
     * Matches the retired built-in CT: id 50 with technique 48 in the
     * {@code [LanraVan]} category.
     */
    public static boolean isRetiredBuiltin(CTData ct) {
        return ct != null
                && ct.getCtId() == CTRegistry.VELOCITY_CT_ID
                && ct.getTechniqueNumber() == CTRegistry.VELOCITY_TECH
                && "[LanraVan]".equals(ct.getCategory());
    }

    /**
     * Applies the migration.
     *
     * @return whether {@code loaded} changed
     */
    public static boolean apply(Map<Integer, CTData> loaded, Map<Integer, CTData> defaults) {
        // Removal runs first, so an id freed here counts as missing below and can be refilled by a
        // technique-48 default.
        boolean changed = loaded.values().removeIf(Jjc51Migration::isRetiredBuiltin);

        for (CTData def : defaults.values()) {
            CTData current = loaded.get(def.getCtId());
            if (current == null) {
                // Only a missing technique-48 default is added back.
                if (def.getTechniqueNumber() == 48) {
                    // The default is stored as a JSON round trip of itself rather than as the
                    // default object.
                    loaded.put(def.getCtId(), CTData.fromJson(def.toJson()));
                    changed = true;
                }
                continue;
            }
            // Skip entries whose technique differs from the default's.
            if (current.getTechniqueNumber() != def.getTechniqueNumber()) continue;
            // |= keeps a change from any earlier step reported.
            changed |= addNewSkills(current, def);
        }
        return changed;
    }

    /**
     * Adds the new skills to {@code current} — which must already hold the same
     * technique, or it is returned untouched. A skill is skipped when its
     * select index is already taken.
     *
     * @return whether anything was added
     */
    public static boolean addNewSkills(CTData current, CTData defaults) {
        // Guards direct callers; apply already skips mismatched techniques.
        if (current.getTechniqueNumber() != defaults.getTechniqueNumber()) return false;

        boolean changed = false;
        for (AbilityData ability : defaults.getAbilities()) {
            if (!NEW_SKILLS.contains(ability.getSkillId())) continue;
            // Select indexes are compared under each CT's own technique number.
            int select = ability.getSelectIndex(defaults.getTechniqueNumber());
            // Any ability holding the index blocks the skill, whatever its id; this also keeps
            // reruns from adding a skill again.
            if (current.getAbilities().stream()
                    .anyMatch(a -> a.getSelectIndex(current.getTechniqueNumber()) == select)) {
                continue;
            }
            current.addAbility(AbilityData.fromJson(ability.toJson()));
            changed = true;
        }
        return changed;
    }
}
