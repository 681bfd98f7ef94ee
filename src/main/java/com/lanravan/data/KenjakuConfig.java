/*
 * Holds a grade weight, a distance penalty and a map of weights per technique number. Values set
 * through the setters are passed through sanitize, so they are finite and never negative. toJson
 * and fromJson convert to and from a JSON object that uses technique numbers as string keys, and
 * copy builds a new instance with its own copy of the weight map.
 */
package com.lanravan.data;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configurable Kenjaku grade, distance and technique weights.
 */
public class KenjakuConfig {

    /**
     * These defaults match the fallbacks sanitize uses when a non-finite value is passed in.
     */
    private double gradeWeight = 12.0;
    private double distancePenalty = 0.35;
    private final Map<Integer, Double> ctWeights = new LinkedHashMap<>();

    public double getGradeWeight() {
        return gradeWeight;
    }

    public void setGradeWeight(double gradeWeight) {
        this.gradeWeight = sanitize(gradeWeight, 12.0);
    }

    public double getDistancePenalty() {
        return distancePenalty;
    }

    public void setDistancePenalty(double distancePenalty) {
        this.distancePenalty = sanitize(distancePenalty, 0.35);
    }

    /**
     * Returns the live map, so changes made through it skip both sanitize and the technique 0
     * check.
     */
    public Map<Integer, Double> getCtWeights() {
        return ctWeights;
    }

    /**
     * A technique with no entry weighs 0.0.
     */
    public double getCtWeight(int techniqueNumber) {
        return ctWeights.getOrDefault(techniqueNumber, 0.0);
    }

    public void setCtWeight(int techniqueNumber, double weight) {
        // Technique number 0 is never stored.
        if (techniqueNumber == 0) {
            return;
        }

        ctWeights.put(techniqueNumber, sanitize(weight, 0.0));
    }

    public KenjakuConfig copy() {
        KenjakuConfig copy = new KenjakuConfig();
        copy.setGradeWeight(gradeWeight);
        copy.setDistancePenalty(distancePenalty);
        copy.getCtWeights().clear();
        copy.getCtWeights().putAll(ctWeights);
        return copy;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("gradeWeight", gradeWeight);
        json.addProperty("distancePenalty", distancePenalty);

        JsonObject weights = new JsonObject();
        for (Map.Entry<Integer, Double> entry : ctWeights.entrySet()) {
            weights.addProperty(String.valueOf(entry.getKey()), entry.getValue());
        }
        json.add("ctWeights", weights);
        return json;
    }

    /**
     * A null object or a missing field keeps the defaults. A ctWeights key that isn't an integer
     * is skipped; for example, the key "7" is read back as technique 7, while a key like "x" is
     * ignored.
     */
    public static KenjakuConfig fromJson(JsonObject json) {
        KenjakuConfig config = new KenjakuConfig();
        if (json == null) {
            return config;
        }

        if (json.has("gradeWeight")) {
            config.setGradeWeight(json.get("gradeWeight").getAsDouble());
        }
        if (json.has("distancePenalty")) {
            config.setDistancePenalty(json.get("distancePenalty").getAsDouble());
        }
        if (json.has("ctWeights") && json.get("ctWeights").isJsonObject()) {
            JsonObject weights = json.getAsJsonObject("ctWeights");
            for (String key : weights.keySet()) {
                try {
                    config.setCtWeight(Integer.parseInt(key), weights.get(key).getAsDouble());
                } catch (NumberFormatException ignored) {
                }
            }
        }

        return config;
    }

    /**
     * Non-finite input (NaN or infinity) becomes the fallback and negative values become 0.0. For
     * example, setGradeWeight(-3) stores 0.0 and setGradeWeight(NaN) stores 12.0.
     */
    private static double sanitize(double value, double fallback) {
        if (!Double.isFinite(value)) {
            return fallback;
        }
        return Math.max(0.0, value);
    }
}
