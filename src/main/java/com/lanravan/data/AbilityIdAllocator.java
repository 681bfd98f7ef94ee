package com.lanravan.data;

import java.util.Collection;

public final class AbilityIdAllocator {
    public static final int CUSTOM_ABILITY_ID_MIN = 14000;
    public static final int CUSTOM_ABILITY_ID_MAX = 19999;

    private AbilityIdAllocator() {
    }

    public static boolean isCustomAbilityId(int abilityId) {
        return abilityId >= CUSTOM_ABILITY_ID_MIN && abilityId <= CUSTOM_ABILITY_ID_MAX;
    }

    /**
     * Marks every custom-range ability ID already held by any technique's abilities, then returns
     * the lowest unmarked one, so gaps left by removed abilities are reused first.
     */
    public static int nextCustomAbilityId(Collection<CTData> techniques) {
        // One flag per ID in the inclusive range: 19999 - 14000 + 1 = 6000 slots, where index 0 is
        // ID 14000.
        boolean[] used = new boolean[(CUSTOM_ABILITY_ID_MAX - CUSTOM_ABILITY_ID_MIN) + 1];

        for (CTData ct : techniques) {
            for (AbilityData ability : ct.getAbilities()) {
                int abilityId = ability.getAbilityId();
                // IDs outside the range are skipped, which also keeps the array index in bounds.
                if (!isCustomAbilityId(abilityId)) continue;
                used[abilityId - CUSTOM_ABILITY_ID_MIN] = true;
            }
        }

        for (int abilityId = CUSTOM_ABILITY_ID_MIN; abilityId <= CUSTOM_ABILITY_ID_MAX; abilityId++) {
            if (!used[abilityId - CUSTOM_ABILITY_ID_MIN]) {
                return abilityId;
            }
        }

        // Returns -1 once all 6000 IDs are taken.
        return -1;
    }
}
