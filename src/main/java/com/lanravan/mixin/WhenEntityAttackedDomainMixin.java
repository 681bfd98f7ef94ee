/*
 * Redirects each m_21195_ call on a LivingEntity inside the procedure's execute, receiving that
 * call's target and effect plus the execute arguments. When shouldKeepWonDomainFromOwnDamage
 * approves, the original call is skipped and false is handed back in its place; otherwise the call
 * runs and its result is returned unchanged. Approval needs three things: the DOMAIN_EXPANSION
 * effect on the attacked entity itself, the won flag set without DomainDefeated, and a damage
 * source that traces back to that same entity.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.WhenEntityAttacked2Procedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Keeps a domain that has won a clash (and is not marked defeated) from being
 * removed when its owner is hit by its own damage.
 */
@Mixin(value = WhenEntityAttacked2Procedure.class, remap = false)
public class WhenEntityAttackedDomainMixin {

    /**
     * Persistent-data boolean key that must read true for the domain to be kept.
     */
    private static final String DOMAIN_CLASH_WON = "jjr_domain_clash_won";

    @Redirect(
            method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/damagesource/DamageSource;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Entity;D)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/LivingEntity;m_21195_(Lnet/minecraft/world/effect/MobEffect;)Z",
                    remap = false))
    private static boolean jjrb$preserveWonDomainFromOwnDamage(
            LivingEntity target, MobEffect effect, Event event, LevelAccessor world, DamageSource damageSource,
            Entity entity, Entity immediateSource, Entity sourceEntity, double amount) {

        // Returning false without calling through means the effect call never reaches the entity
        // for this hit.
        if (shouldKeepWonDomainFromOwnDamage(target, effect, entity, immediateSource, sourceEntity)) {
            return false;
        }
        return target.m_21195_(effect);
    }

    private static boolean shouldKeepWonDomainFromOwnDamage(LivingEntity target, MobEffect effect, Entity entity,
                                                            Entity immediateSource, Entity sourceEntity) {
        // Other effects, or calls on an entity other than the attacked one, fall straight through
        // to the original call.
        if (effect != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get() || target != entity) {
            return false;
        }
        // If m_21023_ reports the target does not hold the effect, nothing is preserved.
        if (!target.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return false;
        }

        CompoundTag data = target.getPersistentData();
        // A missing key reads as false, so the domain is kept only when the won flag is true and
        // DomainDefeated is absent or false.
        if (!data.m_128471_(DOMAIN_CLASH_WON) || data.m_128471_("DomainDefeated")) {
            return false;
        }

        return isOwnSource(target, immediateSource, sourceEntity);
    }

    /**
     * Checks run in order: the source entity, then the immediate source, then the m_19749_ entity
     * of a projectile immediate source. A projectile whose m_19749_ is the target therefore counts
     * as own damage even when sourceEntity is null.
     */
    private static boolean isOwnSource(LivingEntity target, Entity immediateSource, Entity sourceEntity) {
        if (isSameEntity(target, sourceEntity)) {
            return true;
        }
        if (isSameEntity(target, immediateSource)) {
            return true;
        }
        if (immediateSource instanceof Projectile projectile) {
            return isSameEntity(target, projectile.m_19749_());
        }
        return false;
    }

    private static boolean isSameEntity(LivingEntity target, Entity source) {
        // Compares m_20148_ values rather than references, so two distinct objects with the same
        // id match; a null source never matches.
        return source != null && source.m_20148_().equals(target.m_20148_());
    }
}
