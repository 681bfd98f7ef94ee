package com.lanravan.util;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;

/**
 * Checks on select indexes before they are treated as managed abilities.
 */
public final class SelectIndexGuard {
    private SelectIndexGuard() {
    }

    /** The largest select index treated as manageable. */
    public static final int MAX_MANAGED_SELECT = 99;

    /**
     * True when the select value is an exact integer no larger than {@link #MAX_MANAGED_SELECT}.
     *
     * @param rawSelect the raw select value (may be fractional)
     */
    public static boolean isManageable(double rawSelect) {
        // NaN is excluded explicitly because it would fail the equality check. There is no lower
        // bound, so -3 passes.
        return !Double.isNaN(rawSelect) && rawSelect == Math.rint(rawSelect) && rawSelect <= MAX_MANAGED_SELECT;
    }

    /**
     * True when selectIndex does not correspond to any ability stored in the CT and is not
     * a native hotkey of the technique either, i.e. it belongs to an unknown addon.
     */
    public static boolean isUnknownAddonSlot(CTData ct, int techniqueNumber, int selectIndex) {
        // A null CT, a custom category and a negative index never count as unknown.
        if (ct == null || ct.isCustomCategory() || selectIndex < 0) return false;
        for (AbilityData ability : ct.getAbilities()) {
            // Any stored ability at this index counts, enabled or not.
            if (ability.getSelectIndex(techniqueNumber) == selectIndex) return false;
        }
        return !CTRegistry.isNativeAbilityByTechnique(techniqueNumber, selectIndex);
    }
}
