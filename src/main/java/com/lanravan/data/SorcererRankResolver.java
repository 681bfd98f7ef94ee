/*
 * Returns the highest rank whose advancement test passes, and falls back to the player-level
 * mapping when no test is given or none pass.
 */
package com.lanravan.data;

import java.util.function.Predicate;

public final class SorcererRankResolver {

    private SorcererRankResolver() {}

    public static SorcererRank resolve(Predicate<SorcererRank> hasAdvancement, double playerLevel) {
        if (hasAdvancement == null) {
            return SorcererRank.fromPlayerLevel(playerLevel);
        }
        SorcererRank[] ranks = SorcererRank.values();
        // The scan runs from the last ordinal down, so CALAMITY is tested first and the first
        // match is the highest held rank.
        for (int i = ranks.length - 1; i >= 0; i--) {
            if (hasAdvancement.test(ranks[i])) {
                return ranks[i];
            }
        }
        return SorcererRank.fromPlayerLevel(playerLevel);
    }
}
