package com.lanravan.mixin;

import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.KnockbackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Before KnockbackProcedure runs, an attacker holding a weapon with the
 * "REMOVE_INFINITY" passive strips Infinity from nearby living entities
 * (excluding the attacker) and applies Neutralization to them.
 */
@Mixin(value = KnockbackProcedure.class, remap = false)
public class KnockbackInfinityMixin {

    /**
     * Runs before knockback, so Infinity is already gone when the knockback is applied.
     */
    @Inject(method = "execute", at = @At("HEAD"))
    private static void beforeKnockback(LevelAccessor world, double x, double y, double z,
                                         Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity attacker)) return;

        // Check if attacker is holding a weapon with REMOVE_INFINITY
        ItemStack weapon = attacker.m_21205_();
        // An empty hand or a weapon without a tag cannot carry the passive, so nothing happens.
        if (weapon.m_41619_()) return;

        CompoundTag nbt = weapon.m_41783_();
        if (nbt == null) return;
        if (!"REMOVE_INFINITY".equals(nbt.m_128461_("PassiveAbility"))) return;

        // Attacker has REMOVE_INFINITY in hand — strip Infinity from nearby targets
        // but preserve Infinity on the attacker themselves
        try {
            MobEffect infinityEffect =
                JujutsucraftModMobEffects.INFINITY_EFFECT.get();
            MobEffect neutralization =
                JujutsucraftModMobEffects.NEUTRALIZATION.get();

            // Remove Infinity from nearby entities (targets)
            AABB searchBox = attacker.m_20191_().m_82400_(12.0d);
            List<LivingEntity> nearby =
                world.m_6443_(LivingEntity.class,
                    searchBox,
                    e -> e != attacker);

            for (LivingEntity affected : nearby) {
                if (affected.m_21023_(infinityEffect)) {
                    // Apply Neutralization then remove Infinity
                    affected.m_7292_(new MobEffectInstance(neutralization, 40, 0, false, false));
                    affected.m_21195_(infinityEffect);
                }
            }
        } catch (Exception ignored) {
            // Failures leave the targets untouched
        }
    }
}
