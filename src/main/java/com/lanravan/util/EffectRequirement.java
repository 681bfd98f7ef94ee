/*
 * Parses requirement strings written as "effect_id" or "effect_id amplifier" and checks them
 * against a lookup of an entity's active effect amplifiers. Blank input means no requirement, and
 * any parse error counts as a failed match.
 */
package com.lanravan.util;

import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public record EffectRequirement(ResourceLocation id, Integer amplifier) {

    public static EffectRequirement parse(String input) {
        if (input == null || input.isBlank()) return null;
        // Splitting on whitespace turns "minecraft:speed 2" into an id and amplifier 2, while
        // three tokens are rejected.
        String[] parts = input.trim().split("\\s+");
        if (parts.length > 2) {
            throw new IllegalArgumentException("Use effect_id or effect_id amplifier");
        }

        ResourceLocation id = ResourceLocation.m_135820_(parts[0]);
        if (id == null) throw new IllegalArgumentException("Invalid effect ID");

        // A non-numeric amplifier makes Integer.valueOf throw NumberFormatException, which is an
        // IllegalArgumentException, so matches returns false.
        Integer amplifier = parts.length == 2 ? Integer.valueOf(parts[1]) : null;
        if (amplifier != null && amplifier < 0) {
            throw new IllegalArgumentException("Amplifier must be non-negative");
        }
        return new EffectRequirement(id, amplifier);
    }

    public static boolean matches(String input, Function<ResourceLocation, Integer> activeEffects) {
        try {
            EffectRequirement required = parse(input);
            if (required == null) return true;

            Integer actual = activeEffects.apply(required.id());
            // A required amplifier of 1 matches an active amplifier of 2 but not 0. Without a
            // required amplifier, the effect only needs to be present.
            return actual != null && (required.amplifier() == null || actual >= required.amplifier());
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }
}
