/*
 * Charges cursed energy (PlayerCursePower) every 20 ticks for as long as an ability the cast
 * turned on keeps running. beforeSkillTick copies the player's effects, persistent data and
 * equipment. The matching afterSkillTick compares the player against that copy to find what the
 * cast started, and registers an ActiveDrain keyed by player UUID and source skill. onPlayerTick
 * then charges the configured amount, calls stop when power hits zero, and drops drains whose
 * ability, technique or markers are gone. Drains are also written to the player's persistent data,
 * so login and death can restore them.
 */
package com.lanravan;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.util.PlayerTechniqueState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class PassiveAbilityDrainHandler {
    /**
     * Key of a list of compound tags in the player's persistent data, one per drain; save rewrites
     * it whole after every change.
     */
    private static final String SAVED_DRAINS = "jjrb_passive_drains";
    /**
     * In-memory drains per player, keyed by source skill id, so a player holds at most one drain
     * per skill; the saved list mirrors this map.
     */
    private static final Map<UUID, Map<Integer, ActiveDrain>> ACTIVE = new HashMap<>();
    /**
     * At most one pending snapshot per player, set by beforeSkillTick and consumed by
     * afterSkillTick once the cast's outcome is known.
     */
    private static final Map<UUID, CastSnapshot> CASTS = new HashMap<>();

    // Fires once every 20 ticks.
    static final class DrainTimer {
        /**
         * Counts from 0 to 19; the 20th call to tick returns true and resets it, and
         * afterSkillTick copies it across recasts so a recast keeps the charge rhythm.
         */
        private int ticks;

        boolean tick() {
            if (++this.ticks < 20) {
                return false;
            }
            this.ticks = 0;
            return true;
        }
    }

    /**
     * Only beforeSkillTick checks this, so drains that already exist keep being charged and pruned
     * by onPlayerTick regardless of it.
     */
    public static boolean isConfigured() {
        return CTConfigManager.hasPassiveCeDrain() || PlayerCTOverrideManager.hasPassiveCeDrain();
    }

    public static void beforeSkillTick(Entity entity, int sourceSkill) {
        if (!isConfigured()) {
            return;
        }
        // Only living server-side players are tracked.
        if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
            return;
        }
        // A pending snapshot for the same skill is kept, so afterSkillTick compares against the
        // state before the cast's first tick, not a later mid-cast state.
        CastSnapshot active = CASTS.get(player.m_20148_());
        if (active != null && active.sourceSkill == sourceSkill) {
            return;
        }
        // Skips a new snapshot while this skill already has a drain and the persistent "cnt1"
        // value rounds above zero.
        Map<Integer, ActiveDrain> aliveDrains = ACTIVE.get(player.m_20148_());
        if (aliveDrains != null && aliveDrains.containsKey(sourceSkill)
                && (int) Math.round(player.getPersistentData().m_128459_("cnt1")) > 0) {
            return;
        }
        // A positive foreign target skill is tried first; if that ability does not execute as
        // sourceSkill, lookup falls back to sourceSkill itself. With no target (0), sourceSkill is
        // used directly.
        int targetSkill = player.getPersistentData().m_128451_("jjr_foreign_target_skill");
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(player, targetSkill > 0 ? targetSkill : sourceSkill);
        if (ability == null || executionSkill(ability) != sourceSkill) {
            ability = CTResolver.getAbilityBySkillIdForPlayer(player, sourceSkill);
        }
        // The shift state picks the shift variant of the drain amount and is stored so later
        // charges use that same variant.
        boolean shift = player.getPersistentData().m_128471_("jjr_shift_used");
        if (ability == null || ability.getEffectivePassiveCeDrain(shift) <= 0.0) {
            return;
        }
        CASTS.put(player.m_20148_(), new CastSnapshot(player, ability.getAbilityId(), sourceSkill, shift));
    }

    public static void afterSkillTick(Entity entity) {
        if (CASTS.isEmpty() || !(entity instanceof ServerPlayer player)) {
            return;
        }
        CastSnapshot snapshot = CASTS.get(player.m_20148_());
        if (snapshot == null) {
            return;
        }
        // Builds the candidate drain from what changed since the snapshot.
        ActiveDrain state = snapshot.activatedState(player);
        Map<Integer, ActiveDrain> aliveDrains = ACTIVE.get(player.m_20148_());
        ActiveDrain previous = aliveDrains == null ? null : aliveDrains.get(snapshot.sourceSkill);
        // The cast started nothing new, but an existing drain for the same ability is still
        // running or its item is still in the inventory, so that drain is kept untouched and the
        // snapshot discarded.
        if (!state.isActive(player) && previous != null && previous.abilityId == snapshot.abilityId
                && (previous.isActive(player) || previous.ownsEquipment(player))) {
            CASTS.remove(player.m_20148_());
            return;
        }
        // A running candidate replaces any drain for the skill; when the previous one is the same
        // ability and still running, its tick count carries over so the next charge is not
        // delayed.
        if (state.isActive(player)) {
            if (previous != null && previous.abilityId == snapshot.abilityId && previous.isActive(player)) {
                state.timer.ticks = previous.timer.ticks;
            }
            ACTIVE.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>()).put(snapshot.sourceSkill, state);
            CASTS.remove(player.m_20148_());
            save(player);
        } else if ((int) Math.round(player.getPersistentData().m_128459_("skill")) != snapshot.sourceSkill) {
            CASTS.remove(player.m_20148_());
            if (aliveDrains != null) {
                aliveDrains.remove(snapshot.sourceSkill);
            }
            save(player);
        }
    }

    /**
     * True for every server player, whether or not they hold a drain.
     */
    public static boolean managesInfinity(Entity entity) {
        return entity instanceof ServerPlayer;
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase; the ACTIVE.isEmpty check skips all work when no one
        // has a drain.
        if (ACTIVE.isEmpty() || event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Map<Integer, ActiveDrain> drains = ACTIVE.get(player.m_20148_());
        if (drains == null) {
            return;
        }
        // On a dead player, drains with no tracked items are dropped, since only equipment is
        // carried over by onClone.
        if (!player.m_6084_()) {
            CASTS.remove(player.m_20148_());
            if (drains.values().removeIf(drain -> drain.items.isEmpty())) {
                save(player);
            }
            if (drains.isEmpty()) {
                ACTIVE.remove(player.m_20148_());
            }
            return;
        }
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without the variables capability the tick is skipped and drains are left as they are.
        if (vars == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        // Resolves the techniques the player holds right now, including foreign-swap data, so
        // drains from techniques no longer held are removed.
        PlayerTechniqueState techniques = PlayerTechniqueState.resolve(vars.PlayerCurseTechnique,
                vars.PlayerCurseTechnique2, data.m_128471_("jjr_foreign_swap"),
                data.m_128451_("jjr_foreign_orig_slot"), data.m_128459_("jjr_foreign_orig_t"));
        boolean changed = false;
        boolean removed = false;
        Iterator<ActiveDrain> iterator = drains.values().iterator();
        while (iterator.hasNext()) {
            ActiveDrain drain = iterator.next();
            AbilityData ability = CTResolver.getAbilityByAbilityIdForPlayer(player, drain.abilityId);
            // The technique number is the skill id divided by 100; for example skill 910 gives
            // technique 9.
            CTData ct = ability == null ? null : CTResolver.getCtForPlayer(player, ability.getSkillId() / 100);
            double amount = ability == null ? 0.0 : ability.getEffectivePassiveCeDrain(drain.shift);
            // Drop the drain if its ability vanished, its drain amount is not positive, its
            // technique is disabled, or the player no longer holds the technique.
            if (amount <= 0.0 || ct == null || !ct.isEnabled()
                    || !techniques.hasTechnique(ability.getSkillId() / 100)) {
                iterator.remove();
                removed = true;
                continue;
            }
            // A drain that is not running but whose item is still somewhere in the inventory is
            // kept uncharged, so re-equipping that item resumes it.
            if (!drain.isActive(player)) {
                if (!drain.ownsEquipment(player)) {
                    iterator.remove();
                    removed = true;
                }
                continue;
            }
            // Short-circuit means the timer only advances with CE control on and the player not in
            // creative or spectator mode, so time spent in those modes does not count toward the
            // next charge.
            if (OverallConfigManager.getConfig().isCeControlEnabled() && !player.m_7500_() && !player.m_5833_()
                    && drain.timer.tick()) {
                // Clamped at zero; for example power 3 with amount 5 gives 0, which then stops the
                // ability.
                vars.PlayerCursePower = Math.max(0.0, vars.PlayerCursePower - amount);
                changed = true;
                if (vars.PlayerCursePower <= 0.0) {
                    // stop clears flags and effects but leaves items equipped, so an item drain
                    // can still read as active and is kept.
                    drain.stop(player);
                    if (!drain.isActive(player) && !drain.ownsEquipment(player)) {
                        iterator.remove();
                        removed = true;
                    }
                }
            }
        }
        // One sync after all drains, however many were charged.
        if (changed) {
            vars.syncPlayerVariables(player);
        }
        if (removed) {
            save(player);
        }
        // Removing the empty map keeps the ACTIVE.isEmpty fast path in onPlayerTick working.
        if (drains.isEmpty()) {
            ACTIVE.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Restores only saved drains that are still running or whose item is still in the
        // inventory; list type 10 is the NBT compound tag type. The trailing save prunes the rest
        // from persistent data.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ListTag saved = player.getPersistentData().m_128437_(SAVED_DRAINS, 10);
        for (int index = 0; index < saved.size(); index++) {
            ActiveDrain drain = ActiveDrain.load(saved.m_128728_(index));
            if (drain.isActive(player) || drain.ownsEquipment(player)) {
                ACTIVE.computeIfAbsent(player.m_20148_(), ignored -> new HashMap<>()).put(drain.sourceSkill, drain);
            }
        }
        save(player);
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only in-memory state is dropped; the saved list stays in persistent data for onLogin.
        ACTIVE.remove(event.getEntity().m_20148_());
        CASTS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public void onClone(PlayerEvent.Clone event) {
        // Only death clones are handled; the new player keeps just the equipment part of each
        // saved drain, read from the original player's data.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Map<Integer, ActiveDrain> preserved = new HashMap<>();
        ListTag saved = event.getOriginal().getPersistentData().m_128437_(SAVED_DRAINS, 10);
        for (int index = 0; index < saved.size(); index++) {
            ActiveDrain equipment = ActiveDrain.load(saved.m_128728_(index)).equipmentOnly();
            if (equipment != null) {
                preserved.put(equipment.sourceSkill, equipment);
            }
        }
        // Wipes anything already held for the new player, including its saved list, before the
        // preserved drains are stored and saved.
        clear(player);
        if (!preserved.isEmpty()) {
            ACTIVE.put(player.m_20148_(), preserved);
            save(player);
        }
    }

    /**
     * Clears memory only; saved lists in player data are untouched and reload on the next login.
     */
    public static void reset() {
        ACTIVE.clear();
        CASTS.clear();
    }

    private static void clear(ServerPlayer player) {
        ACTIVE.remove(player.m_20148_());
        CASTS.remove(player.m_20148_());
        player.getPersistentData().m_128473_(SAVED_DRAINS);
    }

    /**
     * With no drains the saved key is removed rather than left holding an empty or stale list.
     */
    private static void save(ServerPlayer player) {
        Map<Integer, ActiveDrain> drains = ACTIVE.get(player.m_20148_());
        if (drains == null || drains.isEmpty()) {
            player.getPersistentData().m_128473_(SAVED_DRAINS);
            return;
        }
        ListTag saved = new ListTag();
        for (ActiveDrain drain : drains.values()) {
            saved.add(drain.save());
        }
        player.getPersistentData().m_128365_(SAVED_DRAINS, saved);
    }

    /**
     * A foreign ability runs under its source technique's skill id; for example technique 9 with
     * select index 10 gives 910. Other abilities use their own skill id.
     */
    private static int executionSkill(AbilityData ability) {
        return ability.isForeignAbility()
                ? ability.getSourceTechniqueNumber() * 100 + ability.getSourceSelectIndex()
                : ability.getSkillId();
    }

    private static final class CastSnapshot {
        final int abilityId;
        final int sourceSkill;
        final boolean shift;
        /**
         * Each effect instance is copied, so later changes to the player's effects do not alter
         * this baseline.
         */
        final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
        final CompoundTag data;
        final Map<EquipmentSlot, Item> items = new HashMap<>();

        CastSnapshot(ServerPlayer player, int abilityId, int sourceSkill, boolean shift) {
            this.abilityId = abilityId;
            this.sourceSkill = sourceSkill;
            this.shift = shift;
            player.m_21221_().forEach((effect, instance) -> this.effects.put(effect, new MobEffectInstance(instance)));
            this.data = player.getPersistentData().m_6426_();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                this.items.put(slot, player.m_6844_(slot).m_41720_());
            }
        }

        /**
         * Order matters: skill 205 tracks only the "infinity" flag, skills in the fixed table
         * track only their one effect, and all others fall through to comparing against the
         * snapshot.
         */
        ActiveDrain activatedState(ServerPlayer player) {
            ActiveDrain drain = new ActiveDrain(this.abilityId, this.sourceSkill, this.shift);
            if (this.sourceSkill == 205) {
                drain.flags.add("infinity");
                return drain;
            }
            MobEffect trackedEffect = switch (this.sourceSkill) {
                case 910 -> JujutsucraftModMobEffects.STAR_RAGE.get();
                case 1009 -> JujutsucraftModMobEffects.DEATH_PAINTING_BLOOD.get();
                case 1905 -> JujutsucraftModMobEffects.PROJECTION_SORCERY.get();
                case 2119 -> JujutsucraftModMobEffects.SUKUNA_EFFECT.get();
                case 3005 -> JujutsucraftModMobEffects.PRAYER_SONG.get();
                case 4006 -> JujutsucraftModMobEffects.EFFECT_REIKI.get();
                case 4007 -> JujutsucraftModMobEffects.EFFECT_KIRIN.get();
                case 715 -> JujutsucraftModMobEffects.MYTHICAL_BEAST_AMBER_EFFECT.get();
                default -> null;
            };
            if (trackedEffect != null) {
                ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(trackedEffect);
                if (effectId != null) {
                    drain.effects.add(effectId.toString());
                }
                return drain;
            }
            // Effects newly added or refreshed by the cast, minus the generic cast/cooldown markers
            for (Map.Entry<MobEffect, MobEffectInstance> entry : player.m_21221_().entrySet()) {
                MobEffect effect = entry.getKey();
                MobEffectInstance before = this.effects.get(effect);
                // Refreshed means the effect is new, has a longer duration, or a different
                // amplifier; for example duration 100 before and 200 after counts, while an effect
                // that only counted down does not.
                boolean refreshed = before == null
                        || entry.getValue().m_19557_() > before.m_19557_()
                        || entry.getValue().m_19564_() != before.m_19564_();
                if (!refreshed || effect == JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()
                        || effect == JujutsucraftModMobEffects.COOLDOWN_TIME.get()
                        || effect == JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()) {
                    continue;
                }
                ResourceLocation effectId = ForgeRegistries.MOB_EFFECTS.getKey(effect);
                if (effectId != null) {
                    drain.effects.add(effectId.toString());
                }
            }
            CompoundTag current = player.getPersistentData();
            for (String key : current.m_128431_()) {
                // Tag type 1 is the NBT byte type that booleans are stored as; a flag counts only
                // if it is true now and was false before the cast.
                if (current.m_128425_(key, 1) && stateFlag(key) && current.m_128471_(key)
                        && !this.data.m_128471_(key)) {
                    drain.flags.add(key);
                }
            }
            // Records each slot whose non-empty item differs from the snapshot, keyed by the
            // slot's enum name so isActive can look the slot up again.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = player.m_6844_(slot);
                if (stack.m_41619_() || stack.m_41720_() == this.items.get(slot)) {
                    continue;
                }
                ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                if (itemId != null) {
                    drain.items.put(slot.name(), itemId.toString());
                }
            }
            return drain;
        }
    }

    // Boolean persistent-data keys that mark a running ability, excluding this mod's own keys
    private static boolean stateFlag(String key) {
        // For example "fooActive" and "infinity" pass, while "jjr_x_active" is rejected by its
        // prefix.
        return !key.startsWith("jjr") && !key.startsWith("Jjrb")
                && (key.endsWith("_active") || key.endsWith("Active") || "infinity".equals(key));
    }

    /**
     * What a running ability left behind (flags, effects, equipped items) and how to detect or
     * stop it; a drain counts as running if any one marker is present.
     */
    static final class ActiveDrain {
        final int abilityId;
        final int sourceSkill;
        final boolean shift;
        final DrainTimer timer = new DrainTimer();
        final Set<String> effects = new HashSet<>();
        final Set<String> flags = new HashSet<>();
        final Map<String, String> items = new HashMap<>();

        ActiveDrain(int abilityId, int sourceSkill, boolean shift) {
            this.abilityId = abilityId;
            this.sourceSkill = sourceSkill;
            this.shift = shift;
        }

        /**
         * Skill 205 is judged solely by the "infinity" flag, ignoring the other sets.
         */
        boolean isActive(ServerPlayer player) {
            if (this.sourceSkill == 205) {
                return player.getPersistentData().m_128471_("infinity");
            }
            for (String key : this.flags) {
                if (player.getPersistentData().m_128471_(key)) {
                    return true;
                }
            }
            for (String key : this.effects) {
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(key));
                if (effect != null && player.m_21023_(effect)) {
                    return true;
                }
            }
            // An item marker matches only in the exact slot it was recorded for, by comparing
            // registry id strings.
            for (Map.Entry<String, String> entry : this.items.entrySet()) {
                ItemStack stack = player.m_6844_(EquipmentSlot.valueOf(entry.getKey()));
                if (!stack.m_41619_() && entry.getValue().equals(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scans every inventory slot for any tracked item id, regardless of where it is held; a
         * drain with no items never owns equipment.
         */
        boolean ownsEquipment(ServerPlayer player) {
            if (this.items.isEmpty()) {
                return false;
            }
            for (int index = 0; index < player.m_150109_().m_6643_(); index++) {
                ItemStack stack = player.m_150109_().m_8020_(index);
                if (!stack.m_41619_() && this.items.containsValue(String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_())))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Turns each flag off and removes each effect; skill 205 also loses the infinity effect.
         * Equipped items are not removed.
         */
        void stop(ServerPlayer player) {
            for (String key : this.flags) {
                player.getPersistentData().m_128379_(key, false);
            }
            for (String key : this.effects) {
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(key));
                if (effect != null) {
                    player.m_21195_(effect);
                }
            }
            if (this.sourceSkill == 205) {
                player.m_21195_(JujutsucraftModMobEffects.INFINITY_EFFECT.get());
            }
        }

        /**
         * Returns null when no items are tracked; the copy has a fresh timer and drops flags and
         * effects.
         */
        ActiveDrain equipmentOnly() {
            if (this.items.isEmpty()) {
                return null;
            }
            ActiveDrain drain = new ActiveDrain(this.abilityId, this.sourceSkill, this.shift);
            drain.items.putAll(this.items);
            return drain;
        }

        /**
         * The timer is not written, so a loaded drain restarts its 20-tick count from zero.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("abilityId", this.abilityId);
            tag.m_128405_("sourceSkill", this.sourceSkill);
            tag.m_128379_("shift", this.shift);
            tag.m_128365_("effects", strings(this.effects));
            tag.m_128365_("flags", strings(this.flags));
            CompoundTag equipment = new CompoundTag();
            this.items.forEach(equipment::m_128359_);
            tag.m_128365_("items", equipment);
            return tag;
        }

        /**
         * List type 8 is the NBT string type; missing keys read as 0, false or empty under NBT
         * defaults.
         */
        static ActiveDrain load(CompoundTag tag) {
            ActiveDrain drain = new ActiveDrain(
                    tag.m_128451_("abilityId"),
                    tag.m_128451_("sourceSkill"),
                    tag.m_128471_("shift"));
            drain.effects.addAll(strings(tag.m_128437_("effects", 8)));
            drain.flags.addAll(strings(tag.m_128437_("flags", 8)));
            CompoundTag equipment = tag.m_128469_("items");
            for (String key : equipment.m_128431_()) {
                drain.items.put(key, equipment.m_128461_(key));
            }
            return drain;
        }
    }

    /**
     * Converts a set to a list of string tags in the set's iteration order.
     */
    private static ListTag strings(Set<String> values) {
        ListTag list = new ListTag();
        for (String value : values) {
            list.add(StringTag.m_129297_(value));
        }
        return list;
    }

    /**
     * Reads a list of string tags back into a set, collapsing any duplicates.
     */
    private static Set<String> strings(ListTag list) {
        Set<String> values = new HashSet<>();
        for (int index = 0; index < list.size(); index++) {
            values.add(list.m_128778_(index));
        }
        return values;
    }
}
