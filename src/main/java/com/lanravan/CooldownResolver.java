/*
 * Tracks ability cooldowns as absolute end ticks in an entity's persistent data, with one slot per
 * effect kind (normal or combat) and per clamped amplifier (0 or 1). Cooldown lengths come from a
 * pending override value or from the enabled ability of the active or selected skill, with the
 * shift variant chosen when it applies. The begin, restart and extend methods write slot end
 * ticks, and the getters compare them against the world's current tick to report remaining ticks.
 * Nearly every slot operation first calls migrateLegacySlot, so even the read methods can rewrite
 * persistent data. In the return values, -1 generally means nothing is tracked or nothing
 * resolved, and 0 means tracked but already expired.
 */
package com.lanravan;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AdvancementHelper;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public final class CooldownResolver {
    public static final int EFFECT_KIND_NORMAL = 1;
    public static final int EFFECT_KIND_COMBAT = 2;

    /**
     * Highest amplifier that gets its own slot; the two end-key arrays must each hold
     * MAX_TRACKED_AMP + 1 entries, because getEndKey indexes them directly.
     */
    private static final int MAX_TRACKED_AMP = 1;
    /**
     * Optional cooldown override. This class only reads it; any value of zero or above takes
     * precedence over the ability's configured cooldown.
     */
    private static final String PENDING_COOLDOWN = "jjr_pending_cooldown_ticks";
    private static final String[] NORMAL_END_KEYS = {
            "jjr_cooldown_normal_end_tick_amp0",
            "jjr_cooldown_normal_end_tick_amp1"
    };
    private static final String[] COMBAT_END_KEYS = {
            "jjr_cooldown_combat_end_tick_amp0",
            "jjr_cooldown_combat_end_tick_amp1"
    };

    /**
     * Older single-slot keys, one end tick and one amplifier per kind; migrateLegacySlot folds
     * them into the per-amplifier slots.
     */
    private static final String LEGACY_NORMAL_END = "jjr_cooldown_normal_end_tick";
    private static final String LEGACY_NORMAL_AMP = "jjr_cooldown_normal_amplifier";
    private static final String LEGACY_COMBAT_END = "jjr_cooldown_combat_end_tick";
    private static final String LEGACY_COMBAT_AMP = "jjr_cooldown_combat_amplifier";

    private CooldownResolver() {}

    public static int resolvePendingOrConfiguredCooldown(Entity entity) {
        if (entity == null) {
            return -1;
        }
        int pendingCooldown = entity.getPersistentData().m_128451_(PENDING_COOLDOWN);
        if (pendingCooldown >= 0) {
            return pendingCooldown;
        }
        return resolveConfiguredCooldown(entity);
    }

    /**
     * Falls back from the active skill to the selected skill whenever the active one has no
     * enabled ability; a physical flag on the chosen variant (shift or plain) gives COMBAT. With
     * no usable ability, the capability's PhysicalAttack flag decides instead.
     */
    public static int resolveConfiguredEffectKind(Entity entity) {
        if (entity == null) {
            return EFFECT_KIND_NORMAL;
        }

        int activeSkill = entity.getPersistentData().m_128451_("jjr_active_skill");
        AbilityData ability = null;
        if (activeSkill > 0) {
            ability = CTResolver.getAbilityBySkillIdForPlayer(entity, activeSkill);
        }
        if (ability == null || !ability.isEnabled()) {
            activeSkill = resolveSelectedSkillId(entity);
            if (activeSkill > 0) {
                ability = CTResolver.getAbilityBySkillIdForPlayer(entity, activeSkill);
            }
        }
        if (ability != null && ability.isEnabled()) {
            boolean shiftUsed = resolveShiftUsed(entity, ability);
            boolean physical = shiftUsed ? ability.isShiftPhysical() : ability.isPhysical();
            return physical ? EFFECT_KIND_COMBAT : EFFECT_KIND_NORMAL;
        }

        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars != null && vars.PhysicalAttack) {
            return EFFECT_KIND_COMBAT;
        }
        return EFFECT_KIND_NORMAL;
    }

    /**
     * The amplifier depends only on the last two digits of the skill id: 1502 gives index 2 and
     * amplifier 1, while 1505 gives index 5 and amplifier 0. Unlike the other resolvers, this does
     * not check whether the ability exists or is enabled.
     */
    public static int resolveConfiguredAmplifier(Entity entity) {
        if (entity == null) {
            return 0;
        }

        int activeSkill = entity.getPersistentData().m_128451_("jjr_active_skill");
        if (activeSkill <= 0) {
            activeSkill = resolveSelectedSkillId(entity);
        }
        if (activeSkill > 0) {
            int selectIndex = Math.floorMod(activeSkill, 100);
            if (selectIndex >= 0 && selectIndex <= 2) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Precedence is the normal slots, then the combat slots, then the pending override, then the
     * configured cooldown; a normal slot that is tracked but expired returns 0 and stops the
     * search before combat is checked.
     */
    public static int resolveManagedOrPendingCooldown(Entity entity) {
        int normal = getManagedRemainingCooldown(entity, EFFECT_KIND_NORMAL);
        if (normal >= 0) {
            return normal;
        }
        int combat = getManagedRemainingCooldown(entity, EFFECT_KIND_COMBAT);
        if (combat >= 0) {
            return combat;
        }
        if (entity == null) {
            return -1;
        }
        int pendingCooldown = entity.getPersistentData().m_128451_(PENDING_COOLDOWN);
        if (pendingCooldown >= 0) {
            return pendingCooldown;
        }
        return resolveConfiguredCooldown(entity);
    }

    public static int resolveManagedOrPendingCooldown(Entity entity, int effectKind) {
        int managed = getManagedRemainingCooldown(entity, effectKind);
        if (managed >= 0) {
            return managed;
        }
        if (entity == null) {
            return -1;
        }
        int pendingCooldown = entity.getPersistentData().m_128451_(PENDING_COOLDOWN);
        if (pendingCooldown >= 0) {
            return pendingCooldown;
        }
        return resolveConfiguredCooldown(entity);
    }

    /**
     * Starts a cooldown only when the slot is free or expired; a running one keeps its end. With
     * now 1000, a stored end of 1050 and configured 200, the method returns 50 and leaves the end
     * unchanged. If instead the end is 900, it writes 1200 and returns 200.
     */
    public static int beginManagedCooldown(Entity entity, int effectKind, int configuredCooldown, int amplifier) {
        if (entity == null) {
            return configuredCooldown;
        }
        if (configuredCooldown < 0) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);
        int amp = clampAmp(amplifier);
        // A zero cooldown removes the slot, so a later lookup for it reports -1 rather than 0.
        if (configuredCooldown == 0) {
            clearManagedCooldownSlot(entity, effectKind, amp);
            return 0;
        }

        long now = entity.m_9236_().m_46467_();
        String endKey = getEndKey(effectKind, amp);
        long endTick = entity.getPersistentData().m_128454_(endKey);
        if (endTick <= now) {
            endTick = now + configuredCooldown;
            entity.getPersistentData().m_128356_(endKey, endTick);
        }

        long remaining = endTick - now;
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    /**
     * Unlike beginManagedCooldown, this returns the configured length itself rather than reading
     * the slot back.
     */
    public static int restartManagedCooldown(Entity entity, int effectKind, int configuredCooldown, int amplifier) {
        if (entity == null) {
            return configuredCooldown;
        }
        if (configuredCooldown < 0) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);
        int amp = clampAmp(amplifier);
        if (configuredCooldown == 0) {
            clearManagedCooldownSlot(entity, effectKind, amp);
            return 0;
        }

        long now = entity.m_9236_().m_46467_();
        String endKey = getEndKey(effectKind, amp);
        // Forced restart: overwrite to full cooldown instead of keeping old expiry.
        long endTick = now + configuredCooldown;
        entity.getPersistentData().m_128356_(endKey, endTick);
        return configuredCooldown;
    }

    /**
     * Pushes back every still-running slot of the kind, skipping unset and expired ones, and
     * returns the largest new remaining time, or -1 if none were running. For example, with now
     * 1000, ends 1030 and 1100, and delta 20, the ends become 1050 and 1120 and the method returns
     * 120.
     */
    public static int extendManagedCooldownEnd(Entity entity, int effectKind, int deltaTicks) {
        if (entity == null || deltaTicks <= 0) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);
        long now = entity.m_9236_().m_46467_();
        int best = -1;
        for (int amp = 0; amp <= MAX_TRACKED_AMP; amp++) {
            String endKey = getEndKey(effectKind, amp);
            long endTick = entity.getPersistentData().m_128454_(endKey);
            if (endTick <= 0L || endTick <= now) {
                continue;
            }
            endTick += deltaTicks;
            entity.getPersistentData().m_128356_(endKey, endTick);
            long remaining = endTick - now;
            if (remaining > 0L) {
                best = Math.max(best, (int) Math.min(Integer.MAX_VALUE, remaining));
            }
        }
        return best;
    }

    /**
     * Single-slot form: an unset or expired slot is not revived and yields -1.
     */
    public static int extendManagedCooldownEnd(Entity entity, int effectKind, int amplifier, int deltaTicks) {
        if (entity == null || deltaTicks <= 0) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);
        int amp = clampAmp(amplifier);
        long now = entity.m_9236_().m_46467_();
        String endKey = getEndKey(effectKind, amp);
        long endTick = entity.getPersistentData().m_128454_(endKey);
        if (endTick <= 0L || endTick <= now) {
            return -1;
        }
        endTick += deltaTicks;
        entity.getPersistentData().m_128356_(endKey, endTick);
        long remaining = endTick - now;
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    public static int getPendingCooldown(Entity entity) {
        if (entity == null) {
            return -1;
        }
        return entity.getPersistentData().m_128451_(PENDING_COOLDOWN);
    }

    /**
     * With no slots tracked, both kinds give -1, so the max stays -1; with any tracked slot, it is
     * that kind's value.
     */
    public static int getManagedRemainingCooldown(Entity entity) {
        int normal = getManagedRemainingCooldown(entity, EFFECT_KIND_NORMAL);
        int combat = getManagedRemainingCooldown(entity, EFFECT_KIND_COMBAT);
        return Math.max(normal, combat);
    }

    /**
     * Scans from the highest amplifier down and returns the first slot still running, not the
     * longest one. With amp1 ending in 40 ticks and amp0 in 100, this returns 40. If amp1 is
     * stored but expired, it moves on and returns amp0's 100. If every stored slot has expired, it
     * returns 0, and if nothing is stored, it returns -1.
     */
    public static int getManagedRemainingCooldown(Entity entity, int effectKind) {
        if (entity == null) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);

        long now = entity.m_9236_().m_46467_();
        boolean anyTracked = false;
        for (int amp = MAX_TRACKED_AMP; amp >= 0; amp--) {
            long endTick = entity.getPersistentData().m_128454_(getEndKey(effectKind, amp));
            if (endTick <= 0L) {
                continue;
            }
            anyTracked = true;
            long remaining = endTick - now;
            if (remaining > 0L) {
                return (int) Math.min(Integer.MAX_VALUE, remaining);
            }
        }

        return anyTracked ? 0 : -1;
    }

    /**
     * Same three-way result as getManagedRemainingCooldown, but it takes the longest remaining
     * time across all amplifiers; in the 40/100 example, this returns 100.
     */
    public static int getManagedMaxRemainingCooldown(Entity entity, int effectKind) {
        if (entity == null) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);

        long now = entity.m_9236_().m_46467_();
        int best = -1;
        boolean anyTracked = false;
        for (int amp = 0; amp <= MAX_TRACKED_AMP; amp++) {
            long endTick = entity.getPersistentData().m_128454_(getEndKey(effectKind, amp));
            if (endTick <= 0L) {
                continue;
            }
            anyTracked = true;
            long remaining = endTick - now;
            if (remaining <= 0L) {
                continue;
            }
            int remainingTicks = (int) Math.min(Integer.MAX_VALUE, remaining);
            if (remainingTicks > best) {
                best = remainingTicks;
            }
        }

        if (best > 0) {
            return best;
        }
        return anyTracked ? 0 : -1;
    }

    public static int getManagedRemainingCooldownForAmp(Entity entity, int effectKind, int amplifier) {
        if (entity == null) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);
        int amp = clampAmp(amplifier);
        long endTick = entity.getPersistentData().m_128454_(getEndKey(effectKind, amp));
        if (endTick <= 0L) {
            return -1;
        }
        long remaining = endTick - entity.m_9236_().m_46467_();
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, remaining);
    }

    /**
     * Returns the highest amplifier whose end lies after the current tick; expired and unset slots
     * are skipped, and -1 means none are running.
     */
    public static int getManagedDominantAmplifier(Entity entity, int effectKind) {
        if (entity == null) {
            return -1;
        }
        migrateLegacySlot(entity, effectKind);

        long now = entity.m_9236_().m_46467_();
        for (int amp = MAX_TRACKED_AMP; amp >= 0; amp--) {
            long endTick = entity.getPersistentData().m_128454_(getEndKey(effectKind, amp));
            if (endTick > now) {
                return amp;
            }
        }
        return -1;
    }

    /**
     * Maps the no-running-slot result -1 to amplifier 0, so callers always get a valid slot index.
     */
    public static int getManagedCooldownAmplifier(Entity entity, int effectKind) {
        int dominant = getManagedDominantAmplifier(entity, effectKind);
        return dominant < 0 ? 0 : dominant;
    }

    public static void clearManagedCooldown(Entity entity) {
        clearManagedCooldown(entity, EFFECT_KIND_NORMAL);
        clearManagedCooldown(entity, EFFECT_KIND_COMBAT);
    }

    /**
     * Does not migrate first; it clears the legacy end and amplifier keys directly along with
     * every per-amplifier slot.
     */
    public static void clearManagedCooldown(Entity entity, int effectKind) {
        if (entity == null) {
            return;
        }
        for (int amp = 0; amp <= MAX_TRACKED_AMP; amp++) {
            entity.getPersistentData().m_128473_(getEndKey(effectKind, amp));
        }
        entity.getPersistentData().m_128473_(getLegacyEndKey(effectKind));
        entity.getPersistentData().m_128473_(getLegacyAmpKey(effectKind));
    }

    public static void clearManagedCooldownSlot(Entity entity, int effectKind, int amplifier) {
        if (entity == null) {
            return;
        }
        int amp = clampAmp(amplifier);
        entity.getPersistentData().m_128473_(getEndKey(effectKind, amp));
    }

    /**
     * Only slots with a positive end at or before the current tick are cleared; running slots and
     * unset ones are left as they are.
     */
    public static void clearExpiredManagedCooldowns(Entity entity) {
        if (entity == null) {
            return;
        }
        long now = entity.m_9236_().m_46467_();
        for (int kind : new int[] { EFFECT_KIND_NORMAL, EFFECT_KIND_COMBAT }) {
            migrateLegacySlot(entity, kind);
            for (int amp = 0; amp <= MAX_TRACKED_AMP; amp++) {
                String endKey = getEndKey(kind, amp);
                long endTick = entity.getPersistentData().m_128454_(endKey);
                if (endTick > 0L && endTick <= now) {
                    entity.getPersistentData().m_128473_(endKey);
                }
            }
        }
    }

    /**
     * A pending or configured cooldown of zero gives a cost origin of 0, and only a negative
     * result (nothing resolved) uses the fallback.
     */
    public static double resolveSyncCostOrigin(Entity entity, double fallbackCost) {
        if (entity == null) {
            return fallbackCost;
        }

        int configuredCooldown = resolvePendingOrConfiguredCooldown(entity);
        if (configuredCooldown < 0) {
            return fallbackCost;
        }
        return toCooldownCostOrigin(configuredCooldown);
    }

    /**
     * An enabled ability is required: the active skill is tried first, then the selected skill. -1
     * means neither resolved to an enabled ability. The shift cooldown is used only when
     * resolveShiftUsed holds, which needs a shift variant.
     */
    public static int resolveConfiguredCooldown(Entity entity) {
        if (entity == null) {
            return -1;
        }

        int activeSkill = entity.getPersistentData().m_128451_("jjr_active_skill");
        AbilityData ability = null;
        if (activeSkill > 0) {
            ability = CTResolver.getAbilityBySkillIdForPlayer(entity, activeSkill);
        }
        if (ability == null || !ability.isEnabled()) {
            activeSkill = resolveSelectedSkillId(entity);
            if (activeSkill <= 0) {
                return -1;
            }
            ability = CTResolver.getAbilityBySkillIdForPlayer(entity, activeSkill);
            if (ability == null || !ability.isEnabled()) {
                return -1;
            }
        }

        boolean shiftUsed = resolveShiftUsed(entity, ability);
        if (shiftUsed) {
            return ability.getShiftCooldownTicks();
        }
        return ability.getCooldownTicks();
    }

    /**
     * Examples: 10 ticks gives 40.0, 60 ticks gives 120.0, and 0 or fewer gives 0.0.
     */
    public static double toCooldownCostOrigin(int cooldownTicks) {
        if (cooldownTicks <= 0) {
            return 0.0D;
        }
        // At least 20 ticks, doubled.
        return Math.max(cooldownTicks, 20) * 2.0D;
    }

    /**
     * A positive foreign target skill overrides the capability values. Otherwise the id is the
     * technique number times 100 plus the select index, so technique 6 with select 3 gives 603.
     * The second technique is used when SecondTechnique is set, and the excluded techniques, or a
     * negative select index, give -1.
     */
    private static int resolveSelectedSkillId(Entity entity) {
        int foreignTargetSkill = entity.getPersistentData().m_128451_("jjr_foreign_target_skill");
        if (foreignTargetSkill > 0) {
            return foreignTargetSkill;
        }

        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) {
            return -1;
        }
        // The capability stores these as doubles, so they are rounded to the nearest int before
        // building the id.
        int techniqueNumber = (int) Math.round(vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        int selectIndex = (int) Math.round(vars.PlayerSelectCurseTechnique);
        if (techniqueNumber == 0 || techniqueNumber == 18 || JujutsuAlmCompat.isAlmManagedTechnique(techniqueNumber) || selectIndex < 0) {
            return -1;
        }
        return techniqueNumber * 100 + selectIndex;
    }

    /**
     * Without a shift variant this is always false. Otherwise, the stored jjr_shift_used flag is
     * enough on its own, while the live flag_shift or m_6144_ check also needs AdvancementHelper's
     * requirements to pass.
     */
    private static boolean resolveShiftUsed(Entity entity, AbilityData ability) {
        if (ability == null || !ability.hasShiftVariant()) {
            return false;
        }
        if (entity.getPersistentData().m_128471_("jjr_shift_used")) {
            return true;
        }

        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) {
            return false;
        }
        return (vars.flag_shift || entity.m_6144_()) && AdvancementHelper.meetsShiftRequirements(entity, ability, vars);
    }

    /**
     * Keeps amplifiers inside the tracked slot range, so 5 maps to slot 1 and -2 maps to slot 0.
     */
    private static int clampAmp(int amplifier) {
        if (amplifier < 0) {
            return 0;
        }
        if (amplifier > MAX_TRACKED_AMP) {
            return MAX_TRACKED_AMP;
        }
        return amplifier;
    }

    /**
     * Any kind other than COMBAT maps to the normal keys. amp must already be in
     * 0..MAX_TRACKED_AMP, either clamped or taken from a bounded loop, or the array index fails.
     */
    private static String getEndKey(int effectKind, int amp) {
        String[] keys = effectKind == EFFECT_KIND_COMBAT ? COMBAT_END_KEYS : NORMAL_END_KEYS;
        return keys[amp];
    }

    private static String getLegacyEndKey(int effectKind) {
        return effectKind == EFFECT_KIND_COMBAT ? LEGACY_COMBAT_END : LEGACY_NORMAL_END;
    }

    private static String getLegacyAmpKey(int effectKind) {
        return effectKind == EFFECT_KIND_COMBAT ? LEGACY_COMBAT_AMP : LEGACY_NORMAL_AMP;
    }

    /**
     * Moves a legacy end tick into the slot for its clamped amplifier, keeping whichever end is
     * later. A legacy end of 500 with amplifier 3 goes to slot 1, but if slot 1 already holds 800,
     * 800 stays. Both legacy keys are then cleared, so the migration runs only once per stored
     * value.
     */
    private static void migrateLegacySlot(Entity entity, int effectKind) {
        if (entity == null) {
            return;
        }

        String legacyEndKey = getLegacyEndKey(effectKind);
        long legacyEnd = entity.getPersistentData().m_128454_(legacyEndKey);
        if (legacyEnd <= 0L) {
            return;
        }

        int legacyAmp = clampAmp(entity.getPersistentData().m_128451_(getLegacyAmpKey(effectKind)));
        String newKey = getEndKey(effectKind, legacyAmp);
        long existing = entity.getPersistentData().m_128454_(newKey);
        if (legacyEnd > existing) {
            entity.getPersistentData().m_128356_(newKey, legacyEnd);
        }

        entity.getPersistentData().m_128473_(legacyEndKey);
        entity.getPersistentData().m_128473_(getLegacyAmpKey(effectKind));
    }
}
