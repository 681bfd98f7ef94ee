/*
 * Holds a fixed table from numeric skill ids to advancement ids in the jujutsucraft namespace,
 * filled only by the static initializer. getRequiredAdvancement returns the domain expansion
 * advancement when s1 is 20, and otherwise looks the id up in the table, giving null for ids with
 * no entry.
 */
package com.lanravan.util;

import java.util.HashMap;
import java.util.Map;

public class JJCAbilityAdvancementMap {

    private static final Map<Integer, String> SKILL_TO_ADVANCEMENT;

    static {
        SKILL_TO_ADVANCEMENT = new HashMap<>();

        put(206, "skill_cursed_technique_lapse_blue");
        put(207, "skill_cursed_technique_reversal_red");
        put(208, "skill_strike_strengthening");
        put(215, "skill_hollow_technique_purple");

        put(105, "skill_dismantle");
        put(106, "skill_cleave");
        put(107, "skill_open");

        // Shikigami
        put(605, "skill_divine_dogs");
        // Ids 605 and 606 both require skill_divine_dogs.
        put(606, "skill_divine_dogs");
        put(608, "skill_nue");
        put(611, "skill_max_elephant");
        put(618, "skill_mahoraga");

        put(405, "skill_disaster_flames");
        put(415, "skill_maximum_meteor");

        put(505, "skill_copy");
        put(515, "skill_rika_control");

        put(809, "skill_death_swarm");
        put(810, "skill_bathynomus_giganteus");

        put(906, "skill_garuda");

        put(1005, "skill_flowing_red_scale");
        put(1006, "skill_convergence");
        put(1007, "skill_piercing_blood");
        put(1008, "skill_supernova");

        put(1115, "skill_bird_strike");

        put(1310, "skill_collapse");

        put(1510, "skill_polymorphic_soul_isomer");
        put(1515, "skill_instant_spirit_bodyof_distorted_killing");

        put(1815, "skill_maximum_uzumaki");

        put(1910, "skill_explodethe_air");

        put(2105, "skill_divergent_fist");

        put(2405, "skill_icefall");
        put(2408, "skill_frost_calm");
    }

    private static void put(int skillId, String advancementName) {
        // Adds the namespace prefix, so put(105, "skill_dismantle") stores
        // "jujutsucraft:skill_dismantle". Putting the same id again would replace the earlier
        // entry.
        SKILL_TO_ADVANCEMENT.put(skillId, "jujutsucraft:" + advancementName);
    }

    public static String getAdvancement(int skillId) {
        return SKILL_TO_ADVANCEMENT.get(skillId);
    }

    public static String getDomainAdvancement() {
        return "jujutsucraft:mastery_domain_expansion";
    }

    public static String getRequiredAdvancement(int skillId, int s1) {
        // Checked before the table, so s1 of 20 wins even for ids with their own entry, such as
        // 206.
        if (s1 == 20) {
            return getDomainAdvancement();
        }
        return getAdvancement(skillId);
    }
}
