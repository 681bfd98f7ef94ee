package com.lanravan.util;

import com.lanravan.data.LevelingConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.PlayerLevelingManager;
import com.lanravan.data.SorcererRank;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Resolves the effective value of every leveling stat for a player from the player's
 * leveling data in {@link PlayerLevelingManager} and the leveling config.
 */
public final class LevelingStatResolver {
    private LevelingStatResolver() {
    }

    /** Whether stat leveling is active at all (config toggle). */
    public static boolean isActive() {
        return OverallConfigManager.getConfig().getLeveling().isEnabled();
    }

    /**
     * Stat ids: 0 CE max, 1 CE regen, 2 power, 3 armor, 4 speed, 5 clashing, 6 health, 7 fatigue
     * reduction, 8 strength, 9 toughness. This does not check the leveling toggle, so callers gate
     * with isActive or appliesTo.
     */
    public static double statForPlayer(UUID uuid, int stat) {
        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();
        PlayerLevelingData data = PlayerLevelingManager.getOrCreate(uuid);
        return cfg.effectiveValue(stat, data.getPoints(stat));
    }

    public static double ceMax(UUID uuid) {
        return statForPlayer(uuid, 0);
    }

    public static double ceRegen(UUID uuid) {
        return statForPlayer(uuid, 1);
    }

    /** Technique power. */
    public static double power(UUID uuid) {
        return statForPlayer(uuid, 2);
    }

    /** Physical strength. */
    public static double strength(UUID uuid) {
        return statForPlayer(uuid, 8);
    }

    /** Movement speed. */
    public static double speed(UUID uuid) {
        return statForPlayer(uuid, 4);
    }

    public static double clashingPower(UUID uuid) {
        return statForPlayer(uuid, 5);
    }

    public static double healthBonus(UUID uuid) {
        return statForPlayer(uuid, 6);
    }

    public static double armorBonus(UUID uuid) {
        return statForPlayer(uuid, 3);
    }

    public static double toughnessBonus(UUID uuid) {
        return statForPlayer(uuid, 9);
    }

    /** Strength for physical skills, power otherwise. */
    public static double skillDamage(UUID uuid, boolean physical) {
        return physical
                ? strength(uuid)
                : power(uuid);
    }

    /** Fatigue reduction clamped to [0,1]. */
    public static double fatigueReduction(UUID uuid) {
        double v = statForPlayer(uuid, 7);
        // Negative and NaN values give 0, because NaN > 0 is false. Values above 1 are capped at
        // 1.
        return v > 0 ? Math.min(1.0, v) : 0.0;
    }

    /** Current grade of a player. */
    public static SorcererRank gradeForPlayer(UUID uuid) {
        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();
        PlayerLevelingData data = PlayerLevelingManager.getOrCreate(uuid);
        // The grade comes from the level, not from the points spent on stats.
        return cfg.gradeForLevel(data.getLevel());
    }

    /**
     * True when this entity should have its leveling stats applied at all: leveling is
     * active and the entity is a server player.
     */
    public static boolean appliesTo(Entity entity) {
        if (!isActive()) return false;
        // Non-player entities and client-side players are excluded.
        return entity instanceof ServerPlayer;
    }
}
