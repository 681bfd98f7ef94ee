package com.lanravan.util;

import com.lanravan.data.SorcererRank;

import java.util.function.Predicate;

/**
 * Declarative requirement set for a single custom ability.
 *
 * <p>A {@code null} rank or an empty string means "no requirement of this kind".
 */
public record AbilityRequirements(SorcererRank rank, String advancement, String item, String effect) {

    public boolean matches(SorcererRank actualRank,
                           Predicate<String> advancements,
                           Predicate<String> items,
                           Predicate<String> effects) {
        // Ranks compare by declaration order, so SorcererRank constants must run from lowest to
        // highest; a null actual rank fails any rank requirement.
        if (rank != null && (actualRank == null || actualRank.ordinal() < rank.ordinal())) {
            return false;
        }
        // These strings must be non-null; only an empty string means no requirement.
        if (!advancement.isEmpty() && !advancements.test(advancement)) {
            return false;
        }
        if (!item.isEmpty() && !items.test(item)) {
            return false;
        }
        if (!effect.isEmpty() && !effects.test(effect)) {
            return false;
        }
        return true;
    }
}
