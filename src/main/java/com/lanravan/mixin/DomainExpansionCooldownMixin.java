/*
 * Adjusts what happens when a domain expansion expires, keeping its state in the entity's
 * persistent NBT. At the head of the expiry procedure it decides whether UNSTABLE and FATIGUE are
 * skipped for this entity. If this entity's domain was defeated or failed, it also marks nearby
 * domain users as clash winners. Every addEffect call inside the procedure and its three lambdas
 * goes through redirectExpireEffect, which drops or resizes UNSTABLE from a configured cooldown.
 * At the tail, any stored keys are cleared two ticks later through the mod's server work queue.
 */
package com.lanravan.mixin;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionEffectExpiresProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionEffectExpiresProcedure.class, remap = false)
public class DomainExpansionCooldownMixin {

    /**
     * Persistent-data keys this class reads and clears; of these, it only ever sets
     * DOMAIN_SKIP_EXPIRE_EFFECTS and DOMAIN_CLASH_WON.
     */
    private static final String DOMAIN_COOLDOWN_TICKS = "jjr_domain_cooldown_ticks";
    private static final String DOMAIN_COOLDOWN_SKILL_ID = "jjr_domain_cooldown_skill_id";
    private static final String DOMAIN_CAST_COOLDOWN_PENDING = "jjr_domain_cast_cooldown_pending";
    private static final String DOMAIN_CLASH_WON = "jjr_domain_clash_won";
    private static final String DOMAIN_CLASH_ABILITY_ACTIVE = "jjr_domain_clash_ability_active";
    private static final String DOMAIN_EXPLICIT_END = "jjr_domain_explicit_end";
    private static final String DOMAIN_SKIP_EXPIRE_EFFECTS = "jjr_domain_skip_expire_effects";

    @Inject(method = "execute", at = @At("HEAD"))
    private static void prepareDomainCooldown(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Non-Level worlds and non-living entities get neither a skip-flag update nor winner
        // marking.
        if (!(world instanceof Level level) || !(entity instanceof LivingEntity living)) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        boolean explicitEnd = data.m_128471_(DOMAIN_EXPLICIT_END);
        boolean domainDefeated = data.m_128471_("DomainDefeated");
        boolean failed = data.m_128471_("Failed");
        boolean wonClash = data.m_128471_(DOMAIN_CLASH_WON);

        // A clash winner whose domain ends without an explicit end or defeat
        // skips the UNSTABLE and FATIGUE effects applied on expiry.
        if (wonClash
            && !explicitEnd
            && !domainDefeated
            && (failed || isWonDomainAbilityState(living, data))) {
            data.m_128379_(DOMAIN_SKIP_EXPIRE_EFFECTS, true);
        } else {
            // Removing the key whenever the conditions fail keeps a flag left from an earlier
            // expiry from suppressing effects this time.
            data.m_128473_(DOMAIN_SKIP_EXPIRE_EFFECTS);
        }

        // Only a loser, whose domain was defeated or failed, searches for winners around its
        // domain.
        if (!domainDefeated && !failed) {
            return;
        }

        markNearbyWinners(world, level, living);
    }

    @Redirect(
        method = {
            "execute",
            "lambda$execute$0",
            "lambda$execute$1",
            "lambda$execute$2"
        },
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_7292_(Lnet/minecraft/world/effect/MobEffectInstance;)Z",
            remap = false
        )
    )
    private static boolean redirectExpireEffect(LivingEntity living, MobEffectInstance effect) {
        // A null effect is reported as not applied, and nothing else is checked.
        if (effect == null) {
            return false;
        }

        CompoundTag data = living.getPersistentData();
        MobEffect mobEffect = effect.m_19544_();

        // The skip flag filters only UNSTABLE and FATIGUE; every other effect falls through to the
        // later checks.
        if (data.m_128471_(DOMAIN_SKIP_EXPIRE_EFFECTS)
            && (mobEffect == JujutsucraftModMobEffects.UNSTABLE.get()
            || mobEffect == JujutsucraftModMobEffects.FATIGUE.get())) {
            return false;
        }

        if (mobEffect == JujutsucraftModMobEffects.UNSTABLE.get()) {
            int configuredDuration = resolveConfiguredDomainCooldown(living, data);
            // -1 means no cooldown source was found, so the procedure's own UNSTABLE duration is
            // kept.
            if (configuredDuration < 0) {
                return living.m_7292_(effect);
            }
            // A configured cooldown of 0 means no UNSTABLE is applied at all.
            if (configuredDuration <= 0) {
                return false;
            }
            if (configuredDuration == effect.m_19557_()) {
                return living.m_7292_(effect);
            }
            // For example, a configured 600 ticks against an original 1200 builds a new instance
            // lasting 600 ticks. It copies the original's amplifier, ambient, visibility and icon
            // settings.
            return living.m_7292_(new MobEffectInstance(
                mobEffect,
                configuredDuration,
                effect.m_19564_(),
                effect.m_19571_(),
                effect.m_19572_(),
                effect.m_19575_()
            ));
        }

        return living.m_7292_(effect);
    }

    @Inject(method = "execute", at = @At("TAIL"))
    private static void clearDomainCooldownState(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // If none of the stored keys is present, nothing is scheduled.
        if (!data.m_128441_(DOMAIN_COOLDOWN_TICKS)
            && !data.m_128441_(DOMAIN_COOLDOWN_SKILL_ID)
            && !data.m_128471_(DOMAIN_CLASH_WON)
            && !data.m_128471_(DOMAIN_EXPLICIT_END)
            && !data.m_128471_(DOMAIN_SKIP_EXPIRE_EFFECTS)) {
            return;
        }

        // Clearing runs two ticks later through the mod's server work queue, so the keys stay
        // readable until then.
        JujutsucraftMod.queueServerWork(2, () -> clearStoredDomainState(entity));
    }

    private static void markNearbyWinners(LevelAccessor world, Level level, LivingEntity loser) {
        CompoundTag data = loser.getPersistentData();
        // The search radius is six times the map's domain radius, with a floor of 128; a domain
        // radius of 22 gives 132.
        double radius = Math.max(128.0D, JujutsucraftModVariables.MapVariables.get(world).DomainExpansionRadius * 6.0D);
        // The centre is the loser's stored domain position on each axis, falling back to its
        // current position.
        double centerX = data.m_128441_("x_pos_doma") ? data.m_128459_("x_pos_doma") : loser.m_20185_();
        double centerY = data.m_128441_("y_pos_doma") ? data.m_128459_("y_pos_doma") : loser.m_20186_();
        double centerZ = data.m_128441_("z_pos_doma") ? data.m_128459_("z_pos_doma") : loser.m_20189_();
        // Inflating a zero-size box by the radius gives a cube of side 2 × radius around the
        // centre.
        AABB box = new AABB(centerX, centerY, centerZ, centerX, centerY, centerZ).m_82400_(radius);

        // Any other living entity in range that still has DOMAIN_EXPANSION and has neither failed
        // nor been defeated becomes a winner.
        for (LivingEntity living : level.m_6443_(LivingEntity.class, box, e -> e != loser)) {
            if (!living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
                continue;
            }

            CompoundTag winnerData = living.getPersistentData();
            if (winnerData.m_128471_("Failed") || winnerData.m_128471_("DomainDefeated")) {
                continue;
            }

            winnerData.m_128379_(DOMAIN_CLASH_WON, true);
            // The winner loses its pending cast-cooldown flag and any current UNSTABLE effect.
            winnerData.m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);

            living.m_21195_(JujutsucraftModMobEffects.UNSTABLE.get());
        }
    }

    /**
     * Any one of these signals counts as the entity still being in an active ability state.
     */
    private static boolean isWonDomainAbilityState(LivingEntity living, CompoundTag data) {
        return data.m_128471_(DOMAIN_CLASH_ABILITY_ACTIVE)
            || data.m_128471_("jjr_is_casting")
            || data.m_128451_("jjr_active_skill") != 0
            || data.m_128459_("skill") != 0.0D
            || living.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }

    /**
     * Sources are tried in order: the stored skill id, then the current technique's domain skill
     * id, then the stored ticks clamped to at least 0. If none applies the result is -1. For
     * example, technique 5 gives skill id 520.
     */
    private static int resolveConfiguredDomainCooldown(LivingEntity living, CompoundTag data) {
        int skillId = data.m_128451_(DOMAIN_COOLDOWN_SKILL_ID);
        int configured = resolveDomainCooldownFromSkill(living, skillId);
        if (configured >= 0) {
            return configured;
        }

        int currentTechnique = CTResolver.getCurrentTechniqueNumber(living);
        if (currentTechnique > 0) {
            configured = resolveDomainCooldownFromSkill(living, currentTechnique * 100 + 20);
            if (configured >= 0) {
                return configured;
            }
        }

        if (data.m_128441_(DOMAIN_COOLDOWN_TICKS)) {
            return Math.max(data.m_128451_(DOMAIN_COOLDOWN_TICKS), 0);
        }

        return -1;
    }

    /**
     * Returns -1 for a non-positive id or a missing or disabled ability. Otherwise it returns the
     * ability's cooldown, with negative values clamped to 0.
     */
    private static int resolveDomainCooldownFromSkill(LivingEntity living, int skillId) {
        if (skillId <= 0) {
            return -1;
        }

        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(living, skillId);
        if (ability == null || !ability.isEnabled()) {
            return -1;
        }

        return Math.max(ability.getCooldownTicks(), 0);
    }

    /**
     * Removes all seven keys, including the pending and ability-active keys that the tail check
     * does not test.
     */
    private static void clearStoredDomainState(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(DOMAIN_COOLDOWN_TICKS);
        data.m_128473_(DOMAIN_COOLDOWN_SKILL_ID);
        data.m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
        data.m_128473_(DOMAIN_CLASH_WON);
        data.m_128473_(DOMAIN_CLASH_ABILITY_ACTIVE);
        data.m_128473_(DOMAIN_EXPLICIT_END);
        data.m_128473_(DOMAIN_SKIP_EXPIRE_EFFECTS);
    }
}
