/*
 * Removes ability cooldown effects applied while the player's jjr_ctool_firing flag is set, and
 * resets per-player skill bookkeeping once no technique or cooldown is running. onEffectAdded
 * cannot strip the effect itself, so it sets a suppress flag per cooldown kind and resets pending
 * and managed cooldown state. onPlayerTick then removes that effect and clears the flag at the end
 * of the next tick. The tick also expires managed cooldowns through CooldownResolver and clears
 * the clash and skill keys when the matching effects are gone. All shared state lives in the
 * player's persistent data.
 */
package com.lanravan;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CooldownHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static final String PENDING_COOLDOWN = "jjr_pending_cooldown_ticks";
    private static final String DOMAIN_CLASH_ABILITY_ACTIVE = "jjr_domain_clash_ability_active";
    private static final String SUPPRESS_COOLDOWN = "jjr_suppress_cooldown";
    private static final String SUPPRESS_COOLDOWN_COMBAT = "jjr_suppress_cooldown_combat";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        Level level = sp.m_9236_();
        if (level.m_5776_()) return;

        // Any exception in the tick work is swallowed, so a failing lookup skips the rest of this
        // player's tick without breaking the event.
        try {

            // Expired managed cooldowns are cleared before the effect checks below read the
            // player's state.
            CooldownResolver.clearExpiredManagedCooldowns(sp);

            MobEffect ct = JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
            MobEffect domEffect = JujutsucraftModMobEffects.DOMAIN_EXPANSION.get();
            MobEffect cooldown = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
            MobEffect cooldownCombat = JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get();

            // Cooldowns marked while the cursed tool was firing are removed once they are stored.
            if (sp.getPersistentData().m_128471_(SUPPRESS_COOLDOWN)) {
                sp.getPersistentData().m_128473_(SUPPRESS_COOLDOWN);
                sp.m_21195_(cooldown);
            }
            if (sp.getPersistentData().m_128471_(SUPPRESS_COOLDOWN_COMBAT)) {
                sp.getPersistentData().m_128473_(SUPPRESS_COOLDOWN_COMBAT);
                sp.m_21195_(cooldownCombat);
            }

            boolean hasCT = sp.m_21023_(ct);
            boolean hasDomain = sp.m_21023_(domEffect);
            boolean hasCooldown = sp.m_21023_(cooldown) || sp.m_21023_(cooldownCombat);

            // The clash flag needs both CURSED_TECHNIQUE and DOMAIN_EXPANSION, so losing either
            // clears it.
            if (!hasCT || !hasDomain) {
                sp.getPersistentData().m_128473_(DOMAIN_CLASH_ABILITY_ACTIVE);
            }

            // Skill bookkeeping resets only when fully idle: no technique, no cooldown of either
            // kind, and a "skill" value of exactly 0.
            if (!hasCT && !hasCooldown && sp.getPersistentData().m_128459_("skill") == 0) {
                sp.getPersistentData().m_128405_("jjr_active_skill", 0);
                sp.getPersistentData().m_128379_("jjr_shift_used", false);
            }

            // With nothing running, PENDING_COOLDOWN becomes -1 and COOLDOWN_TICKS 0, the same
            // reset values onEffectAdded writes.
            if (!hasCT && !hasCooldown) {
                sp.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);

                sp.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                CooldownResolver.clearManagedCooldown(sp);
            }
        } catch (Exception e) {}
    }

    @SubscribeEvent
    public void onEffectAdded(MobEffectEvent.Added event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        if (level.m_5776_()) return;

        if (!(entity instanceof ServerPlayer sp)) return;

        MobEffectInstance instance = event.getEffectInstance();
        if (instance == null) return;

        MobEffect effect = instance.m_19544_();
        // A lookup failure ends the handler early and leaves the effect alone.
        try {
            if (effect != JujutsucraftModMobEffects.COOLDOWN_TIME.get()
                    && effect != JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Only cooldowns added while "jjr_ctool_firing" is set are removed; all others stay, also
        // when one of them replaces a cooldown still waiting for removal.
        String suppressKey = effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()
                ? SUPPRESS_COOLDOWN_COMBAT : SUPPRESS_COOLDOWN;
        if (!sp.getPersistentData().m_128471_("jjr_ctool_firing")) {
            sp.getPersistentData().m_128473_(suppressKey);
            return;
        }

        // The effect is stored only after this event returns, so it is removed on the next player tick.
        sp.getPersistentData().m_128379_(suppressKey, true);
        // Pending and stored cooldown ticks are reset now, so nothing waits on the cooldown that
        // the next tick removes.
        sp.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);

        sp.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
        // The number passed to clearManagedCooldown depends on the kind: 2 for the combat
        // cooldown, 1 for the normal one.
        if (effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) {
            CooldownResolver.clearManagedCooldown(sp, 2);
        } else {
            CooldownResolver.clearManagedCooldown(sp, 1);
        }

        LOGGER.debug("[LanraVan] Suppressed ability cooldown from cursed tool usage");
    }
}
