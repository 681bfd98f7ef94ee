package com.lanravan.data;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Resolved per-effect CE price list, indexed by amplifier. Instances are
 * immutable.
 */
public final class EffectCostTiers {

    /** Parallel arrays sorted by amplifier, searched with a binary search. */
    private final int[] amplifiers;
    private final EffectCost[] exact;
    /** Fallback row priced for any amplifier without an exact {@link #exact} entry. */
    private final EffectCost anyLevel;

    public EffectCostTiers(Collection<EffectCost> rowsOfOneEffect) {
        // TreeMap keeps keys ascending, which binarySearch requires; a repeated level keeps the
        // last row.
        TreeMap<Integer, EffectCost> byAmplifier = new TreeMap<>();
        EffectCost any = null;
        for (EffectCost row : rowsOfOneEffect) {
            // If several any-level rows are given, the last one wins.
            if (row.isAnyLevel()) any = row;
            else byAmplifier.put(row.getLevel() - 1, row); // levels are 1-based, amplifiers 0-based
        }
        this.anyLevel = any;
        this.amplifiers = new int[byAmplifier.size()];
        this.exact = new EffectCost[byAmplifier.size()];
        int i = 0;
        for (Map.Entry<Integer, EffectCost> entry : byAmplifier.entrySet()) {
            // Keys are amplifiers, so level 1 is stored at amplifier 0.
            amplifiers[i] = entry.getKey();
            exact[i++] = entry.getValue();
        }
    }

    /**
     * The row that prices {@code amplifier} — its exact match, else the
     * any-level fallback, else {@code null} when this effect has no upkeep
     * configured at that level.
     */
    public EffectCost rowFor(int amplifier) {
        int at = Arrays.binarySearch(amplifiers, amplifier);
        // A negative search result means no exact row; the fallback may itself be null.
        return at >= 0 ? exact[at] : anyLevel;
    }
}
