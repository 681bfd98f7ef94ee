package com.lanravan.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;

/**
 * One player's leveling profile: level, the 10 stat allocations, and the
 * points not yet spent.
 *
 * Stats are addressed by index (0–9). This is a plain serializable container;
 * {@link #normalize(LevelingConfig)} clamps stored points to the configured
 * caps and the level to the configured max.
 */
public class PlayerLevelingData {

    /** Current persisted layout version; written by {@link #toJson()}. */
    public static final int LAYOUT_VERSION = 2;

    private int level = 1;
    private int unspentPoints = 0;
    /**
     * Fixed at 10 stats. isStat and fromJson also hard-code 10, so all three must change together.
     */
    private final int[] points = new int[10];

    public static PlayerLevelingData createDefault(LevelingConfig cfg) {
        PlayerLevelingData d = new PlayerLevelingData();
        d.level = 1;
        d.unspentPoints = cfg != null ? cfg.getStartingPoints() : 0;
        return d;
    }

    public int getLevel() { return level; }
    /**
     * Level never drops below 1. The upper bound is enforced only by normalize.
     */
    public void setLevel(int level) { this.level = Math.max(1, level); }

    public int getUnspentPoints() { return unspentPoints; }
    public void setUnspentPoints(int unspentPoints) { this.unspentPoints = Math.max(0, unspentPoints); }
    /**
     * Saturates instead of wrapping, then clamps at 0. MAX_VALUE + 1 stays MAX_VALUE, and -10
     * applied to 4 unspent gives 0.
     */
    public void addUnspentPoints(int delta) { setUnspentPoints(saturatedAdd(unspentPoints, delta)); }

    public int getPoints(int stat) { return isStat(stat) ? points[stat] : 0; }
    public void setPoints(int stat, int value) { if (isStat(stat)) points[stat] = Math.max(0, value); }
    /** Increments one stat without a cap — callers enforce the cap first. */
    public void addPoint(int stat) { if (isStat(stat)) points[stat]++; }

    /** @return Total points allocated across all stats. */
    public int getTotalAllocated() {
        int sum = 0;
        // The sum saturates, so large stored values cannot wrap the total negative.
        for (int p : points) sum = saturatedAdd(sum, p);
        return sum;
    }

    /**
     * Refunds every allocated stat point back into the unspent pool.
     * @return The number of points refunded.
     */
    public int refundAll() {
        int refunded = getTotalAllocated();
        Arrays.fill(points, 0);
        addUnspentPoints(refunded);
        return refunded;
    }

    /**
     * Repairs loaded data in place: refunds any stat above its per-character
     * cap into the unspent pool and clamps the level to the configured max.
     * @return {@code true} if anything was changed (callers should save)
     */
    public boolean normalize(LevelingConfig cfg) {
        if (cfg == null) return false;
        boolean changed = false;
        for (int i = 0; i < points.length; i++) {
            int cap = cfg.getPointCap(i);
            // Excess is refunded, not lost: with a cap of 5 and 8 stored, 3 points move to
            // unspent.
            if (points[i] > cap) {
                addUnspentPoints(points[i] - cap);
                points[i] = cap;
                changed = true;
            }
        }
        if (level > cfg.getMaxLevel()) {
            level = cfg.getMaxLevel();
            changed = true;
        }
        return changed;
    }

    /** @return A deep copy. */
    public PlayerLevelingData copy() {
        PlayerLevelingData d = new PlayerLevelingData();
        d.level = this.level;
        d.unspentPoints = this.unspentPoints;
        System.arraycopy(this.points, 0, d.points, 0, this.points.length);
        return d;
    }

    /** Serializes in the current layout. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("layout", LAYOUT_VERSION);
        json.addProperty("level", level);
        json.addProperty("unspentPoints", unspentPoints);
        JsonArray arr = new JsonArray();
        for (int p : points) arr.add(p);
        json.add("points", arr);
        return json;
    }

    /** True when the stored profile predates the current layout version. */
    public static boolean isLegacyLayout(JsonObject json) {
        // A missing layout key counts as layout 1, so files without it are legacy.
        return json != null && readInt(json, "layout", 1) < LAYOUT_VERSION;
    }

    /**
     * Reads a profile, falling back per field on missing or invalid values.
     * Points from a legacy layout, and any beyond the stat count, are refunded
     * into the unspent pool instead of being mapped by index. The caller should
     * {@link #normalize} and re-save after loading.
     */
    public static PlayerLevelingData fromJson(JsonObject json) {
        PlayerLevelingData d = new PlayerLevelingData();
        if (json == null) return d;
        // Missing or invalid fields fall back to level 1 and 0 unspent.
        d.level = Math.max(1, readInt(json, "level", 1));
        d.unspentPoints = Math.max(0, readInt(json, "unspentPoints", 0));
        JsonElement raw = json.get("points");
        if (raw != null && raw.isJsonArray()) {
            JsonArray arr = raw.getAsJsonArray();
            boolean legacy = isLegacyLayout(json);
            for (int i = 0; i < arr.size(); i++) {
                int value = Math.max(0, readElement(arr.get(i)));
                // Legacy points are refunded instead of mapped by index. For example, layout 1
                // with [3,0,2] adds 5 unspent and leaves every stat at 0. Entries past index 9 are
                // refunded in every layout.
                if (legacy || i >= 10) {
                    d.addUnspentPoints(value);
                } else {
                    d.points[i] = value;
                }
            }
        }
        return d;
    }

    private static boolean isStat(int stat) {
        return stat >= 0 && stat < 10;
    }

    private static int saturatedAdd(int a, int b) {
        long sum = (long) a + b;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sum));
    }

    private static int readInt(JsonObject json, String key, int fallback) {
        JsonElement e = json.get(key);
        return e != null ? readElement(e, fallback) : fallback;
    }

    private static int readElement(JsonElement e) {
        return readElement(e, 0);
    }

    private static int readElement(JsonElement e, int fallback) {
        try {
            if (e == null || !e.isJsonPrimitive()) return fallback;
            double value = e.getAsDouble();
            if (!Double.isFinite(value)) return fallback;
            // Rounds, then clamps to int range: 2.6 → 3 and 1e12 → MAX_VALUE. NaN, infinity,
            // non-primitives and unparsable strings give the fallback.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
        } catch (RuntimeException ex) {
            return fallback;
        }
    }
}
