/*
 * Changes the Domain Expansion tick procedure in two ways. Around the lambda that drains cursed
 * energy, a head hook stores PlayerCursePowerChange in a thread-local, and a hook placed after the
 * field write rescales whatever was drained to the configured active cost. Two redirects in
 * execute watch boolean tag writes and effect removals. They mark the ticking entity as a clash
 * winner in its persistent data, and one of them can refuse to strip a winner's own domain while
 * it is using an ability.
 */
package com.lanravan.mixin;

import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.DomainExpansionOnEffectActiveTickProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainExpansionOnEffectActiveTickProcedure.class, remap = false)
public class DomainExpansionConfigMixin {
    private static final String DOMAIN_CAST_COOLDOWN_PENDING = "jjr_domain_cast_cooldown_pending";
    private static final String DOMAIN_CLASH_WON = "jjr_domain_clash_won";
    private static final String DOMAIN_CLASH_ABILITY_ACTIVE = "jjr_domain_clash_ability_active";
    // Upkeep the native procedure drains; the configured cost is scaled against it.
    private static final double NATIVE_DOMAIN_UPKEEP = 20.0;
    /**
     * Passes the value from the head hook to the write hook; it is cleared on read, so any later
     * write in the same call finds null and is left unscaled.
     */
    private static final ThreadLocal<Double> UPKEEP_BEFORE = new ThreadLocal<>();

    @Inject(method = "lambda$execute$2", at = @At("HEAD"))
    private static void jjrb$rememberUpkeepStart(Entity entity, JujutsucraftModVariables.PlayerVariables capability,
            CallbackInfo ci) {
        // A null capability stores null, which makes the write hook do nothing.
        UPKEEP_BEFORE.set(capability != null ? capability.PlayerCursePowerChange : null);
    }

    @Inject(method = "lambda$execute$2", at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD,
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D",
            shift = At.Shift.AFTER))
    private static void jjrb$scaleUpkeep(Entity entity, JujutsucraftModVariables.PlayerVariables capability,
            CallbackInfo ci) {
        Double before = UPKEEP_BEFORE.get();
        UPKEEP_BEFORE.remove();
        if (before == null || capability == null) return;
        // Worked case: before is 0 and the procedure writes -20, so drained is 20; with a
        // configured cost of 10 the stored value becomes 0 - 20 * 0.5 = -10.
        double drained = before - capability.PlayerCursePowerChange;
        // A write that raised the value or left it unchanged is not a drain and stays as written.
        if (drained <= 0.0) return;
        // Negative config values clamp to zero, which cancels the drain entirely.
        double configured = Math.max(0.0, MiscConfigManager.getConfig().getDomainExpansionActiveCost());
        capability.PlayerCursePowerChange = before - drained * (configured / NATIVE_DOMAIN_UPKEEP);
    }

    @Redirect(method = "execute", at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/nbt/CompoundTag;m_128379_(Ljava/lang/String;Z)V"))
    private static void jjrb$trackDomainClashWinner(CompoundTag tag, String key, boolean value, LevelAccessor world,
            double x, double y, double z, Entity entity) {
        // The original write happens first, so the procedure's own tag update is never lost; the
        // check below only adds winner marking.
        tag.m_128379_(key, value);
        if (!"DomainDefeated".equals(key)
                || !(entity instanceof LivingEntity living)
                || !living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return;
        }
        markDomainClashWinner(living);
    }

    @Redirect(method = "execute", at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z"))
    private static boolean jjrb$trackDomainRemovalWinner(LivingEntity target, MobEffect effect, LevelAccessor world,
            double x, double y, double z, Entity entity) {
        // Returning false skips the removal and reports to the procedure that the effect was not
        // removed.
        if (shouldKeepWonDomainDuringAbility(target, effect, entity)) {
            return false;
        }
        // Stripping the domain from a different entity while the ticking entity still holds its
        // own marks the ticking entity as the clash winner.
        if (effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get() && target != entity
                && entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            markDomainClashWinner(living);
        }
        return target.m_21195_(effect);
    }

    /**
     * Flags the win, drops any pending cast-cooldown marker and removes the Unstable effect.
     */
    private static void markDomainClashWinner(LivingEntity living) {
        CompoundTag winnerData = living.getPersistentData();
        winnerData.m_128379_(DOMAIN_CLASH_WON, true);
        winnerData.m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
        living.m_21195_(JujutsucraftModMobEffects.UNSTABLE.get());
    }

    private static boolean shouldKeepWonDomainDuringAbility(LivingEntity target, MobEffect effect, Entity entity) {
        // Only removal of Domain Expansion from the live ticking entity itself can be blocked;
        // every other call falls through to the real removal.
        if (effect != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get() || target != entity || !target.m_6084_()) {
            return false;
        }
        CompoundTag data = target.getPersistentData();
        return data.m_128471_(DOMAIN_CLASH_WON)
                && isWonDomainAbilityState(target, data)
                && !data.m_128471_("DomainDefeated")
                && target.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
    }

    /**
     * Any one signal counts as using an ability: the clash-ability flag, the casting flag, a
     * nonzero active skill or skill value, or the Cursed Technique effect.
     */
    private static boolean isWonDomainAbilityState(LivingEntity target, CompoundTag data) {
        return data.m_128471_(DOMAIN_CLASH_ABILITY_ACTIVE)
                || data.m_128471_("jjr_is_casting")
                || data.m_128451_("jjr_active_skill") != 0
                || data.m_128459_("skill") != 0.0
                || target.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
    }
}
