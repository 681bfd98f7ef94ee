/*
 * Turns leveling stat numbers into short labelled strings. value shows a stat's total in its unit,
 * gain shows one level's step with its sign, and trim prints numbers shared by both.
 */
package com.lanravan.util;

import java.util.Locale;

/**
 * Labelled-number formatter for leveling stats.
 */
public final class LevelingFormat {
    private LevelingFormat() {}

    /** Renders a stat's current (or reference) value in the unit that stat is measured in. */
    public static String value(int stat, double value) {
        // Stats 2, 4 and 8 become multipliers, e.g. 1.5 → "1.50×"; stat 7 is clamped to [0,1]
        // first, so 0.25 → "-25%" and 1.3 → "-100%".
        switch (stat) {
            case 2: case 4:
            case 8:
                return String.format(Locale.ROOT, "%.2f\u00d7", value);
            case 3: case 9:
                return "+" + trim(value);
            case 6:
                return "+" + trim(value) + " HP";
            case 1:
                return trim(value) + "/s";
            case 7:
                return "-" + trim(Math.max(0, Math.min(1, value)) * 100) + "%";
            case 0:
                return String.valueOf(Math.round(value));
            default:
                return trim(value);
        }
    }

    /**
     * One level's contribution, labelled so it reads as growth: gains and penalties carry
     * their sign.
     */
    public static String gain(int stat, double perPoint) {
        // Stats 2, 4 and 8 show their step as a percent, e.g. 0.05 → "+5%"; stat 0 has no case
        // here and uses the default.
        switch (stat) {
            case 2: case 4:
            case 8:
                return "+" + trim(perPoint * 100) + "%";
            case 7:
                return "-" + trim(perPoint * 100) + "%";
            case 3: case 9:
                return "+" + trim(perPoint);
            case 6:
                return "+" + trim(perPoint) + " HP";
            case 1:
                return "+" + trim(perPoint) + "/s";
            default:
                return "+" + trim(perPoint);
        }
    }

    /**
     * Non-finite input prints "0"; whole numbers below 1e9 print with no decimals; anything else
     * keeps four decimals with trailing zeros cut, so 2.5 → "2.5" and 0.00001 → "0.0000" → "0." →
     * "0".
     */
    public static String trim(double value) {
        if (!Double.isFinite(value)) return "0";
        if (value == Math.rint(value) && Math.abs(value) < 1e9) return String.valueOf((long) value);
        String s = String.format(java.util.Locale.ROOT, "%.4f", value).replaceAll("0+$", "");
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }
}
