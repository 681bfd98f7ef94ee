/*
 * Orders sorcerer grades from GRADE_4 up to CALAMITY, and each grade carries a short display label
 * and the advancement ids that stand for it. Declaration order matters: next/previous step through
 * it with wraparound, and SorcererRankResolver scans it from the top down.
 */
package com.lanravan.data;

import java.util.Arrays;
import java.util.List;

public enum SorcererRank {
    GRADE_4("G4"),
    GRADE_3("G3"),
    SEMI_GRADE_2("Semi-2"),
    GRADE_2("G2"),
    SEMI_GRADE_1("Semi-1"),
    GRADE_1("G1"),
    SPECIAL_GRADE("SG"),
    CALAMITY("Calamity");

    // Every rank below CALAMITY
    public static final SorcererRank[] LEVEL_GRADES = Arrays.copyOf(values(),
        CALAMITY.ordinal());

    private final String displayName;

    SorcererRank(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Wraps around, so CALAMITY.next() is GRADE_4.
     */
    public SorcererRank next() {
        SorcererRank[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public SorcererRank previous() {
        SorcererRank[] values = values();
        // Adding values.length keeps the index non-negative, so GRADE_4.previous() is CALAMITY.
        return values[(ordinal() - 1 + values.length) % values.length];
    }

    // Maps a player level to a rank; never yields CALAMITY.
    public static SorcererRank fromPlayerLevel(double playerLevel) {
        // The thresholds are checked from highest to lowest. For example, level 12 fails >=13 and
        // passes >=11, giving SEMI_GRADE_1. Anything below 2 also falls through to GRADE_4.
        if (playerLevel >= 20) return SPECIAL_GRADE;
        if (playerLevel >= 13) return GRADE_1;
        if (playerLevel >= 11) return SEMI_GRADE_1;
        if (playerLevel >= 9) return GRADE_2;
        if (playerLevel >= 7) return SEMI_GRADE_2;
        if (playerLevel >= 4) return GRADE_3;
        if (playerLevel >= 2) return GRADE_4;
        return GRADE_4;
    }

    public List<String> getAdvancementIds() {
        return switch (this) {
            // CALAMITY lists two ids; every other rank lists one, and the default branch covers
            // GRADE_4.
            case CALAMITY -> List.of(
                    "jujutsuhope:calamity_grade", // JujutsuHope addon
                    "jujutsureaper:calamity_grade" // Jujutsu Reaper addon
            );
            case SPECIAL_GRADE -> List.of("jujutsucraft:sorcerer_grade_special");
            case GRADE_1 -> List.of("jujutsucraft:sorcerer_grade_1");
            case SEMI_GRADE_1 -> List.of("jujutsucraft:sorcerer_grade_1_semi");
            case GRADE_2 -> List.of("jujutsucraft:sorcerer_grade_2");
            case SEMI_GRADE_2 -> List.of("jujutsucraft:sorcerer_grade_2_semi");
            case GRADE_3 -> List.of("jujutsucraft:sorcerer_grade_3");
            default -> List.of("jujutsucraft:sorcerer_grade_4");
        };
    }

    public static SorcererRank fromName(String name) {
        try {
            // The name must be a constant name such as "SEMI_GRADE_2", not a display label like
            // "Semi-2". Unknown names give GRADE_1, while null is not caught and throws
            // NullPointerException.
            return valueOf(name);
        } catch (IllegalArgumentException e) {

            return GRADE_1;
        }
    }
}
