/*
 * Runs at the start of CalculateAttackProcedure.execute. If the attacker's m_21205_ stack carries
 * the PassiveAbility string "REMOVE_INFINITY", it strips INFINITY_EFFECT from each other living
 * entity that m_6443_ finds in the area m_82400_(6) builds from the attacker's m_20191_(). Each
 * stripped entity also gets NEUTRALIZATION and CANCEL_CURSED_TECHNIQUE. The attack itself is never
 * cancelled.
 */
package com.lanravan.mixin;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.CalculateAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CalculateAttackProcedure.class, remap = false)
public class AntiInfinityMixin {

    /**
     * This is a plain HEAD injection without cancellation, so it only adds side effects before the
     * attack is calculated.
     */
    @Inject(method = "execute", at = @At("HEAD"))
    private static void beforeCalculateAttack(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        if (entity instanceof LivingEntity attacker) {
            ItemStack weapon = attacker.m_21205_();
            if (weapon.m_41619_()) return;
            CompoundTag tag = weapon.m_41783_();
            if (tag == null) return;
            // Any PassiveAbility value other than "REMOVE_INFINITY" leaves nearby entities
            // untouched.
            if (!"REMOVE_INFINITY".equals(tag.m_128461_("PassiveAbility"))) return;
            try {
                var infinityEffect = JujutsucraftModMobEffects.INFINITY_EFFECT.get();
                var neutralization = JujutsucraftModMobEffects.NEUTRALIZATION.get();
                var cancelCT = JujutsucraftModMobEffects.CANCEL_CURSED_TECHNIQUE.get();
                // The predicate excludes the attacker, so its own INFINITY_EFFECT is never
                // stripped. The cast in the loop holds because the query is typed to LivingEntity.
                var nearby = world.m_6443_(LivingEntity.class, attacker.m_20191_().m_82400_(6),
                        e -> e != attacker);
                for (Entity e : nearby) {
                    LivingEntity target = (LivingEntity) e;
                    if (target.m_21023_(infinityEffect)) {
                        // MobEffectInstance takes (effect, duration in ticks, amplifier, ambient,
                        // visible). This adds 40 ticks of neutralization without particles,
                        // applied before the removal.
                        target.m_7292_(new MobEffectInstance(
                            neutralization, 40, 0, false, false));
                        target.m_21195_(infinityEffect);
                        // Adds 60 ticks of cursed-technique cancellation with particles shown,
                        // lasting 20 ticks longer than the neutralization.
                        target.m_7292_(new MobEffectInstance(
                            cancelCT, 60, 0, false, true));
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
