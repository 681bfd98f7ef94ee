/*
 * Turns ability records into label strings: null gives a dashed placeholder, normal mode uses the
 * display name, and shift mode picks a label by a fixed precedence, while base attacks map an
 * index to a fixed label.
 */
package com.lanravan.util;

import com.lanravan.data.AbilityData;

import net.minecraft.network.chat.Component;

public final class AbilityDisplayName {
    private AbilityDisplayName() {}

    public static String normal(AbilityData ability) {
        return ability == null ? "-----" : ability.getDisplayName();
    }

    public static String shift(AbilityData ability) {
        if (ability == null) return "-----";

        String translationKey = ability.getShiftName();
        // These three keys are translated first, so for them a custom shift name is ignored.
        if (isJjcRuntimeShiftName(translationKey)) {
            return Component.m_237115_(translationKey).getString();
        }

        String customName = ability.getShiftCustomName();
        if (customName != null && !customName.isEmpty()) {
            return customName;
        }

        // Otherwise a non-empty key is translated; with neither a custom name nor a key, the
        // normal display name is used.
        if (translationKey != null && !translationKey.isEmpty()) {
            return Component.m_237115_(translationKey).getString();
        }

        return ability.getDisplayName();
    }

    public static String resolve(AbilityData ability, boolean shift) {
        return shift ? shift(ability) : normal(ability);
    }

    public static String baseAttack(int selectIndex) {
        return switch (selectIndex) {
            case 0 -> "Attack";
            case 1 -> "Knockback Attack";
            case 2 -> "Barrage Attack";
            // Any index outside 0 to 2, such as -1 or 3, gets the plain label.
            default -> "Attack";
        };
    }

    private static boolean isJjcRuntimeShiftName(String translationKey) {
        return "entity.jujutsucraft.nue_totality".equals(translationKey)
                || "jujutsu.technique.choso3".equals(translationKey)
                || "item.jujutsucraft.mahoraga_wheel_helmet".equals(translationKey);
    }
}
