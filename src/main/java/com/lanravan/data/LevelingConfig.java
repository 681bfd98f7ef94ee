package com.lanravan.data;

import com.google.gson.JsonObject;

/**
 * Leveling-system configuration.
 *
 * <p>Spending Sorcerer EXP raises the player level by one at a cost of {@link #getXpLevelCostBase()}
 * EXP per level, rising by {@link #getXpLevelCostPerLevel()} per level already gained and capped by
 * {@link #getXpLevelCostMax()}. The level cap is determined by {@link #getMaxLevel()}; the level at
 * which each grade is reached is given by {@link #getGradeLevel(SorcererRank)}.
 *
 * <p>Stat semantics: effective value = base + min(purchased points, point cap) * per-point increment.
 *
 * <p>The JSON schema ({@link #CONFIG_VERSION}) is flat — per-stat objects under {@code "stats"} and
 * per-grade levels under {@code "gradeLevel"}.
 */
public class LevelingConfig {
    /** JSON schema version; older files are migrated through the legacy reader. */
    public static final int CONFIG_VERSION = 2;

    /**
     * Every per-stat array is indexed by these constants: the names, keys, descriptions, defaults
     * and instance arrays. Reordering them changes which values belong to which stat.
     */
    public static final int STAT_CE_MAX = 0;
    public static final int STAT_CE_REGEN = 1;
    public static final int STAT_POWER = 2;
    public static final int STAT_ARMOR = 3;
    public static final int STAT_SPEED = 4;
    public static final int STAT_CLASHING = 5;
    public static final int STAT_HEALTH = 6;
    public static final int STAT_FATIGUE = 7;
    public static final int STAT_STRENGTH = 8;
    public static final int STAT_TOUGHNESS = 9;
    public static final int STAT_COUNT = 10;

    /** Ordered stat indices used for the GUI display order. */
    public static final int[] DISPLAY_ORDER = {
            STAT_CE_MAX, STAT_CE_REGEN, STAT_HEALTH, STAT_STRENGTH, STAT_POWER,
            STAT_ARMOR, STAT_TOUGHNESS, STAT_SPEED, STAT_FATIGUE, STAT_CLASHING
    };

    public static final String[] STAT_NAMES = {
            "Energy Max", "Energy Regen", "Power", "Armor", "Speed",
            "Clashing Power", "Health", "Fatigue", "Strength", "Armor Toughness"
    };
    /**
     * These are the JSON keys under "stats". A renamed key is not found on load, so that stat
     * keeps its defaults.
     */
    public static final String[] STAT_KEYS = {
            "energy_max", "energy_regen", "power", "armor", "speed",
            "clashing_power", "health", "fatigue", "strength", "toughness"
    };

    public static final String[] STAT_DESCRIPTIONS = {
            "Maximum cursed energy", "Cursed energy regained per second",
            "Damage of technique skills", "Armor points", "Sprint speed",
            "Domain clash power", "Extra max health", "Less fatigue from RCT",
            "Damage of physical skills and melee", "Armor toughness"
    };

    // Default per-stat base values and per-point increments.
    private static final double[] DEFAULT_BASE = {800.0, 1.0, 1.0, 0.0, 1.0, 11.0, 0.0, 0.0, 1.0, 0.0};
    private static final double[] DEFAULT_PER_POINT = {32.0, 0.2, 0.005, 0.15, 0.0025, 0.18, 0.3, 0.005, 0.005, 0.1};
    private static final int DEFAULT_MAX_POINTS = 100;
    private static final int[] DEFAULT_GRADE_LEVELS = {1, 15, 30, 45, 60, 75, 90};

    /** New-install progression defaults. */
    private static final int DEFAULT_MAX_LEVEL = 100;
    private static final int DEFAULT_POINTS_PER_LEVEL = 2;
    private static final double DEFAULT_XP_BASE = 2.0;
    private static final double DEFAULT_XP_PER_LEVEL = 0.1;
    private static final int DEFAULT_XP_MAX = 12;

    /** Defaults of the legacy schema, used to detect values that were customized. */
    private static final int LEGACY_MAX_LEVEL = 50;
    private static final int LEGACY_POINTS_PER_LEVEL = 3;
    private static final double LEGACY_XP_BASE = 5.0;
    private static final double LEGACY_XP_PER_LEVEL = 1.0;
    /**
     * The legacy schema has only the first eight stats. Strength and Toughness are derived during
     * migration. These tables serve only to detect edited values.
     */
    private static final double[] LEGACY_BASE = {200.0, 0.0, 1.0, 0.0, 1.0, 5.0, 20.0, 0.0};
    private static final double[] LEGACY_PER_POINT = {40.0, 0.4, 0.02, 0.2, 0.01, 0.3, 1.0, 0.01};
    private static final int[] LEGACY_GRADE_LEVELS = {1, 8, 15, 22, 30, 38, 46};

    public static final int MAX_LEVEL_LIMIT = 100;
    public static final int MAX_POINTS_LIMIT = 1000;
    public static final int MAX_XP_COST = 100000;

    /**
     * Leveling is off unless a loaded config enables it.
     */
    private boolean enabled = false;
    private int maxLevel = DEFAULT_MAX_LEVEL;
    private int pointsPerLevel = DEFAULT_POINTS_PER_LEVEL;
    private int startingPoints = 0;
    private boolean xpLevelUpEnabled = true;
    /** EXP required to gain the first level. */
    private double xpLevelCostBase = DEFAULT_XP_BASE;
    /** Additional EXP added per already gained level. */
    private double xpLevelCostPerLevel = DEFAULT_XP_PER_LEVEL;
    /** Upper bound for the level-up price; 0 disables the cap. */
    private int xpLevelCostMax = DEFAULT_XP_MAX;

    private final boolean[] statEnabled = new boolean[STAT_COUNT];
    private final double[] baseValue = new double[STAT_COUNT];
    private final double[] perPoint = new double[STAT_COUNT];
    private final int[] maxPoints = new int[STAT_COUNT];
    /** Level at which each rank is reached, indexed by rank ordinal. */
    private final int[] gradeLevel = new int[SorcererRank.values().length];

    /**
     * Field initializers set the progression defaults, and the per-stat and grade arrays are
     * filled here.
     */
    public LevelingConfig() {
        resetStats();
        resetGradeLevels();
    }

    /** Restores every per-stat value to its default (all stats enabled). */
    public void resetStats() {
        for (int i = 0; i < STAT_COUNT; i++) {
            statEnabled[i] = true;
            baseValue[i] = DEFAULT_BASE[i];
            perPoint[i] = DEFAULT_PER_POINT[i];
            maxPoints[i] = DEFAULT_MAX_POINTS;
        }
    }

    /** Restores the default level for each grade. */
    public void resetGradeLevels() {
        // Only the length of the default table is copied, which fills rank ordinals 0 to 6.
        System.arraycopy(DEFAULT_GRADE_LEVELS, 0, gradeLevel, 0, DEFAULT_GRADE_LEVELS.length);
    }

    /** Restores the default progression tuning; the enabled flags are left unchanged. */
    public void resetProgression() {
        maxLevel = DEFAULT_MAX_LEVEL;
        pointsPerLevel = DEFAULT_POINTS_PER_LEVEL;
        startingPoints = 0;
        xpLevelCostBase = DEFAULT_XP_BASE;
        xpLevelCostPerLevel = DEFAULT_XP_PER_LEVEL;
        xpLevelCostMax = DEFAULT_XP_MAX;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int v) {
        this.maxLevel = clampInt(v, 1, MAX_LEVEL_LIMIT);
    }

    public int getPointsPerLevel() {
        return pointsPerLevel;
    }

    public void setPointsPerLevel(int v) {
        this.pointsPerLevel = clampInt(v, 0, MAX_POINTS_LIMIT);
    }

    public int getStartingPoints() {
        return startingPoints;
    }

    public void setStartingPoints(int v) {
        // The upper limit is ten times MAX_POINTS_LIMIT, so at most 10000.
        this.startingPoints = clampInt(v, 0, MAX_POINTS_LIMIT * 10);
    }

    public boolean isXpLevelUpEnabled() {
        return xpLevelUpEnabled;
    }

    public void setXpLevelUpEnabled(boolean v) {
        this.xpLevelUpEnabled = v;
    }

    public double getXpLevelCostBase() { return xpLevelCostBase; }
    public void setXpLevelCostBase(double v) { xpLevelCostBase = clampDouble(v, xpLevelCostBase, MAX_XP_COST); }
    public double getXpLevelCostPerLevel() { return xpLevelCostPerLevel; }
    public void setXpLevelCostPerLevel(double v) { xpLevelCostPerLevel = clampDouble(v, xpLevelCostPerLevel, MAX_XP_COST); }
    public int getXpLevelCostMax() { return xpLevelCostMax; }
    /**
     * 0 removes the cap. The hard limit of MAX_XP_COST still applies in xpCostForNextLevel.
     */
    public void setXpLevelCostMax(int v) { xpLevelCostMax = clampInt(v, 0, MAX_XP_COST); }

    public boolean isStatEnabled(int stat) {
        return isStat(stat) && statEnabled[stat];
    }

    public void setStatEnabled(int stat, boolean enabled) {
        if (isStat(stat)) {
            statEnabled[stat] = enabled;
        }
    }

    public double getBaseValue(int stat) {
        return isStat(stat) ? baseValue[stat] : 0.0;
    }

    public void setBaseValue(int stat, double v) {
        if (isStat(stat)) {
            baseValue[stat] = clampDouble(v, baseValue[stat], Double.MAX_VALUE);
        }
    }

    public double getPerPoint(int stat) {
        return isStat(stat) ? perPoint[stat] : 0.0;
    }

    public void setPerPoint(int stat, double v) {
        if (isStat(stat)) {
            perPoint[stat] = clampDouble(v, perPoint[stat], Double.MAX_VALUE);
        }
    }

    public int getMaxPoints(int stat) {
        return isStat(stat) ? maxPoints[stat] : 0;
    }

    public void setMaxPoints(int stat, int v) {
        if (isStat(stat)) {
            maxPoints[stat] = clampInt(v, 0, MAX_POINTS_LIMIT);
        }
    }

    /** Points that actually count toward the stat: none for disabled stats, otherwise its max points. */
    public int getPointCap(int stat) {
        // A value of 0 makes effectiveValue ignore every spent point.
        return isStatEnabled(stat) ? maxPoints[stat] : 0;
    }

    /** Effective stat value for {@code points} spent points, as documented in the class javadoc. */
    public double effectiveValue(int stat, int points) {
        if (!isStat(stat)) {
            return 0.0;
        }
        // Negative points count as 0, and points above the cap are ignored. Energy Max with
        // defaults: 50 points give 800 + 50 * 32 = 2400. 150 points are capped at 100, giving
        // 4000. A disabled stat yields its base only.
        int counted = Math.min(Math.max(0, points), getPointCap(stat));
        return baseValue[stat] + counted * perPoint[stat];
    }

    /** EXP required to gain the next level from the given current level. */
    public int xpCostForNextLevel(int currentLevel) {
        // Levels at or below 1 all price as the first level. Defaults: level 1 costs 2.0, so 2.
        // Level 11 costs 2.0 + 10 * 0.1 = 3.0, so 3. Level 100 costs 2.0 + 99 * 0.1 = 11.9, which
        // rounds to 12.
        double cost = xpLevelCostBase + Math.max(0, currentLevel - 1) * xpLevelCostPerLevel;
        if (xpLevelCostMax > 0) {
            cost = Math.min(cost, xpLevelCostMax);
        }
        cost = Math.min(cost, MAX_XP_COST);
        // Math.round rounds halves up, so 2.5 becomes 3. The floor of 1 means a zero base with
        // zero growth still charges one EXP per level.
        return Math.max(1, (int) Math.round(cost));
    }

    /** Sum of {@link #xpCostForNextLevel(int)} over {@code [fromLevel, toLevel)}. */
    public long totalXpCost(int fromLevel, int toLevel) {
        long total = 0L;
        // A long total avoids int overflow, since each step can reach MAX_XP_COST. An empty or
        // reversed range returns 0. With the defaults, levels 1 to 3 cost 2 + 2 = 4, because 2.1
        // rounds down.
        for (int level = Math.max(1, fromLevel); level < toLevel; level++) {
            total += xpCostForNextLevel(level);
        }
        return total;
    }

    /** The last rank in {@code LEVEL_GRADES} whose configured level has been reached at this level. */
    public SorcererRank gradeForLevel(int level) {
        SorcererRank best = SorcererRank.GRADE_4;
        // Every rank in LEVEL_GRADES is checked in order, and the last one reached wins. The
        // configured levels therefore need not rise with rank. If no level is reached, the result
        // is GRADE_4.
        for (SorcererRank r : SorcererRank.LEVEL_GRADES) {
            if (level >= gradeLevel[r.ordinal()]) {
                best = r;
            }
        }
        return best;
    }

    /** Level at which the rank is reached. */
    public int getGradeLevel(SorcererRank rank) {
        return gradeLevel[rank.ordinal()];
    }

    public void setGradeLevel(SorcererRank rank, int level) {
        // Grade levels share the 1 to MAX_LEVEL_LIMIT range with maxLevel.
        gradeLevel[rank.ordinal()] = clampInt(level, 1, MAX_LEVEL_LIMIT);
    }

    /** Independent deep copy. */
    public LevelingConfig copy() {
        // The new instance starts from defaults, and every field is then overwritten. The arrays
        // are copied so the two configs share no state.
        LevelingConfig c = new LevelingConfig();
        c.enabled = this.enabled;
        c.maxLevel = this.maxLevel;
        c.pointsPerLevel = this.pointsPerLevel;
        c.startingPoints = this.startingPoints;
        c.xpLevelUpEnabled = this.xpLevelUpEnabled;
        c.xpLevelCostBase = this.xpLevelCostBase;
        c.xpLevelCostPerLevel = this.xpLevelCostPerLevel;
        c.xpLevelCostMax = this.xpLevelCostMax;
        System.arraycopy(this.statEnabled, 0, c.statEnabled, 0, STAT_COUNT);
        System.arraycopy(this.baseValue, 0, c.baseValue, 0, STAT_COUNT);
        System.arraycopy(this.perPoint, 0, c.perPoint, 0, STAT_COUNT);
        System.arraycopy(this.maxPoints, 0, c.maxPoints, 0, STAT_COUNT);
        System.arraycopy(this.gradeLevel, 0, c.gradeLevel, 0, this.gradeLevel.length);
        return c;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("version", CONFIG_VERSION);
        json.addProperty("enabled", enabled);
        json.addProperty("maxLevel", maxLevel);
        json.addProperty("pointsPerLevel", pointsPerLevel);
        json.addProperty("startingPoints", startingPoints);
        json.addProperty("xpLevelUpEnabled", xpLevelUpEnabled);
        json.addProperty("xpLevelCostBase", xpLevelCostBase);
        json.addProperty("xpLevelCostPerLevel", xpLevelCostPerLevel);
        json.addProperty("xpLevelCostMax", xpLevelCostMax);
        JsonObject stats = new JsonObject();
        for (int i = 0; i < STAT_COUNT; i++) {
            JsonObject stat = new JsonObject();
            stat.addProperty("enabled", statEnabled[i]);
            stat.addProperty("base", baseValue[i]);
            stat.addProperty("perPoint", perPoint[i]);
            stat.addProperty("maxPoints", maxPoints[i]);
            stats.add(STAT_KEYS[i], stat);
        }
        json.add("stats", stats);
        JsonObject grades = new JsonObject();
        for (SorcererRank r : SorcererRank.LEVEL_GRADES) {
            // Grades are keyed by enum constant name. Renaming a rank orphans its saved level.
            // Only ranks in LEVEL_GRADES are written.
            grades.addProperty(r.name(), gradeLevel[r.ordinal()]);
        }
        json.add("gradeLevel", grades);
        return json;
    }

    /** Parses a config; files with a version below {@link #CONFIG_VERSION} are migrated from the
     * legacy schema. Missing or malformed values keep their defaults. */
    public static LevelingConfig fromJson(JsonObject json) {
        LevelingConfig c = new LevelingConfig();
        if (json == null) {
            return c;
        }
        // A file without "version" reads as 1 and goes through the legacy migration.
        if (readInt(json, "version", 1) < CONFIG_VERSION) {
            c.readLegacy(json);
            return c;
        }
        // Numeric fields go through the setters, so loaded values get the same clamping as edits
        // made in code.
        c.enabled = readBool(json, "enabled", c.enabled);
        c.setMaxLevel(readInt(json, "maxLevel", c.maxLevel));
        c.setPointsPerLevel(readInt(json, "pointsPerLevel", c.pointsPerLevel));
        c.setStartingPoints(readInt(json, "startingPoints", c.startingPoints));
        c.xpLevelUpEnabled = readBool(json, "xpLevelUpEnabled", c.xpLevelUpEnabled);
        c.setXpLevelCostBase(readDouble(json, "xpLevelCostBase", c.xpLevelCostBase));
        c.setXpLevelCostPerLevel(readDouble(json, "xpLevelCostPerLevel", c.xpLevelCostPerLevel));
        c.setXpLevelCostMax(readInt(json, "xpLevelCostMax", c.xpLevelCostMax));
        JsonObject stats = readObject(json, "stats");
        if (stats != null) {
            for (int i = 0; i < STAT_COUNT; i++) {
                JsonObject stat = readObject(stats, STAT_KEYS[i]);
                if (stat == null) {
                    continue;
                }
                c.statEnabled[i] = readBool(stat, "enabled", c.statEnabled[i]);
                c.setBaseValue(i, readDouble(stat, "base", c.baseValue[i]));
                c.setPerPoint(i, readDouble(stat, "perPoint", c.perPoint[i]));
                c.setMaxPoints(i, readInt(stat, "maxPoints", c.maxPoints[i]));
            }
        }
        c.readGradeLevels(json, false);
        return c;
    }

    /** Legacy migration.
     *
     * <p>Only values that differ from the legacy defaults are carried over; unchanged values take the
     * new defaults. Legacy base values of Health and Armor are never carried over. */
    private void readLegacy(JsonObject json) {
        enabled = readBool(json, "enabled", enabled);
        int legacyMaxLevel = readInt(json, "maxLevel", LEGACY_MAX_LEVEL);
        if (legacyMaxLevel != LEGACY_MAX_LEVEL) {
            setMaxLevel(legacyMaxLevel);
        }
        int legacyPoints = readInt(json, "pointsPerLevel", LEGACY_POINTS_PER_LEVEL);
        if (legacyPoints != LEGACY_POINTS_PER_LEVEL) {
            setPointsPerLevel(legacyPoints);
        }
        // No legacy comparison is needed here, because the old and new defaults are both 0.
        setStartingPoints(readInt(json, "startingPoints", startingPoints));
        xpLevelUpEnabled = readBool(json, "xpLevelUpEnabled", xpLevelUpEnabled);
        // A legacy install's custom cost used the original unbounded formula. Preserve an explicitly edited value.
        double xpBase = readDouble(json, "xpLevelCostBase", LEGACY_XP_BASE);
        double xpPerLevel = readDouble(json, "xpLevelCostPerLevel", LEGACY_XP_PER_LEVEL);
        // Editing either cost term carries both over and sets the cap to 0. This keeps the legacy
        // linear growth unbounded instead of capping it at the new default of 12.
        if (Double.compare(xpBase, LEGACY_XP_BASE) != 0 || Double.compare(xpPerLevel, LEGACY_XP_PER_LEVEL) != 0) {
            setXpLevelCostBase(xpBase);
            setXpLevelCostPerLevel(xpPerLevel);
            xpLevelCostMax = 0;
        }
        JsonObject base = readObject(json, "baseValue");
        JsonObject per = readObject(json, "perPoint");
        double[] legacyPer = new double[LEGACY_PER_POINT.length];
        for (int i = 0; i < LEGACY_BASE.length; i++) {
            double legacyBase = base != null ? readDouble(base, String.valueOf(i), LEGACY_BASE[i]) : LEGACY_BASE[i];
            legacyPer[i] = per != null ? readDouble(per, String.valueOf(i), LEGACY_PER_POINT[i]) : LEGACY_PER_POINT[i];
            // Health and Armor legacy bases are dropped even when edited. Only indices 0 to 7
            // exist in the legacy arrays, and their JSON keys are the index as text, such as "0".
            if (i != STAT_HEALTH && i != STAT_ARMOR && Double.compare(legacyBase, LEGACY_BASE[i]) != 0) {
                setBaseValue(i, legacyBase);
            }
            if (Double.compare(legacyPer[i], LEGACY_PER_POINT[i]) != 0) {
                setPerPoint(i, legacyPer[i]);
            }
        }
        // The new Strength stat takes over the Power values.
        baseValue[STAT_STRENGTH] = baseValue[STAT_POWER];
        perPoint[STAT_STRENGTH] = perPoint[STAT_POWER];
        // If armor was left at its legacy increment, Toughness keeps its new default. An edited
        // 0.4 gives Toughness 0.2.
        if (Double.compare(legacyPer[STAT_ARMOR], LEGACY_PER_POINT[STAT_ARMOR]) != 0) {
            // Toughness gets half of a customized legacy armor increment.
            setPerPoint(STAT_TOUGHNESS, legacyPer[STAT_ARMOR] * 0.5);
        }
        readGradeLevels(json, true);
    }

    /** Reads the per-grade levels. A missing or non-object entry is ignored; missing grades keep their
     * current level (legacy: the legacy default). */
    private void readGradeLevels(JsonObject json, boolean legacy) {
        JsonObject grades = readObject(json, "gradeLevel");
        if (grades == null) {
            return;
        }
        int[] read = new int[gradeLevel.length];
        boolean untouchedLegacy = true;
        for (SorcererRank r : SorcererRank.LEVEL_GRADES) {
            // In legacy mode a missing grade counts as its legacy default. A partial legacy table
            // therefore writes legacy levels for the missing grades into the override.
            read[r.ordinal()] = readInt(grades, r.name(),
                    legacy ? LEGACY_GRADE_LEVELS[r.ordinal()] : gradeLevel[r.ordinal()]);
            // Becomes true only if every grade in LEVEL_GRADES equals its legacy default.
            untouchedLegacy &= read[r.ordinal()] == LEGACY_GRADE_LEVELS[r.ordinal()];
        }
        // A legacy table with every grade unchanged leaves the current grade levels in place. Any
        // single edit applies the whole read table.
        if (legacy && untouchedLegacy) {
            // A full set of unchanged legacy values is migrated to the new default table, not made an override.
            return;
        }
        for (SorcererRank r : SorcererRank.LEVEL_GRADES) {
            setGradeLevel(r, read[r.ordinal()]);
        }
    }

    private static boolean isStat(int stat) {
        return stat >= 0 && stat < STAT_COUNT;
    }

    private static int clampInt(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * The current value is passed as fallback, so a NaN or infinite input leaves the field
     * unchanged. Negative inputs become 0.
     */
    private static double clampDouble(double v, double fallback, double max) {
        if (!Double.isFinite(v)) {
            return fallback;
        }
        return Math.max(0.0, Math.min(max, v));
    }

    private static JsonObject readObject(JsonObject json, String key) {
        com.google.gson.JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static int readInt(JsonObject json, String key, int fallback) {
        try {
            com.google.gson.JsonElement e = json.get(key);
            if (e == null || !e.isJsonPrimitive()) {
                return fallback;
            }
            // Accept finite old JSON numbers such as 80.0 and clamp instead of throwing or overflowing.
            double value = e.getAsDouble();
            if (!Double.isFinite(value)) {
                return fallback;
            }
            // Math.round returns a long, so the clamp happens before the int cast. 80.5 reads as
            // 81, and 1e12 reads as Integer.MAX_VALUE. Non-numeric text throws and falls back.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static double readDouble(JsonObject json, String key, double fallback) {
        try {
            com.google.gson.JsonElement e = json.get(key);
            // Non-finite results such as NaN are passed through unchanged. The setters that
            // receive them then keep the previous value.
            return e != null && e.isJsonPrimitive() ? e.getAsDouble() : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }

    private static boolean readBool(JsonObject json, String key, boolean fallback) {
        try {
            com.google.gson.JsonElement e = json.get(key);
            return e != null && e.isJsonPrimitive() ? e.getAsBoolean() : fallback;
        } catch (RuntimeException ex) {
            return fallback;
        }
    }
}
