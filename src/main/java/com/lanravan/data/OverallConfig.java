/*
 * Holds the per-rank default stat tables (CE max, CE regen, strength, defense, speed, clashing
 * power), a few global tuning values, a leveling sub-config and four optional rank lock grades.
 * Numeric setters pass values through sanitize, so stored numbers are finite and non-negative.
 * toJson and fromJson round-trip everything, with lock grades written as enum names or "NONE".
 * fromJson starts from constructor defaults and overwrites only the keys present, then replaces a
 * clashing power table that exactly matches either of two older default sets. copy gives an
 * instance whose maps are separate from this one's.
 */
package com.lanravan.data;

import com.google.gson.JsonObject;

import java.util.EnumMap;
import java.util.Map;

public class OverallConfig {

    /** Sentinel for "no lock". */
    public static final SorcererRank LOCK_NONE = null;

    /**
     * EnumMap keys iterate in enum declaration order, so rankMapToJson writes ranks in that same
     * order.
     */
    private final Map<SorcererRank, Double> defaultCeMax      = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, Double> defaultCeRegen    = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, Double> defaultStrength   = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, Double> defaultDefense    = new EnumMap<>(SorcererRank.class);
    private final Map<SorcererRank, Double> defaultSpeed      = new EnumMap<>(SorcererRank.class);

    /**
     * Applies when no value is loaded; non-finite input to the setter or from JSON falls back to
     * this 0.20 instead of being stored.
     */
    private double  defaultBlackFlashChance    = 0.20;
    private boolean ceControlEnabled           = true;

    private LevelingConfig leveling                  = new LevelingConfig();
    private final Map<SorcererRank, Double> defaultClashingPower = new EnumMap<>(SorcererRank.class);

    /**
     * A null lock grade means no lock; the four lock fields start as null and are written to JSON
     * as "NONE".
     */
    private SorcererRank domainExpansionLockGrade = LOCK_NONE;
    private SorcererRank rctLockGrade             = LOCK_NONE;
    private SorcererRank domainAmpLockGrade       = LOCK_NONE;
    private SorcererRank simpleDomainLockGrade    = LOCK_NONE;

    public OverallConfig() {
        defaultCeMax.put(SorcererRank.GRADE_4,        800.0);
        defaultCeMax.put(SorcererRank.GRADE_3,       1000.0);
        defaultCeMax.put(SorcererRank.SEMI_GRADE_2, 1600.0);
        defaultCeMax.put(SorcererRank.GRADE_2,       2000.0);
        defaultCeMax.put(SorcererRank.SEMI_GRADE_1, 2400.0);
        defaultCeMax.put(SorcererRank.GRADE_1,       2800.0);
        defaultCeMax.put(SorcererRank.SPECIAL_GRADE, 4000.0);
        // Regen starts at 0 and the three multipliers at 1 for every enum constant, while CE max
        // and clashing power only get the seven ranks listed above.
        for (SorcererRank r : SorcererRank.values()) {
            defaultCeRegen.put(r, 0.0);
            defaultStrength.put(r, 1.0);
            defaultDefense.put(r, 1.0);
            defaultSpeed.put(r, 1.0);
        }
        // Clashing Power defaults.
        defaultClashingPower.put(SorcererRank.GRADE_4,  11.0);
        defaultClashingPower.put(SorcererRank.GRADE_3,       13.0);
        defaultClashingPower.put(SorcererRank.SEMI_GRADE_2, 16.0);
        defaultClashingPower.put(SorcererRank.GRADE_2,       18.0);
        defaultClashingPower.put(SorcererRank.SEMI_GRADE_1, 20.0);
        defaultClashingPower.put(SorcererRank.GRADE_1,       22.0);
        defaultClashingPower.put(SorcererRank.SPECIAL_GRADE, 29.0);
    }

    // ─── Defaults getters ──────────────────────────────────────────────────

    public Map<SorcererRank, Double> getDefaultCeMax()    { return defaultCeMax; }
    /**
     * These map getters return the backing map itself, not a copy, so writes through them change
     * this config directly and do not go through sanitize.
     */
    public Map<SorcererRank, Double> getDefaultCeRegen()  { return defaultCeRegen; }
    public Map<SorcererRank, Double> getDefaultStrength() { return defaultStrength; }
    public Map<SorcererRank, Double> getDefaultDefense()  { return defaultDefense; }
    public Map<SorcererRank, Double> getDefaultSpeed()    { return defaultSpeed; }

    /**
     * getOrDefault covers a rank with no entry: 0 for CE max and regen, 1 for the three
     * multipliers.
     */
    public double getDefaultCeMax(SorcererRank rank)    { return defaultCeMax.getOrDefault(rank, 0.0); }
    public double getDefaultCeRegen(SorcererRank rank)  { return defaultCeRegen.getOrDefault(rank, 0.0); }
    public double getDefaultStrength(SorcererRank rank) { return defaultStrength.getOrDefault(rank, 1.0); }
    public double getDefaultDefense(SorcererRank rank)  { return defaultDefense.getOrDefault(rank, 1.0); }
    public double getDefaultSpeed(SorcererRank rank)    { return defaultSpeed.getOrDefault(rank, 1.0); }

    /**
     * sanitize turns NaN or infinity into the fallback and clamps negatives to 0. For example,
     * setDefaultStrength(r, -2) stores 0.0, and setDefaultStrength(r, Infinity) stores 1.0.
     */
    public void setDefaultCeMax(SorcererRank rank, double value)    { defaultCeMax.put(rank, sanitize(value, 0.0)); }
    public void setDefaultCeRegen(SorcererRank rank, double value)  { defaultCeRegen.put(rank, sanitize(value, 0.0)); }
    public void setDefaultStrength(SorcererRank rank, double value) { defaultStrength.put(rank, sanitize(value, 1.0)); }
    public void setDefaultDefense(SorcererRank rank, double value)  { defaultDefense.put(rank, sanitize(value, 1.0)); }
    public void setDefaultSpeed(SorcererRank rank, double value)    { defaultSpeed.put(rank, sanitize(value, 1.0)); }

    // ─── Global tuning ─────────────────────────────────────────────────────

    public double getDefaultBlackFlashChance()           { return defaultBlackFlashChance; }
    /**
     * Only the lower bound is enforced, so a chance above 1.0 is stored as given.
     */
    public void   setDefaultBlackFlashChance(double v)   { defaultBlackFlashChance = sanitize(v, 0.20); }

    public boolean isCeControlEnabled()                  { return ceControlEnabled; }
    public void    setCeControlEnabled(boolean enabled)  { this.ceControlEnabled = enabled; }

    // ─── Leveling sub-config ───────────────────────────────────────────────

    public LevelingConfig getLeveling()                  { return leveling; }
    /**
     * A null argument is replaced by a fresh LevelingConfig, which keeps copy and toJson from
     * calling through null.
     */
    public void setLeveling(LevelingConfig leveling)     { this.leveling = leveling != null ? leveling : new LevelingConfig(); }

    // ─── Clashing Power defaults ───────────────────────────────────────────

    public Map<SorcererRank, Double> getDefaultClashingPower() { return defaultClashingPower; }

    /**
     * The fallback here is 5.0, a value that appears in none of the tables the constructor fills.
     */
    public double getDefaultClashingPower(SorcererRank rank)   { return defaultClashingPower.getOrDefault(rank, 5.0); }
    public void   setDefaultClashingPower(SorcererRank rank, double value) {
        defaultClashingPower.put(rank, sanitize(value, 5.0));
    }

    // ─── Lock Grades ───────────────────────────────────────────────────────

    public SorcererRank getDomainExpansionLockGrade()              { return domainExpansionLockGrade; }
    public void setDomainExpansionLockGrade(SorcererRank rank)     { this.domainExpansionLockGrade = rank; }

    public SorcererRank getRctLockGrade()                          { return rctLockGrade; }
    public void setRctLockGrade(SorcererRank rank)                 { this.rctLockGrade = rank; }

    public SorcererRank getDomainAmpLockGrade()                    { return domainAmpLockGrade; }
    public void setDomainAmpLockGrade(SorcererRank rank)           { this.domainAmpLockGrade = rank; }

    public SorcererRank getSimpleDomainLockGrade()                 { return simpleDomainLockGrade; }
    public void setSimpleDomainLockGrade(SorcererRank rank)        { this.simpleDomainLockGrade = rank; }

    // ─── Copy ──────────────────────────────────────────────────────────────

    public OverallConfig copy() {
        // The new instance comes pre-filled with constructor defaults, so each map is cleared
        // before putAll. A rank that is absent from this config's map is then also absent from the
        // copy, instead of keeping a default.
        OverallConfig c = new OverallConfig();
        c.defaultCeMax.clear();      c.defaultCeMax.putAll(defaultCeMax);
        c.defaultCeRegen.clear();    c.defaultCeRegen.putAll(defaultCeRegen);
        c.defaultStrength.clear();   c.defaultStrength.putAll(defaultStrength);
        c.defaultDefense.clear();    c.defaultDefense.putAll(defaultDefense);
        c.defaultSpeed.clear();      c.defaultSpeed.putAll(defaultSpeed);
        c.defaultBlackFlashChance    = defaultBlackFlashChance;
        c.ceControlEnabled           = ceControlEnabled;
        // Uses LevelingConfig's own copy so the two configs do not share the same leveling object.
        c.leveling                   = leveling.copy();
        c.defaultClashingPower.clear(); c.defaultClashingPower.putAll(defaultClashingPower);
        c.domainExpansionLockGrade   = domainExpansionLockGrade;
        c.rctLockGrade               = rctLockGrade;
        c.domainAmpLockGrade         = domainAmpLockGrade;
        c.simpleDomainLockGrade      = simpleDomainLockGrade;
        return c;
    }

    // ─── JSON ──────────────────────────────────────────────────────────────

    public JsonObject toJson() {
        // The keys written here are the ones fromJson reads back, so a rename must be made in both
        // methods.
        JsonObject json = new JsonObject();
        json.add("defaultCeMax",       rankMapToJson(defaultCeMax));
        json.add("defaultCeRegen",     rankMapToJson(defaultCeRegen));
        json.add("defaultStrength",    rankMapToJson(defaultStrength));
        json.add("defaultDefense",     rankMapToJson(defaultDefense));
        json.add("defaultSpeed",       rankMapToJson(defaultSpeed));
        json.addProperty("defaultBlackFlashChance", defaultBlackFlashChance);
        json.addProperty("ceControlEnabled",        ceControlEnabled);
        json.add("leveling",           leveling.toJson());
        json.add("defaultClashingPower", rankMapToJson(defaultClashingPower));
        // rankToString writes "NONE" for a null lock, and parseRank maps "NONE" back to null.
        json.addProperty("domainExpansionLockGrade", rankToString(domainExpansionLockGrade));
        json.addProperty("rctLockGrade",             rankToString(rctLockGrade));
        json.addProperty("domainAmpLockGrade",       rankToString(domainAmpLockGrade));
        json.addProperty("simpleDomainLockGrade",    rankToString(simpleDomainLockGrade));
        return json;
    }

    /**
     * A missing key leaves the constructor default in place, so partial JSON files load with
     * defaults filled in.
     */
    public static OverallConfig fromJson(JsonObject json) {
        OverallConfig c = new OverallConfig();
        // A null object yields a config holding only constructor defaults.
        if (json == null) return c;
        loadRankMap(json, "defaultCeMax",       c.defaultCeMax);
        loadRankMap(json, "defaultCeRegen",     c.defaultCeRegen);
        loadRankMap(json, "defaultStrength",    c.defaultStrength);
        loadRankMap(json, "defaultDefense",     c.defaultDefense);
        loadRankMap(json, "defaultSpeed",       c.defaultSpeed);
        // Unlike the rank maps, this value is sanitized on load. For example, -0.5 becomes 0.0.
        if (json.has("defaultBlackFlashChance"))  c.defaultBlackFlashChance = sanitize(json.get("defaultBlackFlashChance").getAsDouble(), 0.20);
        if (json.has("ceControlEnabled"))          c.ceControlEnabled        = json.get("ceControlEnabled").getAsBoolean();
        if (json.has("leveling") && json.get("leveling").isJsonObject())
            c.leveling = LevelingConfig.fromJson(json.getAsJsonObject("leveling"));
        loadRankMap(json, "defaultClashingPower", c.defaultClashingPower);
        // Runs after the loaded table is applied, so a file that still holds an older default set
        // is moved to the current values. A table edited in even one rank is left as loaded.
        normalizeLegacyClashingPowerDefaults(c.defaultClashingPower);
        if (json.has("domainExpansionLockGrade")) c.domainExpansionLockGrade = parseRank(json.get("domainExpansionLockGrade").getAsString());
        if (json.has("rctLockGrade"))             c.rctLockGrade             = parseRank(json.get("rctLockGrade").getAsString());
        if (json.has("domainAmpLockGrade"))       c.domainAmpLockGrade       = parseRank(json.get("domainAmpLockGrade").getAsString());
        if (json.has("simpleDomainLockGrade"))    c.simpleDomainLockGrade    = parseRank(json.get("simpleDomainLockGrade").getAsString());
        return c;
    }

    // ─── Helpers ───────────────────────────────────────────────────────────

    private static JsonObject rankMapToJson(Map<SorcererRank, Double> map) {
        JsonObject obj = new JsonObject();
        // Keys are enum constant names such as "GRADE_4", the same strings loadRankMap looks up.
        for (Map.Entry<SorcererRank, Double> e : map.entrySet()) obj.addProperty(e.getKey().name(), e.getValue());
        return obj;
    }

    /**
     * Values are stored exactly as read, without sanitize. A missing key, or one that is not a
     * JSON object, leaves the target map unchanged.
     */
    private static void loadRankMap(JsonObject parent, String key, Map<SorcererRank, Double> target) {
        if (!parent.has(key) || !parent.get(key).isJsonObject()) return;
        JsonObject obj = parent.getAsJsonObject(key);
        // Only enum constant names are looked up, so unknown keys in the JSON object are ignored.
        for (SorcererRank r : SorcererRank.values()) {
            if (obj.has(r.name())) target.put(r, obj.get(r.name()).getAsDouble());
        }
    }

    /** Replaces either known older default set with the current Clashing Power defaults. */
    private static void normalizeLegacyClashingPowerDefaults(Map<SorcererRank, Double> map) {
        // Both older sets are uniform offsets of the current table: the legacy set is 9 lower per
        // rank (2 vs 11 ... 20 vs 29) and the other is 10 lower (1 vs 11 ... 19 vs 29). The
        // rewrite happens only when all seven ranks match one of them exactly.
        if (!matchesLegacyClashingPowerDefaults(map) && !matchesStrengthAmplifierDefaults(map)) return;
        map.put(SorcererRank.GRADE_4,  11.0);
        map.put(SorcererRank.GRADE_3,       13.0);
        map.put(SorcererRank.SEMI_GRADE_2, 16.0);
        map.put(SorcererRank.GRADE_2,       18.0);
        map.put(SorcererRank.SEMI_GRADE_1, 20.0);
        map.put(SorcererRank.GRADE_1,       22.0);
        map.put(SorcererRank.SPECIAL_GRADE, 29.0);
    }

    /**
     * True only when all seven ranks hold exactly 2, 4, 7, 9, 11, 13 and 20.
     */
    private static boolean matchesLegacyClashingPowerDefaults(Map<SorcererRank, Double> map) {
        return hasValue(map, SorcererRank.GRADE_4,  2.0)
            && hasValue(map, SorcererRank.GRADE_3,       4.0)
            && hasValue(map, SorcererRank.SEMI_GRADE_2, 7.0)
            && hasValue(map, SorcererRank.GRADE_2,       9.0)
            && hasValue(map, SorcererRank.SEMI_GRADE_1, 11.0)
            && hasValue(map, SorcererRank.GRADE_1,       13.0)
            && hasValue(map, SorcererRank.SPECIAL_GRADE, 20.0);
    }

    /**
     * True only when all seven ranks hold exactly 1, 3, 6, 8, 10, 12 and 19.
     */
    private static boolean matchesStrengthAmplifierDefaults(Map<SorcererRank, Double> map) {
        return hasValue(map, SorcererRank.GRADE_4,  1.0)
            && hasValue(map, SorcererRank.GRADE_3,       3.0)
            && hasValue(map, SorcererRank.SEMI_GRADE_2, 6.0)
            && hasValue(map, SorcererRank.GRADE_2,       8.0)
            && hasValue(map, SorcererRank.SEMI_GRADE_1, 10.0)
            && hasValue(map, SorcererRank.GRADE_1,       12.0)
            && hasValue(map, SorcererRank.SPECIAL_GRADE, 19.0);
    }

    private static boolean hasValue(Map<SorcererRank, Double> map, SorcererRank rank, double value) {
        Double current = map.get(rank);
        // Double.compare gives exact equality, so 12.0000001 does not match 12.0. A missing rank
        // counts as no match.
        return current != null && Double.compare(current, value) == 0;
    }

    private static String rankToString(SorcererRank rank) { return rank == null ? "NONE" : rank.name(); }

    /**
     * A null name, an empty name, "NONE" or any string that is not an enum constant name gives
     * LOCK_NONE. valueOf is case-sensitive, so "grade_1" also gives LOCK_NONE.
     */
    private static SorcererRank parseRank(String name) {
        if (name == null || "NONE".equals(name) || name.isEmpty()) return LOCK_NONE;
        try { return SorcererRank.valueOf(name); }
        catch (IllegalArgumentException e) { return LOCK_NONE; }
    }

    /**
     * Non-finite input returns the fallback unchanged; anything else is clamped to at least 0. For
     * example, -3 becomes 0 and NaN becomes the fallback.
     */
    private static double sanitize(double value, double fallback) {
        if (!Double.isFinite(value)) return fallback;
        return Math.max(0, value);
    }
}
