/*
 * Calls into optional addon mods by reflection when a borrowed ability starts. Each call is keyed
 * on skill ids of the form technique × 100 + slot and gated by ModCompat load checks.
 * addonHandlesManagedStart lets an addon refuse or take over a start, and afterManagedStart writes
 * per-addon persistent-data flags and counters for the started skill. The JujutsuAddon adapter
 * methods are bound once into static Method fields; any failure in binding or calling them latches
 * jjaUnavailable and turns every related hook into a no-op. Other addon classes are looked up on
 * each call through call, which remembers unreachable class names.
 */
package com.lanravan.util;

import com.lanravan.compat.ModCompat;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reflective hooks into addon mods for abilities borrowed from them. */
public final class AddonCastHooks {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final String JJA_ADAPTER =
            "com.arf8vhg7.jja.integration.jjc.adapter.StartCursedTechniqueProcedureAdapter";
    /**
     * Inclusive range of technique numbers (skillId / 100) whose starts get the negative skill
     * marker in afterManagedStart.
     */
    private static final int EXPANSION_FIRST_TECHNIQUE = 8000;
    private static final int EXPANSION_LAST_TECHNIQUE = 8005;
    /**
     * Bound together by bindJujutsuAddon; jjaStarted is assigned last, so a non-null value means
     * all four were found.
     */
    private static Method jjaEnterScope, jjaExitScope, jjaResolveSkill, jjaStarted;
    /**
     * Once set it stays set, so a single failed bind or call disables every JujutsuAddon hook.
     */
    private static boolean jjaUnavailable;
    private static final String SLOP_PARTIAL_UNLOCK =
            "com.stovetoptoad.jujutsuslop.rika.PartialRikaUnlock";
    private static final String SLOP_RIKA_STRIKES =
            "com.stovetoptoad.jujutsuslop.rika.RikaStrikes";
    private static final String EXPANSION_BLUE_MAX =
            "net.mcreator.tojimod.procedures.BlueMaxProcedure";
    private static final String EXPANSION_LAPSE_BLUE =
            "net.mcreator.tojimod.procedures.LapseBlueProcedure";
    private static final String EXPANSION_CAST_GUARD =
            "net.mcreator.tojimod.procedures.GojoCastGuard";
    /**
     * Persistent-data keys reset to zero whenever a technique 28, slot 16-23 start is recorded.
     */
    private static final String[] ANGEL_COUNTERS = {"lightball_count", "burst_charge",
            "target_id", "beam_charge", "beam_length", "rain_count",
            "flare_charge", "flare_radius"};
    /**
     * Class names whose lookup or call failed once; from then on call returns null for every
     * method of those classes.
     */
    private static final Set<String> UNREACHABLE = new HashSet<>();

    private AddonCastHooks() {}

    public static void enterManagedStart(Entity entity) {
        if (bindJujutsuAddon()) invoke(jjaEnterScope, entity);
    }

    public static void exitManagedStart(Entity entity) {
        if (bindJujutsuAddon()) invoke(jjaExitScope, entity);
    }

    /**
     * Returns the adapter's value, or the given skill unchanged when the addon is absent or the
     * call fails; a null result fails on unboxing and is treated like any other failure.
     */
    public static double resolveStartedSkill(Entity entity, double skill) {
        if (!bindJujutsuAddon()) return skill;
        try {
            return (Double) jjaResolveSkill.invoke(null, entity, skill);
        } catch (ReflectiveOperationException | RuntimeException e) {
            disableJujutsuAddon(e);
            return skill;
        }
    }

    /**
     * Returns true when an addon refused or took over the start, and only a ServerPlayer in a
     * ServerLevel is considered. For example, 800310 gives technique 8003 and slot 10.
     */
    public static boolean addonHandlesManagedStart(Entity entity, int skillId) {
        if (!(entity instanceof ServerPlayer player)
                || !(player.m_9236_() instanceof ServerLevel level)) return false;
        CompoundTag data = player.getPersistentData();
        int slot = skillId % 100;

        if (ModCompat.isSlopLoaded()) {
            if (skillId == 511) {
                // A null result from an unreachable class also counts as not unlocked, so refuse
                // is attempted and the start is still reported as handled.
                if (!Boolean.TRUE.equals(call(SLOP_PARTIAL_UNLOCK, "unlocked",
                        new Class[]{Entity.class}, player))) {
                    call(SLOP_PARTIAL_UNLOCK, "refuse",
                            new Class[]{ServerPlayer.class}, player);
                    return true;
                }
            }
            if (skillId == 512 || skillId == 513) {
                // Skills 512 and 513 are reported as handled whatever activate returns.
                call(SLOP_RIKA_STRIKES, "activate",
                        new Class[]{ServerPlayer.class, int.class}, player, slot);
                return true;
            }
        }
        if (ModCompat.isJjsnrLoaded() && skillId == 4012) {
            player.m_21195_(JujutsucraftModMobEffects.EFFECT_REIKI.get());
            player.m_21195_(JujutsucraftModMobEffects.EFFECT_KIRIN.get());
            return true;
        }
        // Each of the three calls can end the start; if none returns TRUE, the start is not
        // handled here and the method returns false.
        if (ModCompat.isExpansionLoaded() && skillId / 100 == 8003
                && ((slot >= 5 && slot <= 7) || (slot >= 10 && slot <= 12))) {
            Class<?>[] levelEntity = {ServerLevel.class, Entity.class};
            if (slot == 10 && Boolean.TRUE.equals(call(EXPANSION_BLUE_MAX,
                    "tryEndChannel", levelEntity, level, player))) return true;
            if (slot == 6 && Boolean.TRUE.equals(call(EXPANSION_LAPSE_BLUE,
                    "tryEndChantedAnomaly", levelEntity, level, player))) return true;
            if (Boolean.TRUE.equals(call(EXPANSION_CAST_GUARD, "isSlotBusy",
                    new Class<?>[]{ServerLevel.class, CompoundTag.class, double.class, long.class},
                    level, data, (double) slot, level.m_46467_()))) return true;
        }
        // Pairs with afterManagedStart, which sets dabura_shield_active when slot 22 of technique
        // 28 starts under a seal; the next 2822 start clears that flag instead of casting.
        if (ModCompat.isFaithLoaded() && skillId == 2822 && hasDaburaSeal(data)) {
            if (data.m_128471_("dabura_shield_active")) {
                data.m_128379_("dabura_shield_active", false);
                return true;
            }
            // Refuse while the shield cooldown is still running.
            return level.m_46467_() < data.m_128454_("dabura_shield_cooldown_until");
        }
        return false;
    }

    /** The Reaper addon pays this ability's cost itself. */
    public static boolean addonPaysCost(int skillId) {
        return skillId == 4416 && ModCompat.isReaperLoaded();
    }

    /**
     * Returns early for a null entity or when the level's m_5776_ is true.
     */
    public static void afterManagedStart(Entity entity, int executionSkillId, double cost) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (bindJujutsuAddon()) invoke(jjaStarted, entity);
        CompoundTag data = entity.getPersistentData();
        int slot = executionSkillId % 100;

        if (ModCompat.isSlopLoaded()) {
            if (executionSkillId == 209) data.m_128379_("jslop_teleport_auth", true);
            if (executionSkillId == 511) data.m_128379_("jslop_rika_partial_auth", true);
        }
        if (ModCompat.isReaperLoaded()) {
            if (executionSkillId == 209) data.m_128379_("blue_warp_auth", true);
            if (executionSkillId == 210) data.m_128379_("jreaper_miniblue", true);
            if (executionSkillId == 1207) data.m_128379_("jreaper_every_last_drop", true);
            if (executionSkillId == 4416) {
                // A negative cost is stored as 0.
                data.m_128347_("jreaper_reggie_nuke_cost", Math.max(0.0F, cost));
            }
        }
        if (ModCompat.isFaithLoaded()) {
            // For example, 2822 gives technique 28 and slot 22, which under a seal also arms the
            // shield that addonHandlesManagedStart checks.
            if (executionSkillId / 100 == 28 && slot >= 16 && slot <= 23) {
                boolean seal = hasDaburaSeal(data);
                data.m_128347_("angel_custom_skill", slot);
                data.m_128379_("is_dabura_skill", seal);
                for (String key : ANGEL_COUNTERS) data.m_128347_(key, 0.0D);
                data.m_128347_("burst_power", 1.0D);
                if (slot == 22 && seal) {
                    data.m_128379_("dabura_shield_active", true);
                    data.m_128379_("dabura_active", true);
                }
            } else if (executionSkillId == 4115) {
                data.m_128347_("spear_count", 0.0D);
                data.m_128379_("gravity_shift_mode", false);
            }
        }
        int techniqueNumber = executionSkillId / 100;
        if (ModCompat.isExpansionLoaded()
                && techniqueNumber >= EXPANSION_FIRST_TECHNIQUE
                && techniqueNumber <= EXPANSION_LAST_TECHNIQUE) {
            // Stores the slot offset below zero, so slot 7 gives -93.
            data.m_128347_("skill", -100.0D + slot);
        }
    }

    private static boolean hasDaburaSeal(CompoundTag data) {
        // Either the boolean flag or a positive remaining seal time counts as sealed.
        return data.m_128471_("has_dabura_seal") || data.m_128459_("dabura_seal_time") > 0.0D;
    }

    /**
     * Invokes a public static method with a null receiver; any lookup, invocation or linkage
     * failure logs a warning, marks the whole class unreachable and yields null.
     */
    private static Object call(String className, String method, Class<?>[] types,
            Object... args) {
        if (UNREACHABLE.contains(className)) return null;
        try {
            return Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            UNREACHABLE.add(className);
            LOGGER.warn("[LanraVan] {}.{} is not reachable for borrowed abilities: {}",
                    className, method, e);
            return null;
        }
    }

    /**
     * Returns false when the addon is not loaded or has already failed; otherwise it binds the
     * four adapter methods on first use.
     */
    private static boolean bindJujutsuAddon() {
        if (jjaUnavailable || !ModCompat.isJujutsuAddonLoaded()) return false;
        if (jjaStarted != null) return true;
        try {
            Class<?> adapter = Class.forName(JJA_ADAPTER);
            jjaEnterScope = adapter.getMethod("enterTechniqueStartScope", Entity.class);
            jjaExitScope = adapter.getMethod("exitTechniqueStartScope", Entity.class);
            jjaResolveSkill = adapter.getMethod(
                    "resolveStartedSkillValue", Entity.class, double.class);
            jjaStarted = adapter.getMethod("onTechniqueStarted", Entity.class);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disableJujutsuAddon(e);
            return false;
        }
    }

    private static void invoke(Method method, Entity entity) {
        try {
            method.invoke(null, entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            disableJujutsuAddon(e);
        }
    }

    /**
     * The guard keeps the warning to a single log line however many failures reach here.
     */
    private static void disableJujutsuAddon(Throwable e) {
        if (jjaUnavailable) return;
        jjaUnavailable = true;
        LOGGER.warn("[LanraVan] JujutsuAddon start hooks are not reachable for borrowed abilities: {}", e.toString());
    }
}
