package com.lanravan.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * CE drain for one effect at an exact amplifier, or at {@link #ANY_LEVEL} as
 * the fallback for every amplifier without an exact row.
 */
public final class EffectCost {

    /** Sentinel {@link #level} meaning "every amplifier". */
    public static final int ANY_LEVEL = 0;

    /** Highest level a row can price; larger levels are capped here. */
    public static final int MAX_LEVEL = 256;

    private final String effectId;
    private final int level;
    private final double cePerSecond;
    private final boolean removeWhenUnpaid;

    public EffectCost(String effectId, int level, double cePerSecond, boolean removeWhenUnpaid) {
        // Null becomes the empty id, and surrounding whitespace is dropped.
        this.effectId = effectId == null ? "" : effectId.trim();
        // Any level of 0 or below becomes the any-level row; e.g. 300 is stored as 256.
        this.level = level <= ANY_LEVEL ? ANY_LEVEL : Math.min(MAX_LEVEL, level);
        // Negative, NaN and infinite costs are stored as 0.
        this.cePerSecond = cePerSecond > 0 && !Double.isInfinite(cePerSecond) ? cePerSecond : 0.0;
        this.removeWhenUnpaid = removeWhenUnpaid;
    }

    public String getEffectId() { return effectId; }

    /** {@code true} when this row covers every amplifier not claimed by an exact row. */
    public boolean isAnyLevel() { return level == ANY_LEVEL; }

    /** 1-based potion level this row prices; {@code 0} for the {@link #ANY_LEVEL} fallback. */
    public int getLevel() { return level; }

    public double getCePerSecond() { return cePerSecond; }

    public boolean isRemoveWhenUnpaid() { return removeWhenUnpaid; }

    /** Writes {@code level} only for exact rows; the {@link #ANY_LEVEL} row omits it. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("effect", effectId);
        // fromJson reads a missing level as ANY_LEVEL, so a round trip keeps the row kind.
        if (!isAnyLevel()) o.addProperty("level", level);
        o.addProperty("cePerSecond", cePerSecond);
        o.addProperty("removeWhenUnpaid", removeWhenUnpaid);
        return o;
    }

    /**
     * Parses one {@code effects[]} entry. {@code cePerSecond} is either a number
     * (covers every amplifier) or an array indexed by amplifier (legacy shape),
     * which expands to one row per entry — the final entry becomes the
     * {@link #ANY_LEVEL} fallback.
     */
    public static List<EffectCost> fromJson(JsonElement raw) {
        List<EffectCost> rows = new ArrayList<>();
        if (raw == null || !raw.isJsonObject()) return rows;
        JsonObject json = raw.getAsJsonObject();
        if (!json.has("effect") || !json.get("effect").isJsonPrimitive()) return rows;
        String effect = json.get("effect").getAsString().trim();
        if (effect.isEmpty()) return rows;
        // An absent flag means true.
        boolean remove = !json.has("removeWhenUnpaid") || json.get("removeWhenUnpaid").getAsBoolean();

        JsonElement cost = json.get("cePerSecond");
        try {
            // A missing or JSON-null cePerSecond matches neither branch and yields no rows.
            if (cost != null && cost.isJsonArray()) {
                JsonArray legacy = cost.getAsJsonArray();
                // E.g. [1, 2, 5] gives level 1 at 1, level 2 at 2 and 5 for every other amplifier;
                // an empty array gives nothing, and entries past index 255 are dropped.
                int last = Math.min(legacy.size(), MAX_LEVEL) - 1;
                for (int i = 0; i < last; i++) {
                    rows.add(new EffectCost(effect, i + 1, legacy.get(i).getAsDouble(), remove));
                }
                if (last >= 0) {
                    rows.add(new EffectCost(effect, ANY_LEVEL, legacy.get(last).getAsDouble(), remove));
                }
            } else if (cost != null && cost.isJsonPrimitive()) {
                int level = json.has("level") ? json.get("level").getAsInt() : ANY_LEVEL;
                rows.add(new EffectCost(effect, level, cost.getAsDouble(), remove));
            }
        } catch (RuntimeException ignored) {
            // One bad value discards the whole entry rather than keeping a partial price list.
            rows.clear();
        }
        return rows;
    }
}
