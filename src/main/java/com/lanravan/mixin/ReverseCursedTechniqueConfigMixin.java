/*
 * Replaces the reverse cursed technique's built-in per-tick energy drain and fatigue growth with
 * configured values. The head hook records, per thread, the player's PlayerCursePowerChange and
 * current fatigue duration. The tail hook reads and clears those records. It refunds the built-in
 * drain when it was charged and charges the configured cost at the same fatigue scaling. It also
 * rewrites any fatigue increase. Nothing is changed for non-players or on the client side.
 */
package com.lanravan.mixin;

import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.util.LevelingStatResolver;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ReverseCursedTechniqueOnEffectActiveTickProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ReverseCursedTechniqueOnEffectActiveTickProcedure.class, remap = false)
public class ReverseCursedTechniqueConfigMixin {

    /**
     * Per-thread values carried from head to tail; null and -1 mean nothing was captured, and the
     * head hook resets them first so values from an earlier call are never reused.
     */
    private static final ThreadLocal<Double> CE_CHANGE_BEFORE =
        ThreadLocal.withInitial(() -> null);
    private static final ThreadLocal<Integer> FATIGUE_BEFORE =
        ThreadLocal.withInitial(() -> -1);

    @Inject(method = "execute", at = @At("HEAD"))
    private static void jjrb$captureBefore(LevelAccessor world, double x, double y, double z,
                                           Entity entity, CallbackInfo ci) {
        CE_CHANGE_BEFORE.set(null);
        FATIGUE_BEFORE.set(-1);
        if (!(entity instanceof Player)) return;

        JujutsucraftModVariables.PlayerVariables pVars =
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pVars != null) CE_CHANGE_BEFORE.set(pVars.PlayerCursePowerChange);

        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance fatigue = livingEntity.m_21124_(JujutsucraftModMobEffects.FATIGUE.get());
            // A missing effect counts as 0 ticks, which keeps "no fatigue" distinct from the -1
            // "not captured" marker.
            FATIGUE_BEFORE.set(fatigue == null ? 0 : fatigue.m_19557_());
        }
    }

    @Inject(method = "execute", at = @At("TAIL"))
    private static void jjrb$replaceCostAndFatigue(LevelAccessor world, double x, double y, double z,
                                                   Entity entity, CallbackInfo ci) {
        Double beforeChange = CE_CHANGE_BEFORE.get();
        int beforeFatigue = FATIGUE_BEFORE.get();
        // Cleared before any early return, so the thread keeps no values.
        CE_CHANGE_BEFORE.remove();
        FATIGUE_BEFORE.remove();

        if (beforeChange == null || !(entity instanceof Player) || entity.m_9236_().m_5776_()) return;

        JujutsucraftModVariables.PlayerVariables pVars =
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (pVars == null) return;

        // The built-in cost is 5 for entities tagged CursedSpirit, otherwise 10, divided by the
        // fatigue multiplier; e.g. 1300 ticks of fatigue gives a multiplier of 1.8 and an original
        // cost of about 5.56.
        double originalBaseCost = entity.getPersistentData().m_128471_("CursedSpirit") ? 5.0 : 10.0;
        double fatigueMultiplier = fatigueMultiplier(beforeFatigue);
        double originalCost = originalBaseCost / fatigueMultiplier;
        double drained = beforeChange - pVars.PlayerCursePowerChange;

        // Refund the original drain and charge the configured cost instead.
        if (entity.getPersistentData().m_128471_("PRESS_M") && drained >= originalCost - 0.0001) {
            double configuredCost = resolveRctCost(entity);
            pVars.PlayerCursePowerChange += originalCost - (configuredCost / fatigueMultiplier);
        }
        // Fatigue is rewritten whether or not the cost was replaced.
        replaceFatigueDuration(entity, beforeFatigue);
    }

    /**
     * Integer division counts whole 600-tick blocks, capped at 10, so the multiplier runs from 1.0
     * to 5.0 in steps of 0.4; e.g. 599 ticks gives 1.0 and 1200 gives 1.8.
     */
    private static double fatigueMultiplier(int fatigueDuration) {
        return 1.0 + Math.min(Math.max(fatigueDuration, 0) / 600, 10) * 0.4;
    }

    /**
     * A per-technique override wins over the global config; in both cases negative values become
     * 0.
     */
    private static double resolveRctCost(Entity entity) {
        CTData ct = CTResolver.getCurrentCtForPlayer(entity);
        if (ct != null && ct.hasRctCostOverride()) {
            return Math.max(0.0, ct.getRctCost());
        }
        return Math.max(0.0, MiscConfigManager.getConfig().getReverseCursedTechniqueCost());
    }

    private static double resolveFatigueRate(Entity entity) {
        CTData ct = CTResolver.getCurrentCtForPlayer(entity);
        double rate = ct != null && ct.hasRctFatigueRateOverride()
            ? Math.max(0.0, ct.getRctFatigueRate())
            : Math.max(0.0, MiscConfigManager.getConfig().getReverseCursedTechniqueFatigueRate());
        // With leveling active, the fatigue reduction scales the rate, e.g. 0.25 keeps 75% of it;
        // reductions of 1 or more give 0.
        if (entity instanceof ServerPlayer sp && LevelingStatResolver.isActive()) {
            rate *= Math.max(0.0, 1.0 - LevelingStatResolver.fatigueReduction(sp.m_20148_()));
        }
        return rate;
    }

    private static void replaceFatigueDuration(Entity entity, int beforeFatigue) {
        if (!(entity instanceof LivingEntity livingEntity) || beforeFatigue < 0) return;
        MobEffect fatigue = JujutsucraftModMobEffects.FATIGUE.get();
        MobEffectInstance afterFatigue = livingEntity.m_21124_(fatigue);
        // Acts only when the effect grew longer during execute; an unchanged or shorter effect is
        // left alone.
        if (afterFatigue == null || afterFatigue.m_19557_() <= beforeFatigue) return;

        // The new length is the old one plus the rate, capped at 6000 ticks and rounded, e.g. 200
        // + 40 = 240. The effect is removed and reapplied at the same amplifier with ambient and
        // visible false, or stays removed when the length is 0.
        int duration = (int) Math.round(Math.min(beforeFatigue + resolveFatigueRate(entity), 6000.0));
        livingEntity.m_21195_(fatigue);
        if (duration > 0) {
            livingEntity.m_7292_(new MobEffectInstance(fatigue, duration, afterFatigue.m_19564_(), false, false));
        }
    }
}
