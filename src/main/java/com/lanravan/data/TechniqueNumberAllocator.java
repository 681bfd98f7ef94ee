/*
 * Holds the numeric bounds for technique numbers, select indices and skill ids, where a skill id
 * is technique*100 + select. It also classifies technique numbers as valid, recognized or custom.
 * nextCustomTechniqueNumber combines the custom check with the list of existing techniques to pick
 * the first free custom number.
 */
package com.lanravan.data;

import com.lanravan.compat.JujutsuAlmCompat;

import java.util.Collection;

public final class TechniqueNumberAllocator {

    public static final int MAX_TECHNIQUE_NUMBER = 99;
    public static final int MAX_SELECT_INDEX = 99;
    public static final int MAX_SKILL_ID = 9999;
    public static final int CUSTOM_TECHNIQUE_MIN = 50;
    public static final int CUSTOM_TECHNIQUE_MAX = 79;
    /**
     * This is display text only; membership is decided by isCustomTechniqueNumber from the 50-79
     * bounds and the registry checks.
     */
    public static final String CUSTOM_TECHNIQUE_RANGE_LABEL = "52-69, 75-79";
    /**
     * This evaluates to 5000, and the maximum below evaluates to 7999.
     */
    public static final int CUSTOM_SKILL_ID_MIN = CUSTOM_TECHNIQUE_MIN * 100;
    public static final int CUSTOM_SKILL_ID_MAX = CUSTOM_TECHNIQUE_MAX * 100 + MAX_SELECT_INDEX;

    private TechniqueNumberAllocator() {}

    public static boolean isValidTechniqueNumber(int techniqueNumber) {
        return techniqueNumber > 0 && techniqueNumber <= MAX_TECHNIQUE_NUMBER;
    }

    public static boolean isRecognizedTechniqueNumber(int techniqueNumber) {
        // A number outside 1-99 still counts as recognized if either registry reports it as
        // native.
        return isValidTechniqueNumber(techniqueNumber)
            || JJSKRegistry.isNativeTechniqueNumber(techniqueNumber)
            || ExternalModRegistry.isNativeTechniqueNumber(techniqueNumber);
    }

    public static boolean isCustomTechniqueNumber(int techniqueNumber) {
        // A number in 50-79 counts as custom only if no ALM, native or active addon technique
        // claims it.
        return techniqueNumber >= CUSTOM_TECHNIQUE_MIN && techniqueNumber <= CUSTOM_TECHNIQUE_MAX
            && !JujutsuAlmCompat.isAlmManagedTechnique(techniqueNumber)
            && !JJSKRegistry.isNativeTechniqueNumber(techniqueNumber)
            && !ExternalModRegistry.isActiveAddonTechniqueNumber(techniqueNumber);
    }

    public static int toSkillId(int techniqueNumber, int selectIndex) {
        // For example, technique 15 with select 23 gives 1523. Neither argument is range-checked.
        return techniqueNumber * 100 + selectIndex;
    }

    /**
     * Returns the lowest custom number that no given technique uses, or -1 if every custom number
     * is taken. Each candidate scans the whole collection.
     */
    public static int nextCustomTechniqueNumber(Collection<CTData> techniques) {
        for (int techniqueNumber = CUSTOM_TECHNIQUE_MIN; techniqueNumber <= CUSTOM_TECHNIQUE_MAX;
            techniqueNumber++) {
            if (!isCustomTechniqueNumber(techniqueNumber)) {
                continue;
            }
            boolean inUse = false;
            for (CTData ct : techniques) {
                if (ct.getTechniqueNumber() == techniqueNumber) {
                    inUse = true;
                    break;
                }
            }
            if (!inUse) {
                return techniqueNumber;
            }
        }
        return -1;
    }
}
