/*
 * Applies per-type overrides of max health and outgoing damage to entity types that are listed in
 * the defaults and belong to one of two namespaces. When a server-side living entity joins, its
 * max health is replaced if the configured value differs from the default. Damage is scaled in two
 * stages. The highest-priority attack handler records a pending multiplier for the target when the
 * hit comes from a technique entity carrying an owner link. The lowest-priority hurt handler
 * consumes that record, or else looks up the damage's own configured source. The two share the
 * pending map, keyed by the target's UUID.
 */
package com.lanravan;

import com.lanravan.data.EntityConfig;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.EntityDefaults;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class EntityStatsHandler {
    private static final String JJC_NAMESPACE = "jujutsucraft";
    private static final String JJRB_NAMESPACE = "lanravan";
    /**
     * Attack events of this damage type are never recorded as pending; in the hurt handler they go
     * through the direct source lookup.
     */
    private static final ResourceKey<DamageType> JJC_DAMAGE_COMBAT = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation(JJC_NAMESPACE, "damage_combat"));

    /**
     * Holds at most one record per target. An entry lives from the attack event to the matching
     * hurt event and is dropped once found more than one tick old.
     */
    private final Map<UUID, PendingDamage> pendingTechniqueDamage = new HashMap<>();

    /**
     * sourceUuid is the technique entity's id, ownerUuid is the owner string it carried (possibly
     * empty), and gameTime is the tick the record was made, which isFresh checks.
     */
    private record PendingDamage(String sourceUuid, String ownerUuid, double multiplier, long gameTime) {
    }

    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // Overrides are applied only on the server, so clients never change the attribute
        // themselves.
        if (event.getLevel().m_5776_()) {
            return;
        }
        Entity entity = event.getEntity();
        if (!(entity instanceof LivingEntity living))
            return;
        EntityType<?> type = entity.m_6095_();
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        // Types outside the two namespaces or missing from the defaults are never changed, even
        // when an override exists for them.
        if (key == null || !isEditableEntityKey(key))
            return;
        String entityId = key.m_135815_();
        EntityConfig override = EntityConfigManager.getOverride(entityId);
        if (override == null)
            return;
        EntityDefaults def = EntityDefaults.get(entityId);
        if (def == null)
            return;
        AttributeInstance hpAttr = living.m_21051_(Attributes.f_22276_);
        // The attribute is rewritten only when the configured max health differs from the default,
        // so an override that keeps the default leaves the entity's current value alone.
        if (hpAttr != null && Double.compare(override.getMaxHealth(), def.getDefaultMaxHealth()) != 0) {
            // Clamped to at least 1, so a setting of 0.5, 0 or below becomes 1.0.
            double newMax = Math.max(1.0, override.getMaxHealth());
            // Health and the old max are read before the base value changes, so the policy
            // compares the entity's state with the old maximum.
            float health = living.m_21223_();
            double oldMax = living.m_21233_();
            hpAttr.m_22100_(newMax);
            // A new entity at full health takes the new max; others keep their health up to it.
            living.m_21153_(EntityHealthPolicy.afterOverride(health, oldMax, newMax, event.loadedFromDisk()));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;
        // Zero or negative damage is ignored by both damage handlers.
        if (event.getAmount() <= 0.0f)
            return;

        UUID targetId = event.getEntity().m_20148_();
        PendingDamage existing = pendingTechniqueDamage.get(targetId);
        // A fresh record from the same technique or its owner is kept as is, so repeated attack
        // events for one hit do not replace it. A stale record is removed and may be replaced
        // below.
        if (existing != null) {
            if (!isFresh(existing, event.getEntity())) {
                pendingTechniqueDamage.remove(targetId);
            } else if (sourceMatchesPending(event.getSource(), existing)) {
                return;
            }
        }

        if (event.getSource().m_276093_(JJC_DAMAGE_COMBAT))
            return;

        // Both lookups must succeed. The configured source decides the multiplier, while the
        // rerouted source supplies the ids later matched in the hurt event.
        Entity source = findConfiguredDamageSource(event.getSource(), event.getEntity());
        Entity reroutedSource = findReroutedTechniqueSource(event.getSource());
        if (source == null || reroutedSource == null)
            return;

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
        if (key == null || !isEditableEntityKey(key))
            return;

        EntityConfig override = EntityConfigManager.getOverride(key.m_135815_());
        if (override == null)
            return;

        double multiplier = override.getDamageMultiplier();
        // A multiplier of exactly 1.0 changes nothing, so no record is made, and the hurt
        // handler's fallback skips this source for the same reason.
        if (Double.compare(multiplier, 1.0) == 0)
            return;

        // Overwrites any earlier record for this target. The owner string is read from the
        // technique entity's persistent data and may be empty.
        pendingTechniqueDamage.put(targetId, new PendingDamage(
                reroutedSource.m_20149_(),
                reroutedSource.getPersistentData().m_128461_("OWNER_UUID"),
                multiplier,
                event.getEntity().m_9236_().m_46467_()));
    }

    /**
     * Lowest priority lets other handlers adjust the amount first, so the multiplier scales the
     * final value.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_())
            return;
        if (event.getAmount() <= 0.0f)
            return;

        // A matched pending record takes precedence and the method returns, so one hit is never
        // scaled twice.
        PendingDamage pending = consumePendingDamage(event);
        if (pending != null) {
            // The product is clamped at zero: 10 damage with multiplier 1.5 becomes 15, and with
            // multiplier -2 it becomes 0.
            event.setAmount((float) Math.max(0.0, event.getAmount() * pending.multiplier()));
            return;
        }

        // Without a pending record, the multiplier comes from whichever configured entity the
        // damage source leads to.
        Entity source = findConfiguredDamageSource(event.getSource(), event.getEntity());
        if (source == null)
            return;

        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(source.m_6095_());
        if (key == null || !isEditableEntityKey(key))
            return;

        EntityConfig override = EntityConfigManager.getOverride(key.m_135815_());
        if (override == null)
            return;
        double multiplier = override.getDamageMultiplier();
        if (Double.compare(multiplier, 1.0) == 0)
            return;

        event.setAmount((float) Math.max(0.0, event.getAmount() * multiplier));
    }

    /**
     * Checks in this order: the direct entity's owner chain, the direct entity itself, the causing
     * entity, then the causing entity's owner chain. The first type with a changed damage
     * multiplier wins, so an owner is preferred over the projectile or summon that delivered the
     * hit.
     */
    private Entity findConfiguredDamageSource(DamageSource source, LivingEntity target) {
        Entity owner = findConfiguredOwner(source.m_7640_(), target);
        if (owner != null)
            return owner;

        Entity direct = source.m_7640_();
        if (isConfiguredEditableSource(direct, target))
            return direct;

        Entity sourceOwner = source.m_7639_();
        if (isConfiguredEditableSource(sourceOwner, target))
            return sourceOwner;

        owner = findConfiguredOwner(sourceOwner, target);
        if (owner != null)
            return owner;

        return null;
    }

    /**
     * A stale record is removed, but a fresh record whose source does not match is left in place
     * for another hurt event within the tick window.
     */
    private PendingDamage consumePendingDamage(LivingHurtEvent event) {
        UUID targetId = event.getEntity().m_20148_();
        PendingDamage pending = pendingTechniqueDamage.get(targetId);
        if (pending == null) {
            return null;
        }

        if (!isFresh(pending, event.getEntity())) {
            pendingTechniqueDamage.remove(targetId);
            return null;
        }

        if (!sourceMatchesPending(event.getSource(), pending)) {
            return null;
        }

        pendingTechniqueDamage.remove(targetId);
        return pending;
    }

    private boolean sourceMatchesPending(DamageSource source, PendingDamage pending) {
        return entityMatchesPending(source.m_7640_(), pending)
                || entityMatchesPending(source.m_7639_(), pending);
    }

    /**
     * Matches either the technique entity itself or, when an owner string was stored, its owner,
     * so a hit attributed to the owner still consumes the record.
     */
    private boolean entityMatchesPending(Entity entity, PendingDamage pending) {
        if (entity == null) {
            return false;
        }
        String uuid = entity.m_20149_();
        return uuid.equals(pending.sourceUuid())
                || (!pending.ownerUuid().isEmpty() && uuid.equals(pending.ownerUuid()));
    }

    private boolean isFresh(PendingDamage pending, LivingEntity target) {
        // At most one tick may pass between recording and use. A record made at tick 100 is still
        // used by a hurt event at 101, but is discarded at 102.
        return target.m_9236_().m_46467_() - pending.gameTime() <= 1L;
    }

    private boolean isReroutedTechniqueSource(Entity source) {
        // A technique entity here is one that stores a non-empty owner string and a non-zero
        // NameRanged_ranged value.
        return !source.getPersistentData().m_128461_("OWNER_UUID").isEmpty()
                && source.getPersistentData().m_128459_("NameRanged_ranged") != 0.0;
    }

    private Entity findReroutedTechniqueSource(DamageSource source) {
        Entity direct = source.m_7640_();
        if (direct != null && isReroutedTechniqueSource(direct))
            return direct;

        Entity owner = source.m_7639_();
        if (owner != null && isReroutedTechniqueSource(owner))
            return owner;

        return null;
    }

    private Entity findConfiguredOwner(Entity entity, LivingEntity target) {
        // Follows owner links for at most five steps. It stops at the first configured owner, at
        // an entity without an owner string, or when the stored UUID does not resolve to a living
        // entity; the cap also ends a cycle of entities naming each other.
        for (int i = 0; i < 5 && entity != null; i++) {
            String ownerUuid = entity.getPersistentData().m_128461_("OWNER_UUID");
            if (ownerUuid.isEmpty())
                return null;
            Entity owner = GetEntityFromUUIDProcedure.execute(target.m_9236_(), ownerUuid);
            if (!(owner instanceof LivingEntity))
                return null;
            if (isConfiguredEditableSource(owner, target)) {
                return owner;
            }
            entity = owner;
        }
        return null;
    }

    private boolean isConfiguredEditableSource(Entity entity, LivingEntity target) {
        // The target itself never counts, so damage it causes to itself is not scaled by its own
        // setting.
        if (entity == null || entity == target)
            return false;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        if (key == null || !isEditableEntityKey(key))
            return false;
        EntityConfig override = EntityConfigManager.getOverride(key.m_135815_());
        EntityDefaults def = EntityDefaults.get(key.m_135815_());
        // An entity counts as configured when its multiplier differs from its type's default,
        // whereas the handlers above skip only a multiplier of exactly 1.0.
        return override != null && def != null
                && Double.compare(override.getDamageMultiplier(), def.getDefaultDamageMultiplier()) != 0;
    }

    private boolean isEditableEntityKey(ResourceLocation key) {
        // Both checks must pass: the id path must be in the defaults and the namespace must be one
        // of the two; the config lookups use only the path.
        return EntityDefaults.contains(key.m_135815_())
                && (JJC_NAMESPACE.equals(key.m_135827_()) || JJRB_NAMESPACE.equals(key.m_135827_()));
    }
}
