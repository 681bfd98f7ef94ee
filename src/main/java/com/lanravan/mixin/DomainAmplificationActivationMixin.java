/*
 * Detects the off-to-on transition by sampling the effect before and after the key-press procedure
 * runs.
 */
package com.lanravan.mixin;

import com.lanravan.data.MiscConfigManager;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyDomainAmplificationOnKeyPressedProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Charges a configured one-time cost when a player toggles Domain Amplification on.
 * If the player cannot pay, the effect is removed again.
 */
@Mixin(value = KeyDomainAmplificationOnKeyPressedProcedure.class, remap = false)
public class DomainAmplificationActivationMixin {

    /**
     * Per-thread storage carries the before-state from the HEAD handler to the TAIL handler of the
     * same call without a field shared between threads.
     */
    private static final ThreadLocal<Boolean> WAS_ACTIVE = ThreadLocal.withInitial(() -> false);

    @Inject(method = "execute", at = @At("HEAD"))
    private static void jjrb$captureState(Entity entity, CallbackInfo ci) {
        WAS_ACTIVE.set(jjrb$hasDomainAmplification(entity));
    }

    @Inject(method = "execute", at = @At("TAIL"))
    private static void jjrb$applyActivationCost(Entity entity, CallbackInfo ci) {
        boolean wasActive = WAS_ACTIVE.get();
        // The value is removed right after reading, so a later call on this thread starts from the
        // false default.
        WAS_ACTIVE.remove();

        // The cost is charged only for players on the server side.
        if (!(entity instanceof Player player) || player.m_9236_().m_5776_()) {
            return;
        }
        // If the effect was already active, or the press did not leave it active, this was not an
        // activation, so nothing is charged.
        if (wasActive || !jjrb$hasDomainAmplification(entity)) {
            return;
        }

        // Negative configured costs are treated as 0, which disables the charge.
        double cost = Math.max(0.0, MiscConfigManager.getConfig().getDomainAmplificationActivationCost());
        if (cost <= 0.0) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables playerVariables = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (playerVariables == null) {
            return;
        }

        // If the player cannot pay, the activation is undone, and the player is told without the
        // action bar. Curse power is not reduced in that case.
        if (playerVariables.PlayerCursePower < cost) {
            ((LivingEntity) entity).m_21195_(JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get());
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), false);
            return;
        }

        playerVariables.PlayerCursePower -= cost;
        // The reduced power is synced, so the client sees the deducted amount.
        playerVariables.syncPlayerVariables(entity);
    }

    private static boolean jjrb$hasDomainAmplification(Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            return false;
        }
        MobEffect effect = JujutsucraftModMobEffects.DOMAIN_AMPLIFICATION.get();
        return living.m_21023_(effect);
    }
}
