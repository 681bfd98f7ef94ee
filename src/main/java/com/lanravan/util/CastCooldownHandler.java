/*
 * Intercepts the two cooldown mob effects as they are added to an entity and decides how long they
 * last. A pending cooldown read through CooldownResolver takes precedence over the incoming
 * duration. A pending domain-cast flag can cancel the effect, and restartManagedCooldown adjusts
 * the final length. The method returns null to let the original effect through unchanged, or false
 * to reject it. Otherwise it re-adds a rebuilt effect and returns that result, with
 * CastCooldownContext marking the re-entry.
 */
package com.lanravan.util;

import com.lanravan.CooldownResolver;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CastCooldownHandler {

    /**
     * Once a pending value is used, -1 is written here, and any negative pending value falls back
     * to the effect's own duration.
     */
    private static final String PENDING_COOLDOWN = "jjr_pending_cooldown_ticks";
    private static final String DOMAIN_CAST_COOLDOWN_PENDING = "jjr_domain_cast_cooldown_pending";

    private CastCooldownHandler() {}

    public static Boolean handle(LivingEntity living, MobEffectInstance effect, Entity source) {
        if (living == null || effect == null) return null;

        MobEffect mobEffect = effect.m_19544_();
        MobEffect normal = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
        MobEffect combat = JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();
        if (mobEffect != normal && mobEffect != combat) return null;
        // Slot kind 2 is the combat cooldown and 1 is the normal one; the number is passed to
        // every CooldownResolver slot call below.
        int effectKind = mobEffect == combat ? 2 : 1;

        int pendingCooldown = CooldownResolver.getPendingCooldown(living);
        // A pending domain cast with a zero pending cooldown cancels the effect outright. The flag
        // is removed, the pending value is reset to -1, COOLDOWN_TICKS is zeroed and the managed
        // slot is cleared.
        if (pendingCooldown == 0 && living.getPersistentData().m_128471_(DOMAIN_CAST_COOLDOWN_PENDING)) {
            living.getPersistentData().m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
            living.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
            living.getPersistentData().m_128347_("COOLDOWN_TICKS", 0);
            CooldownResolver.clearManagedCooldownSlot(living, effectKind, effect.m_19564_());
            return false;
        }
        // A pending value of 40 makes this a fresh cast lasting 40 ticks and resets the value so
        // it is used only once. A pending value of -1 keeps the incoming duration.
        boolean freshCast = pendingCooldown >= 0;
        int configuredCooldown = freshCast ? pendingCooldown : effect.m_19557_();
        if (freshCast) {
            living.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
        }

        if (configuredCooldown <= 0) {
            CooldownResolver.clearManagedCooldownSlot(living, effectKind, effect.m_19564_());
            return false;
        }

        // The adjusted length is also stored as COOLDOWN_TICKS, and a result of 0 or less clears
        // the slot and rejects the effect.
        configuredCooldown = CooldownResolver.restartManagedCooldown(
                living,
                effectKind,
                configuredCooldown,
                effect.m_19564_());
        living.getPersistentData().m_128347_("COOLDOWN_TICKS", configuredCooldown);

        if (configuredCooldown <= 0) {
            CooldownResolver.clearManagedCooldownSlot(living, effectKind, effect.m_19564_());
            return false;
        }
        // 时长未变化时按原效果照常施加；否则以调整后的时长重新施加。
        if (configuredCooldown == effect.m_19557_()) {
            return null;
        }
        // The flag lets code reached by the nested add check isApplying, and finally lowers it
        // even if the add throws.
        CastCooldownContext.setApplying(true);
        try {
            // The rebuilt instance keeps the incoming amplifier and its three boolean flags, so
            // only the duration changes.
            return living.m_147207_(new MobEffectInstance(
                    mobEffect,
                    configuredCooldown,
                    effect.m_19564_(),
                    effect.m_19571_(),
                    effect.m_19572_(),
                    effect.m_19575_()), source);
        } finally {
            CastCooldownContext.setApplying(false);
        }
    }
}
