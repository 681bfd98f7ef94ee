/*
 * Applies on-hit effects chosen by a string stored under PassiveAbility in the tag of the
 * attacking player's main-hand item. Two handlers read the same tag. The highest-priority attack
 * handler deals only with REMOVE_INFINITY, so the target's Infinity is gone before the hit
 * resolves. The hurt handler applies the other named passives once damage is dealt. Attacks whose
 * causing entity is not a player, empty hands and items without the key are ignored.
 */
package com.lanravan;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class CursedToolPassiveHandler {

    /**
     * HIGHEST priority — runs before other attack handlers.
     * Used for passives that must act before the hit is processed (e.g.
     * REMOVE_INFINITY strips the Infinity effect from the target first).
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttackHighest(LivingAttackEvent event) {
        if (event.getSource() == null)
            return;
        // The causing entity is tested rather than the direct one, so a projectile fired by a
        // player still counts and uses whatever the player holds in the main hand at that moment.
        if (!(event.getSource().m_7639_() instanceof Player attacker))
            return;

        LivingEntity target = event.getEntity();
        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_())
            return;

        CompoundTag tag = weapon.m_41783_();
        if (tag == null || !tag.m_128441_("PassiveAbility"))
            return;

        // Any value other than REMOVE_INFINITY leaves this handler with nothing to do.
        String passive = tag.m_128461_("PassiveAbility");

        if ("REMOVE_INFINITY".equals(passive)) {
            // Any exception from fetching the registered effects or applying them is swallowed, so
            // a failure here never stops the attack event.
            try {
                MobEffect infEffect = JujutsucraftModMobEffects.INFINITY_EFFECT.get();
                // Only a target that currently has Infinity is touched; any other target takes the
                // hit with no added effect.
                if (target.m_21023_(infEffect)) {
                    // Neutralization for 2 seconds
                    MobEffect neutEffect = JujutsucraftModMobEffects.NEUTRALIZATION.get();
                    // Durations are in ticks at 20 per second, so 40 gives 2 seconds and the 60
                    // below gives 3. Amplifier 0 is level I, and the false visibility flag hides
                    // this effect's particles while the cancel effect below stays visible.
                    target.m_7292_(new MobEffectInstance(neutEffect, 40, 0, false, false));
                    // Strip Infinity
                    target.m_21195_(infEffect);
                    // Apply Cancel Cursed Technique (3 seconds)
                    MobEffect cancelEffect = JujutsucraftModMobEffects.CANCEL_CURSED_TECHNIQUE.get();
                    target.m_7292_(new MobEffectInstance(cancelEffect, 60, 0, false, true));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * NORMAL priority — applies non-cancelling passive effects on hit.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player attacker))
            return;

        LivingEntity target = event.getEntity();
        ItemStack weapon = attacker.m_21205_();
        if (weapon.m_41619_())
            return;

        CompoundTag tag = weapon.m_41783_();
        if (tag == null || !tag.m_128441_("PassiveAbility"))
            return;

        String passive = tag.m_128461_("PassiveAbility");
        // An empty passive name is skipped before the switch; names with no matching case also
        // fall through without effect.
        if (passive.isEmpty())
            return;

        switch (passive) {
            case "UNSTABLE" -> {
                try {
                    MobEffect effect = JujutsucraftModMobEffects.UNSTABLE.get();
                    // 200 ticks gives 10 seconds at level I; the try blocks guard only the mod's
                    // own effects, while the vanilla cases below add effects directly.
                    target.m_7292_(new MobEffectInstance(effect, 200, 0, false, true));
                } catch (Exception ignored) {
                }
            }

            case "CANCEL_CURSED_TECHNIQUE" -> {
                try {
                    MobEffect effect = JujutsucraftModMobEffects.CANCEL_CURSED_TECHNIQUE.get();
                    target.m_7292_(new MobEffectInstance(effect, 60, 0, false, true));
                } catch (Exception ignored) {
                }
            }

            // REMOVE_INFINITY is handled in onLivingAttackHighest

            case "POISON_ON_HIT" -> {
                // Amplifier 1 means level II for 100 ticks, which is 5 seconds; slowness below
                // uses the same numbers, while wither uses level I.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 1, false, true));
            }

            case "SLOW_ON_HIT" -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true));
            }

            case "WITHER_ON_HIT" -> {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 0, false, true));
            }

            case "FIRE_ON_HIT" -> {
                // Sets the target burning for 5 seconds instead of adding a potion effect.
                target.m_20254_(5);
            }

            // Matched only so that nothing happens here; no damage reduction is computed in this
            // class.
            case "DAMAGE_REDUCTION" -> {
                // No on-hit effect
            }
        }
    }
}
