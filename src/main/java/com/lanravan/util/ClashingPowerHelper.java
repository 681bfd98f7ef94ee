/*
 * Answers effect lookups used in clashes by replacing the f_19600_ effect with one built from a
 * clashing power. CTResolver supplies a base power, where a negative value means none. For domain
 * clashes, JjcLibaryCompat can also supply an addon power. Any other effect, or f_19600_ with no
 * power available, falls through to the entity's own effect.
 */
package com.lanravan.util;

import com.lanravan.compat.JjcLibaryCompat;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class ClashingPowerHelper {

    private ClashingPowerHelper() {}

    public static MobEffectInstance clashEffect(LivingEntity self, MobEffect effect) {
        if (effect == MobEffects.f_19600_) {
            double basePower = CTResolver.getClashingPowerForEntity(self);
            
            if (basePower >= 0) {
                // The amplifier is the power minus 10, clamped at 0 and rounded. For example, a
                // base of 14.6 gives round(4.6) = 5, and a base of 8 gives 0.
                return strengthEffect(basePower - 10);
            }
        }
        
        return self.m_21124_(effect);
    }

    public static boolean domainClashHasEffect(LivingEntity self, MobEffect effect) {
        if (effect == MobEffects.f_19600_) {
            double basePower = CTResolver.getClashingPowerForEntity(self);
            // Reports the effect as present when either power source exists, even if the entity
            // does not actually have it.
            if (basePower >= 0 || JjcLibaryCompat.clashPower(self) > 0) {
                return true;
            }
        }
        
        return self.m_21023_(effect);
    }

    public static MobEffectInstance domainClashEffect(LivingEntity self, MobEffect effect) {
        if (effect == MobEffects.f_19600_) {
            double basePower = CTResolver.getClashingPowerForEntity(self);
            int addonPower = JjcLibaryCompat.clashPower(self);
            // The addon power wins only when it exceeds the base and the entity uses the default
            // clashing power. With no base (a negative value), any positive addon passes the first
            // test.
            if (addonPower > basePower && CTResolver.usesDefaultClashingPower(self)) {
                return addonMinimum(self, addonPower);
            }
            if (basePower >= 0) {
                return strengthEffect(basePower - 10);
            }
        }
        
        return self.m_21124_(effect);
    }

    private static MobEffectInstance addonMinimum(LivingEntity self, int power) {
        double max = Math.max(self.m_21233_(), 1F);
        // Health is the remaining fraction: max health minus twice totalDamage, floored at 0 and
        // divided by max, where max is at least 1.
        double health = Math.max(max - Math.max(self.getPersistentData().m_128459_("totalDamage"), 0D) * 2D, 0D) / max;
        MobEffectInstance domain = self.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        // The time factor is 0.5 plus min(domain duration, 1200)/2400, so it ranges from 0.5 to 1,
        // and no domain gives 0.5.
        double time = Math.min(Math.min(domain == null ? 0 : domain.m_19557_(), 1200) / 2400D + 0.5, 1D);
        // For power 30 with health 1 and time 0.75: 30/0.75 = 40, ceil gives 40, and minus 10
        // gives level 30. The divisor is floored at 0.1, so zero health gives power × 10.
        int level = Math.max(0, (int)Math.ceil(power / Math.max(health * time, 0.1D)) - 10);
        MobEffectInstance own = self.m_21124_(MobEffects.f_19600_);
        // Keeps the entity's own instance when its amplifier already reaches the level; otherwise
        // it builds a 20-tick instance at that level.
        return own != null && own.m_19564_() >= level ? own : new MobEffectInstance(MobEffects.f_19600_, 20, level);
    }

    private static MobEffectInstance strengthEffect(double amplifier) {
        int value = (int)Math.round(java.lang.Math.max(0.0, amplifier));
        // Lasts one tick, with both boolean flags false.
        return new MobEffectInstance(MobEffects.f_19600_, 1, value, false, false);
    }
}
