/*
 * Holds one entity's max health, damage multiplier and optional clash power, and converts them to
 * and from a JSON object. toJson writes the multiplier under both "damageMultiplier" and
 * "attackDamage", and fromJson reads either key, preferring the newer one, so data in either form
 * round-trips. A clash power below zero means no override.
 */
package com.lanravan.data;

import com.google.gson.JsonObject;

/**
 * Entity configuration with health and damage multiplier settings.
 */
public class EntityConfig {
    private final String entityId;
    private double maxHealth;
    private double damageMultiplier;
    private double clashingPower = -1.0; // negative = no override

    public EntityConfig(String entityId, double maxHealth, double damageMultiplier) {
        this.entityId = entityId;
        this.maxHealth = maxHealth;
        this.damageMultiplier = damageMultiplier;
    }

    public String getEntityId() {
        return entityId;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
    }

    public double getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(double damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }

    public double getClashingPower() {
        return clashingPower;
    }

    public void setClashingPower(double clashingPower) {
        this.clashingPower = clashingPower;
    }

    /** Whether a per-entity clash power override is configured. */
    public boolean hasClashingPowerOverride() {
        // Zero counts as an override; only strictly negative values, such as the -1.0 default,
        // mean none.
        return clashingPower >= 0;
    }

    // Backward compatible getter
    public double getAttackDamage() {
        return damageMultiplier;
    }

    // Backward compatible setter
    public void setAttackDamage(double attackDamage) {
        this.damageMultiplier = attackDamage;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("entityId", entityId);
        json.addProperty("maxHealth", maxHealth);
        json.addProperty("damageMultiplier", damageMultiplier);
        // Keep backward compat field for older readers
        json.addProperty("attackDamage", damageMultiplier);
        // Written even when negative, so fromJson restores -1.0 unchanged and an absent override
        // stays absent after a round trip.
        json.addProperty("clashingPower", clashingPower);
        return json;
    }

    public static EntityConfig fromJson(JsonObject json) {
        // entityId is the only required key: when it is missing, get returns null and this line
        // throws, while the other keys fall back to defaults.
        String id = json.get("entityId").getAsString();
        // A missing maxHealth becomes 0.
        double hp = json.has("maxHealth") ? json.get("maxHealth").getAsDouble() : 0;
        // Support both old "attackDamage" and new "damageMultiplier" key
        double multiplier = json.has("damageMultiplier") ? json.get("damageMultiplier").getAsDouble()
                : (json.has("attackDamage") ? json.get("attackDamage").getAsDouble() : 1.0);
        // For example, {"attackDamage":2} gives a multiplier of 2.0; when both keys exist,
        // damageMultiplier wins; when neither exists, it is 1.0.
        EntityConfig cfg = new EntityConfig(id, hp, multiplier);
        if (json.has("clashingPower")) cfg.setClashingPower(json.get("clashingPower").getAsDouble());
        return cfg;
    }
}
