/*
 * Adjusts an ability cost for a living entity by running its modifiers in a fixed order. First
 * comes a STAR_RAGE surcharge on physical costs, then the SUKUNA_EFFECT multiplier, then the
 * SIX_EYES reduction. A LOUDSPEAKER that has not been used sets the cost to zero, and
 * FaithCeEfficiencyCompat is applied last. Entities that are not living get the cost back
 * unchanged.
 */
package com.lanravan.util;

import com.lanravan.compat.FaithCeEfficiencyCompat;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CostModifierHelper {

    private CostModifierHelper() {}

    public static double apply(Entity entity, double cost, boolean physical) {
        if (!(entity instanceof LivingEntity living)) return cost;
        MiscConfig config = MiscConfigManager.getConfig();
        double finalCost = cost;

        if (living.m_21023_(JujutsucraftModMobEffects.STAR_RAGE.get()) && physical) {
            // The surcharge is skipped while DOMAIN_EXPANSION is active, unless the entity carries
            // the Failed flag.
            if (!living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
                    || entity.getPersistentData().m_128471_("Failed")) {
                int amp = living.m_21124_(JujutsucraftModMobEffects.STAR_RAGE.get()).m_19564_();
                // With cost 50, amplifier 0 gives 50 + 10 + 9 = 69, and amplifier 2 gives 50 + 10
                // + 27 = 87.
                finalCost = Math.round(finalCost + 10 + 9.0 * (amp + 1));
            }
        }

        if (living.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get())) {
            finalCost = Math.round(finalCost * config.getSukunaFingerCostMultiplier());
        }

        if (living.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get())) {
            int amp = living.m_21124_(JujutsucraftModMobEffects.SIX_EYES.get()).m_19564_();
            // With a base of 0.5 and amplifier 1, the cost is multiplied by 0.25. Each step rounds
            // its result.
            finalCost = Math.round(finalCost * Math.pow(config.getSixEyesCeReductionBase(), amp + 1));
        }

        if (living.m_21205_().m_41720_() == JujutsucraftModItems.LOUDSPEAKER.get()
                && !living.m_21205_().m_41784_().m_128471_("Used")) {
            // Zeroing happens before the Faith compat step, so that step receives 0.
            finalCost = 0;
        }

        finalCost = FaithCeEfficiencyCompat.apply(entity, finalCost);
        return finalCost;
    }
}
