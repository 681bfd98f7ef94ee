/*
 * Applies per-technique stat adjustments to server-side players. On each end-phase player tick it
 * resolves the primary technique and picks a per-player CTData override or else the configured
 * entry. It then either strips every modifier it owns, or applies speed, a cursed-energy cap and
 * regen, damage, and leveling health/armor/toughness. Speed and the CE max are checked every tick,
 * while regen, damage, leveling attributes and the amber drain run only on ticks where the counter
 * is a multiple of TICK_INTERVAL. onLivingHurt scales incoming damage by a resolved defense value
 * under similar skip rules, and managesCe reports whether the tick handler would be managing CE.
 */
package com.lanravan;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.data.SorcererRankResolver;
import com.lanravan.util.LevelingStatResolver;
import com.lanravan.util.PlayerTechniqueState;

import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The instance methods are event listeners and only run once an instance is registered on the
 * event bus; the static helpers are also called from outside, such as refreshLevelingAttributes
 * from PlayerVitalsSanitizer.
 */
public class PlayerStatsHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * statsTick compares the player's f_19797_ counter against this, so 40 % 20 == 0 is a stats
     * tick while 41 % 20 == 1 is not.
     */
    private static final int TICK_INTERVAL = 20; // Check every 20 ticks (1 second)

    /**
     * Fixed identifiers let a later pass find, compare and remove the modifier it added earlier
     * instead of stacking another one beside it.
     */
    private static final UUID SPEED_MODIFIER_UUID = UUID.fromString("c5e72a94-6b3f-4d2e-a7b1-3f8e9d2c1a05");
    private static final UUID DAMAGE_MODIFIER_UUID = UUID.fromString("d6f83b05-7c40-5e3f-b8c2-4a9f0e3d2b16");

    // Leveling additive attribute modifiers
    private static final UUID HEALTH_MODIFIER_UUID    = UUID.fromString("e7094c16-8d51-6f40-c9d3-5b0a1f4e3c27");
    private static final UUID ARMOR_MODIFIER_UUID     = UUID.fromString("f81a5d27-9e62-7051-dae4-6c1b2f5f4d38");
    private static final UUID TOUGHNESS_MODIFIER_UUID = UUID.fromString("a92b6e38-af73-8162-ebf5-7d2c3f6f5e49");

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per player tick rather than once
        // per phase.
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        // Returns when m_5776_ on the player's level is true or the player is not a ServerPlayer,
        // so every capability write and sync below targets a ServerPlayer.
        if (player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // Only recalculate heavy config lookups every TICK_INTERVAL ticks
        boolean statsTick = serverPlayer.f_19797_ % TICK_INTERVAL == 0;

        // With ifPresent, a player lacking the capability gets nothing at all, not even modifier
        // removal.
        serverPlayer.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(cap -> {
            JujutsucraftModVariables.PlayerVariables vars = cap;
            int techniqueNum = primaryTechnique(serverPlayer, vars);

            // Technique 0 and technique 18 both strip all modifiers and skip CE work; the same two
            // numbers are excluded in onLivingHurt, refreshLevelingAttributes and managesCe.
            if (techniqueNum == 0) {
                removeModifiers(serverPlayer);
                return;
            }

            if (techniqueNum == 18) {
                removeModifiers(serverPlayer);
                return;
            }

            // Skip all stat modifications for ALM-managed techniques
            if (JujutsuAlmCompat.isAlmManagedTechnique(techniqueNum)) {
                removeModifiers(serverPlayer);
                return;
            }

            // A per-player override for this technique number takes priority over the shared
            // config entry.
            CTData override = PlayerCTOverrideManager.getOverrideForTechnique(serverPlayer.m_20148_(), techniqueNum);
            CTData ct = override != null ? override : CTConfigManager.getCtByTechniqueNumber(techniqueNum);

            // A missing or disabled entry falls through to the else branch, which strips all
            // modifiers.
            if (ct != null && ct.isEnabled()) {
                boolean changed = false;

                // Maki Zenin without former CE: zero CE (if CE control is on) and drop all modifiers
                if ("Maki Zenin".equals(ct.getName()) && vars.PlayerCursePowerFormer == 0) {
                    if (OverallConfigManager.getConfig().isCeControlEnabled()) {
                        if (vars.PlayerCursePowerMAX != 0.0D || vars.PlayerCursePower != 0.0D) {
                            vars.PlayerCursePowerMAX = 0;
                            vars.PlayerCursePower = 0;
                            changed = true;
                        }
                    }
                    removeModifiers(serverPlayer);
                    if (changed) vars.syncPlayerVariables(serverPlayer);
                    return;
                }

                // The rank is resolved from advancements on every tick because speed is applied on
                // every tick, not just on stats ticks.
                SorcererRank playerRank = getRankFromAdvancements(serverPlayer);
                boolean leveling = LevelingStatResolver.isActive();
                java.util.UUID playerId = serverPlayer.m_20148_();

                // Speed: apply on every tick for responsiveness
                applySpeedMultiplier(serverPlayer, leveling
                        ? LevelingStatResolver.speed(playerId) : CTResolver.resolveSpeed(ct, playerRank));

                // CE Management (only if enabled)
                if (OverallConfigManager.getConfig().isCeControlEnabled()) {
                    // Example: a resolved max of 500 plus 3 fingers at 50 CE per finger gives a
                    // configured max of 650.
                    double configuredMax = leveling
                            ? LevelingStatResolver.ceMax(playerId) : CTResolver.resolveCeMax(ct, playerRank);

                    // Fingers stat: each consumed Sukuna finger adds flat CE to max
                    int fingers = PlayerCTOverrideManager.getFingers(playerId);
                    if (fingers > 0) {
                        configuredMax += fingers * MiscConfigManager.getConfig().getSukunaFingerCePerFinger();
                    }

                    // NaN, infinite or negative results leave both CE values untouched rather than
                    // being written into vars.
                    if (Double.isFinite(configuredMax) && configuredMax >= 0) {
                        boolean ceChanged = false;

                        // Always ensure max is correct
                        if (vars.PlayerCursePowerMAX != configuredMax) {
                            vars.PlayerCursePowerMAX = configuredMax;
                            ceChanged = true;
                        }
                        // Always cap current CE to max
                        if (vars.PlayerCursePower > vars.PlayerCursePowerMAX) {
                            vars.PlayerCursePower = vars.PlayerCursePowerMAX;
                            ceChanged = true;
                        }

                        // On a stats tick the sync is deferred to the single sync at the end of
                        // the method; on other ticks it is sent now, because the method returns
                        // before reaching that final sync.
                        if (ceChanged) {
                            if (statsTick) {
                                changed = true;
                            } else {
                                vars.syncPlayerVariables(serverPlayer);
                            }
                        }
                    }
                }

                // Everything below only runs on stats ticks (every 20 ticks)
                if (!statsTick) return;

                // CE Regen (only if CE control enabled)
                if (OverallConfigManager.getConfig().isCeControlEnabled()) {
                    double regen = leveling
                            ? LevelingStatResolver.ceRegen(playerId) : CTResolver.resolveCeRegen(ct, playerRank);
                    // Regen is applied once per stats tick and clamped to the max: CE 95, max 100
                    // and regen 10 gives 100.
                    if (regen > 0 && vars.PlayerCursePower < vars.PlayerCursePowerMAX) {
                        vars.PlayerCursePower = Math.min(vars.PlayerCursePower + regen, vars.PlayerCursePowerMAX);
                        changed = true;
                    }
                }

                // Damage
                applyDamageMultiplier(serverPlayer, leveling
                        ? LevelingStatResolver.strength(playerId) : CTResolver.resolveDamage(ct, playerRank));

                // Adds leveling health, armor and toughness when leveling is active, otherwise
                // removes them.
                applyLevelingAttributes(serverPlayer, leveling, playerId);

                // Mythical Beast Amber: drain CE while the effect is active, remove it when CE runs out
                if (techniqueNum == 7) {
                    // Any exception from the effect lookup or removal is swallowed, which skips
                    // the drain for this pass.
                    try {
                        MobEffect mbaEffect = JujutsucraftModMobEffects.MYTHICAL_BEAST_AMBER_EFFECT.get();
                        if (serverPlayer.m_21023_(mbaEffect)) {
                            // At 15 per stats tick, 40 CE drops to 25, then 10, then max(0, -5) =
                            // 0, and the effect is removed on that third pass.
                            double drain = 15.0;
                            vars.PlayerCursePower = Math.max(0, vars.PlayerCursePower - drain);
                            changed = true;
                            if (vars.PlayerCursePower <= 0) {
                                serverPlayer.m_21195_(mbaEffect);
                            }
                        }
                    } catch (Exception ignored) {}
                }

                // One sync covers every CE change made on a stats tick, including ones deferred
                // from the max and cap checks.
                if (changed) {
                    vars.syncPlayerVariables(serverPlayer);
                }
            } else {
                // Also reached when no CTData exists for the technique.
                removeModifiers(serverPlayer);
            }
        });
    }

    @SubscribeEvent
    public void onLivingHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        // Only ServerPlayer targets are adjusted; any exception is logged at debug level and the
        // damage amount is left as it was.
        if (!(event.getEntity() instanceof ServerPlayer target)) return;

        try {
            JujutsucraftModVariables.PlayerVariables vars = target.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (vars == null) return;

            int techniqueNum = primaryTechnique(target, vars);
            if (techniqueNum == 0) return;

            if (techniqueNum == 18) return;

            // Skip ALM-managed techniques entirely
            if (JujutsuAlmCompat.isAlmManagedTechnique(techniqueNum)) return;

            // Look up CT (player override takes priority), then apply defense reduction if configured
            CTData override = PlayerCTOverrideManager.getOverrideForTechnique(target.m_20148_(), techniqueNum);
            CTData ct = override != null ? override : CTConfigManager.getCtByTechniqueNumber(techniqueNum);
            if (ct == null || !ct.isEnabled()) return;

            // With the Leveling system active, players have no Defense stat — take full damage
            if (LevelingStatResolver.isActive()) return;

            SorcererRank playerRank = getRankFromAdvancements(target);
            double defense = CTResolver.resolveDefense(ct, playerRank);

            // Both branches divide by defense: 2.0 turns 10 damage into 5, and 0.5 turns 10 into
            // 20; exactly 1.0, zero or negative values leave the amount unchanged.
            if (defense > 1.0) {
                // Defense > 1.0: reduce damage (more tanky)
                float originalDamage = event.getAmount();
                float reducedDamage = originalDamage / (float) defense;
                event.setAmount(reducedDamage);
            } else if (defense > 0.0 && defense < 1.0) {
                // Defense < 1.0: increase damage (extremely fragile)
                float originalDamage = event.getAmount();
                float increasedDamage = originalDamage / (float) defense;
                event.setAmount(increasedDamage);
            }
        } catch (Exception e) {
            LOGGER.debug("[LanraVan] Error applying defense", e);
        }
    }

    /**
     * The multiplier becomes a MULTIPLY_BASE modifier of multiplier - 1, so 1.3 adds 30% of base
     * speed; when m_20142_ is false the modifier is removed instead.
     */
    private void applySpeedMultiplier(ServerPlayer player, double multiplier) {
        try {
            AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
            if (speedAttr == null) return;

            // Only apply/modify speed while sprinting
            if (!player.m_20142_()) {
                speedAttr.m_22120_(SPEED_MODIFIER_UUID);
                return;
            }

            double amount = multiplier - 1.0;
            var existing = speedAttr.m_22111_(SPEED_MODIFIER_UUID);
            if (existing != null) {
                // A modifier already within 0.001 of the target is kept, which avoids a remove and
                // re-add on every tick; otherwise it is replaced.
                if (Math.abs(existing.m_22218_() - amount) < 0.001) return;
                speedAttr.m_22120_(SPEED_MODIFIER_UUID);
            }
            // A multiplier of about 1.0 leaves no modifier at all rather than a zero-valued one.
            if (Math.abs(amount) > 0.001) {
                speedAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        SPEED_MODIFIER_UUID, "LanraVan Speed", amount,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Uses the same keep, replace or drop scheme as the speed helper, but with no sprint
     * condition; it is called only on stats ticks.
     */
    private void applyDamageMultiplier(ServerPlayer player, double multiplier) {
        try {
            AttributeInstance dmgAttr = player.m_21051_(Attributes.f_22281_);
            if (dmgAttr == null) return;

            double amount = multiplier - 1.0;
            var existing = dmgAttr.m_22111_(DAMAGE_MODIFIER_UUID);
            if (existing != null) {
                if (Math.abs(existing.m_22218_() - amount) < 0.001) return;
                dmgAttr.m_22120_(DAMAGE_MODIFIER_UUID);
            }
            if (Math.abs(amount) > 0.001) {
                dmgAttr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        DAMAGE_MODIFIER_UUID, "LanraVan Damage", amount,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_BASE));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Immediately applies or removes the Health/Armor/Toughness attribute modifiers
     * from LevelingStatResolver for the player's current technique.
     */
    public static void refreshLevelingAttributes(ServerPlayer player) {
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;

        int techniqueNum = primaryTechnique(player, vars);
        // Repeats the tick handler's skip rules, including the Maki case, so callers outside the
        // tick get the same outcome; unlike the tick, it touches only the three leveling
        // attributes, not speed or damage.
        if (techniqueNum == 0 || techniqueNum == 18 || JujutsuAlmCompat.isAlmManagedTechnique(techniqueNum)) {
            removeLevelingAttributes(player);
            return;
        }

        CTData override = PlayerCTOverrideManager.getOverrideForTechnique(player.m_20148_(), techniqueNum);
        CTData ct = override != null ? override : CTConfigManager.getCtByTechniqueNumber(techniqueNum);
        if (ct == null || !ct.isEnabled()
                || ("Maki Zenin".equals(ct.getName()) && vars.PlayerCursePowerFormer == 0)) {
            removeLevelingAttributes(player);
            return;
        }

        applyLevelingAttributes(player, LevelingStatResolver.isActive(), player.m_20148_());
    }

    /**
     * When leveling is inactive, any leftover leveling modifiers are removed so switching modes
     * clears them.
     */
    private static void applyLevelingAttributes(ServerPlayer player, boolean leveling, java.util.UUID playerId) {
        if (leveling) {
            applyAdditiveModifier(player, Attributes.f_22276_, HEALTH_MODIFIER_UUID,    "LanraVan Health",
                    LevelingStatResolver.healthBonus(playerId));
            applyAdditiveModifier(player, Attributes.f_22284_, ARMOR_MODIFIER_UUID,     "LanraVan Armor",
                    LevelingStatResolver.armorBonus(playerId));
            applyAdditiveModifier(player, Attributes.f_22285_, TOUGHNESS_MODIFIER_UUID, "LanraVan Toughness",
                    LevelingStatResolver.toughnessBonus(playerId));
        } else {
            removeLevelingAttributes(player);
        }
    }

    /**
     * Adds the raw bonus as an ADDITION modifier, so a health bonus of 4.0 adds 4 to the
     * attribute; it keeps an existing modifier within 0.001 and drops near-zero amounts, like the
     * multiplier helpers.
     */
    private static void applyAdditiveModifier(ServerPlayer player,
            net.minecraft.world.entity.ai.attributes.Attribute attribute,
            UUID uuid, String name, double amount) {
        try {
            AttributeInstance attr = player.m_21051_(attribute);
            if (attr == null) return;
            var existing = attr.m_22111_(uuid);
            if (existing != null) {
                if (Math.abs(existing.m_22218_() - amount) < 0.001) return;
                attr.m_22120_(uuid);
            }
            if (Math.abs(amount) > 0.001) {
                attr.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        uuid, name, amount,
                        net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Each attribute is null-checked separately, so a missing instance does not stop the others
     * from being cleared.
     */
    private static void removeLevelingAttributes(ServerPlayer player) {
        try {
            AttributeInstance healthAttr = player.m_21051_(Attributes.f_22276_);
            if (healthAttr != null) healthAttr.m_22120_(HEALTH_MODIFIER_UUID);

            AttributeInstance armorAttr = player.m_21051_(Attributes.f_22284_);
            if (armorAttr != null) armorAttr.m_22120_(ARMOR_MODIFIER_UUID);

            AttributeInstance toughAttr = player.m_21051_(Attributes.f_22285_);
            if (toughAttr != null) toughAttr.m_22120_(TOUGHNESS_MODIFIER_UUID);
        } catch (Exception ignored) {}
    }

    /**
     * Clears speed and damage and then the three leveling modifiers, which is every modifier this
     * class adds.
     */
    private void removeModifiers(ServerPlayer player) {
        try {
            AttributeInstance speedAttr = player.m_21051_(Attributes.f_22279_);
            if (speedAttr != null) {
                speedAttr.m_22120_(SPEED_MODIFIER_UUID);
            }
            AttributeInstance dmgAttr = player.m_21051_(Attributes.f_22281_);
            if (dmgAttr != null) {
                dmgAttr.m_22120_(DAMAGE_MODIFIER_UUID);
            }
            removeLevelingAttributes(player);
        } catch (Exception ignored) {}
    }

    /**
     * Combines both technique slots with the foreign-swap values stored in the player's persistent
     * NBT and returns PlayerTechniqueState's primary; every handler here uses this rather than
     * reading PlayerCurseTechnique directly.
     */
    private static int primaryTechnique(ServerPlayer player, JujutsucraftModVariables.PlayerVariables vars) {
        CompoundTag data = player.getPersistentData();
        return PlayerTechniqueState.resolve(
                vars.PlayerCurseTechnique,
                vars.PlayerCurseTechnique2,
                data.m_128471_("jjr_foreign_swap"),
                data.m_128451_("jjr_foreign_orig_slot"),
                data.m_128459_("jjr_foreign_orig_t")
        ).primary();
    }

    /** True only while this mod actually manages this player's CE.
     *  Must mirror this class's onPlayerTick guards. */
    public static boolean managesCe(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return false;
        if (!OverallConfigManager.getConfig().isCeControlEnabled()) return false;
        JujutsucraftModVariables.PlayerVariables vars = player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return false;
        int techniqueNum = primaryTechnique(player, vars);
        if (techniqueNum == 0 || techniqueNum == 18 || JujutsuAlmCompat.isAlmManagedTechnique(techniqueNum)) return false;
        // Looks up the entry through CTResolver.getCtForPlayer, not the override-then-config
        // lookup used by the other methods.
        CTData ct = CTResolver.getCtForPlayer(player, techniqueNum);
        if (ct == null || !ct.isEnabled()) return false;
        if (LevelingStatResolver.isActive()) return true; // leveling mode always manages CE
        // classic mode: only techniques with a positive CE regen
        SorcererRank playerRank = getRankFromAdvancements(player);
        return CTResolver.resolveCeRegen(ct, playerRank) > 0;
    }

    /**
     * Gives SorcererRankResolver a predicate plus PlayerLevel (1.0 without the capability); on any
     * exception it falls back to SorcererRank.fromPlayerLevel, and if that also throws, to
     * GRADE_4.
     */
    public static SorcererRank getRankFromAdvancements(ServerPlayer player) {
        try {
            ServerAdvancementManager advManager = player.f_8924_.m_129889_();
            PlayerAdvancements playerAdv = player.m_8960_();

            double playerLevel = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(cap -> cap.PlayerLevel).orElse(1.0);

            return SorcererRankResolver.resolve(rank -> {
                for (String advId : rank.getAdvancementIds()) {
                    // An id with no registered advancement yields null and is skipped, while an id
                    // that ResourceLocation rejects throws and sends the whole lookup to the
                    // fallback.
                    Advancement advancement = advManager.m_136041_(new ResourceLocation(advId));
                    if (advancement != null && playerAdv.m_135996_(advancement).m_8193_()) return true;
                }
                return false;
            }, playerLevel);
        } catch (Exception e) {
            try {
                double playerLevel = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .map(cap -> cap.PlayerLevel).orElse(1.0);
                return SorcererRank.fromPlayerLevel(playerLevel);
            } catch (Exception e2) {
                return SorcererRank.GRADE_4;
            }
        }
    }
}
