/*
 * Reduces damage to a Mahoraga wheel wearer once the damage source has been adapted to, in two
 * stages. onLivingAttack runs at highest priority, tests the adaptation case and records a
 * PendingDamage keyed by the target's UUID, holding the source, direct and owner UUIDs plus the
 * game time, then removes GUARD. onLivingHurt runs at lowest priority and scales the final amount
 * by the configured percentage when either the live test still holds or a matching pending record
 * is consumed. Pending records stay usable only for the attack tick and the tick after, and both
 * events trim older ones. shouldBypassJjcWheelReduction offers the same test to outside callers,
 * with extra exclusions.
 */
package com.lanravan;

import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.entity.CursedSpiritGrade010Entity;
import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class AdaptationDamageHandler {
    /**
     * Per-instance map keyed by target UUID, so at most one pending attack per target is kept, and
     * a later attack on the same target overwrites the earlier record.
     */
    private final Map<UUID, PendingDamage> pendingDamage = new HashMap<>();

    /**
     * True only for a living target on a level whose m_5776_() is false, when Infinity is not
     * blocking, the target is outside the cursed spirit manipulation dimension, and
     * isAdaptedMahoragaCase holds.
     */
    public static boolean shouldBypassJjcWheelReduction(LevelAccessor world, DamageSource source, Entity entity) {
        if (!(entity instanceof LivingEntity target) || world == null || source == null || target.m_9236_().m_5776_()) {
            return false;
        }
        if (isJjcInfinityBlocking(target)) {
            return false;
        }
        if ("jujutsucraft:cursed_spirit_manipulation_dimension"
                .equals(target.m_9236_().m_46472_().m_135782_().toString())) {
            return false;
        }
        return isAdaptedMahoragaCase(target, source);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event.isCanceled()) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }

        DamageSource source = event.getSource();
        if (source == null) {
            return;
        }

        // Trimming runs before the adaptation test, so stale records are dropped on every attack
        // and not only on adapted ones.
        trimPending(target.m_9236_().m_46467_());
        if (!isAdaptedMahoragaCase(target, source)) {
            return;
        }

        Entity sourceEntity = source.m_7639_();
        Entity directEntity = source.m_7640_();

        MiscConfig cfg = MiscConfigManager.getConfig();
        double reduction = cfg.getMahoragaAdaptationDamageReduction();
        // A reduction of zero or less disables the feature, so nothing is recorded and GUARD is
        // kept.
        if (reduction <= 0.0) return;

        float originalAmount = event.getAmount();
        if (originalAmount <= 0.0f) return;
        pendingDamage.put(target.m_20148_(), new PendingDamage(
                entityUuid(sourceEntity),
                entityUuid(directEntity),
                ownerUuid(sourceEntity),
                ownerUuid(directEntity),
                originalAmount,
                target.m_9236_().m_46467_()
        ));

        // Removing GUARD is best-effort: any exception is swallowed so the attack still goes
        // ahead.
        try {
            target.m_21195_(JujutsucraftModMobEffects.GUARD.get());
        } catch (Exception ignored) {}
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target == null || target.m_9236_().m_5776_()) {
            return;
        }
        if (event.getAmount() <= 0.0f) {
            return;
        }

        trimPending(target.m_9236_().m_46467_());
        DamageSource source = event.getSource();
        // The record is consumed before the live test, so a match is removed even when the live
        // test already succeeds, and it cannot apply to a later hit.
        PendingDamage pending = consumePending(target, source);
        float baseAmount = event.getAmount();
        boolean adapted = false;
        if (isAdaptedMahoragaCase(target, source)) {
            adapted = true;
        }

        // A consumed record alone is enough, so a hit judged adapted at attack time is still
        // reduced if the live test fails by hurt time.
        if (!adapted && pending != null) {
            adapted = true;
        }
        if (!adapted) {
            return;
        }

        MiscConfig cfg = MiscConfigManager.getConfig();
        double reduction = cfg.getMahoragaAdaptationDamageReduction();
        if (reduction <= 0.0) return;

        // The clamp keeps the factor from going negative. Reduction 40 on 10 damage gives 10 * 0.6
        // = 6, while 100 gives 0 and cancels the event.
        if (reduction > 100.0) reduction = 100.0;

        float scaled = (float) (baseAmount * (1.0 - (reduction / 100.0)));
        if (scaled <= 0.0f) {
            event.setCanceled(true);
            return;
        }

        event.setAmount(scaled);
    }

    private PendingDamage consumePending(LivingEntity target, DamageSource source) {
        PendingDamage pending = pendingDamage.get(target.m_20148_());
        if (pending == null) {
            return null;
        }
        // Age is game ticks since the attack. A record from this tick or the previous one is
        // usable, and older ones are deleted here.
        long age = target.m_9236_().m_46467_() - pending.gameTime();
        if (age > 1L) {
            pendingDamage.remove(target.m_20148_());
            return null;
        }

        // Any recorded UUID or owner UUID ties the hurt to the attack. A generic type with no
        // entities is accepted only in the same tick, and a non-matching record stays for a later
        // hurt.
        if (source != null && (sourceMatches(source, pending) || age == 0L && isSourcelessGeneric(source))) {
            pendingDamage.remove(target.m_20148_());
            return pending;
        }
        return null;
    }

    private void trimPending(long gameTime) {
        pendingDamage.entrySet().removeIf(entry -> gameTime - entry.getValue().gameTime() > 1L);
    }

    private static boolean sourceMatches(DamageSource source, PendingDamage pending) {
        return entityMatches(source.m_7639_(), pending) || entityMatches(source.m_7640_(), pending);
    }

    private static boolean entityMatches(Entity entity, PendingDamage pending) {
        if (entity == null) {
            return false;
        }
        String uuid = entity.m_20149_();
        // Empty owner fields are skipped, so two entities without owners never match on them.
        return uuid.equals(pending.sourceUuid())
                || uuid.equals(pending.directUuid())
                || !pending.sourceOwnerUuid().isEmpty() && uuid.equals(pending.sourceOwnerUuid())
                || !pending.directOwnerUuid().isEmpty() && uuid.equals(pending.directOwnerUuid());
    }

    private static boolean isSourcelessGeneric(DamageSource source) {
        return source.m_7639_() == null
                && source.m_7640_() == null
                && source.m_276093_(DamageTypes.f_268433_);
    }

    private static String entityUuid(Entity entity) {
        return entity != null ? entity.m_20149_() : "";
    }

    private static String ownerUuid(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getPersistentData().m_128461_("OWNER_UUID");
    }

    /**
     * Infinity blocks only without NEUTRALIZATION, and lookup failures count as not blocking.
     */
    private static boolean isJjcInfinityBlocking(LivingEntity target) {
        try {
            return target.m_21023_(JujutsucraftModMobEffects.INFINITY_EFFECT.get())
                    && !target.m_21023_(JujutsucraftModMobEffects.NEUTRALIZATION.get());
        } catch (Exception ignored) {
            return false;
        }
    }

    private static boolean isAdaptedMahoragaCase(LivingEntity target, DamageSource source) {
        if (source == null) {
            return false;
        }

        ItemStack head = target.m_6844_(EquipmentSlot.HEAD);
        if (head.m_41619_()) {
            return false;
        }

        if (head.m_41720_() != JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                && head.m_41720_() != JujutsucraftModItems.MAHORAGA_BODY_HELMET.get()) {
            return false;
        }
        if (target instanceof Player playerTarget) {
            // For a player, the helmet item must also fail a separate per-item check, otherwise
            // adaptation is off.
            if (playerTarget.m_36335_().m_41519_(head.m_41720_())) {
                return false;
            }
        }
        if (!isMahoragaWielder(target)) {
            return false;
        }

        // Progress is a number read from the helmet's data under the key String.valueOf(source). A
        // value of 10.0 or more counts as adapted, so 9.5 does not.
        return head.m_41784_().m_128459_(String.valueOf(source)) >= 10.0;
    }

    private static boolean isMahoragaWielder(LivingEntity target) {
        if (target instanceof Player p) {
            var vars = p.getCapability(net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                    null).orElse(new JujutsucraftModVariables.PlayerVariables());
            // Players qualify when either technique slot is 16.0, with fresh PlayerVariables used
            // if the capability is absent. The two listed entity types always qualify.
            return vars.PlayerCurseTechnique == 16.0 || vars.PlayerCurseTechnique2 == 16.0;
        } else if (target instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity
                || target instanceof CursedSpiritGrade010Entity) {
            return true;
        }
        return false;
    }

    /**
     * UUID fields hold empty strings when the entity or its owner is absent.
     */
    private record PendingDamage(String sourceUuid, String directUuid,
                                 String sourceOwnerUuid, String directOwnerUuid,
                                 float amount, long gameTime) {
    }
}
