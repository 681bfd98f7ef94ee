/*
 * Holds one player's identity, online flag and a snapshot of JJC capability values, and converts
 * it to and from a flat JSON object. The constructor fills defaults, the setters overwrite them,
 * and fromJson starts from those defaults and replaces only the keys that are present, so a
 * partial object still yields a complete profile. toJson writes every field under the same key
 * names that fromJson reads, which is how PlayerOverrideManager's serializeProfiles and
 * deserializeProfiles carry profiles as a JSON array.
 */
package com.lanravan.data;

import com.google.gson.JsonObject;

/**
 * Data model representing one player's JJC capability snapshot,
 * including whether the player is online.
 */
public class PlayerProfile {

    /**
     * Kept as the UUID's string form because applyToOfflinePlayer appends ".dat" to it to find the
     * player file.
     */
    private String uuid;
    private String name;
    private boolean online;

    // JJC capability fields mirrored from PlayerVariables
    private int technique;
    private double level;
    private double fame;
    private double experience;
    private double cursePower;
    private double cursePowerMax;
    private double cursePowerFormer;
    /**
     * Sukuna fingers counted either from PlayerCTOverrideManager's stored count or, when that is
     * 0, from the stack size of a SUKUNA_FINGER held in BodyItem.
     */
    private int fingersConsumed;

    /**
     * Defaults are level 1.0, all three curse power values 10.0 and everything else 0; an offline
     * file without the JJC capability tag keeps these values.
     */
    public PlayerProfile(String uuid, String name, boolean online) {
        this.uuid = uuid;
        this.name = name;
        this.online = online;
        this.technique = 0;
        this.level = 1.0;
        this.fame = 0.0;
        this.experience = 0.0;
        this.cursePower = 10.0;
        this.cursePowerMax = 10.0;
        this.cursePowerFormer = 10.0;
        this.fingersConsumed = 0;
    }

    // ── Getters ──────────────────────────────────────────────────────────────

    public String getUuid() { return uuid; }
    public String getName() { return name; }
    /**
     * getProfiles sets this to true only for players taken from the live player list, and to false
     * for profiles read from .dat files.
     */
    public boolean isOnline() { return online; }
    public int getTechnique() { return technique; }
    public double getLevel() { return level; }
    public double getFame() { return fame; }
    public double getExperience() { return experience; }
    public double getCursePower() { return cursePower; }
    public double getCursePowerMax() { return cursePowerMax; }
    public double getCursePowerFormer() { return cursePowerFormer; }
    public int getFingersConsumed() { return fingersConsumed; }

    // ── Setters ──────────────────────────────────────────────────────────────

    public void setOnline(boolean online) { this.online = online; }
    public void setTechnique(int technique) { this.technique = technique; }
    public void setLevel(double level) { this.level = level; }
    public void setFame(double fame) { this.fame = fame; }
    public void setExperience(double experience) { this.experience = experience; }
    public void setCursePower(double cursePower) { this.cursePower = cursePower; }
    public void setCursePowerMax(double cursePowerMax) { this.cursePowerMax = cursePowerMax; }
    public void setCursePowerFormer(double cursePowerFormer) { this.cursePowerFormer = cursePowerFormer; }
    /**
     * Negative counts are clamped, so setFingersConsumed(-3) stores 0.
     */
    public void setFingersConsumed(int fingersConsumed) { this.fingersConsumed = Math.max(0, fingersConsumed); }

    // ── Serialization ─────────────────────────────────────────────────────────

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", uuid);
        json.addProperty("name", name);
        json.addProperty("online", online);
        json.addProperty("technique", technique);
        json.addProperty("level", level);
        json.addProperty("fame", fame);
        json.addProperty("experience", experience);
        json.addProperty("cursePower", cursePower);
        json.addProperty("cursePowerMax", cursePowerMax);
        json.addProperty("cursePowerFormer", cursePowerFormer);
        json.addProperty("fingersConsumed", fingersConsumed);
        return json;
    }

    /**
     * A missing "uuid" or "name" key makes get return null and the call throw, which
     * deserializeProfiles catches, keeping only the profiles parsed before it.
     */
    public static PlayerProfile fromJson(JsonObject json) {
        PlayerProfile p = new PlayerProfile(
            json.get("uuid").getAsString(),
            json.get("name").getAsString(),
            json.has("online") && json.get("online").getAsBoolean()
        );
        if (json.has("technique")) p.technique = json.get("technique").getAsInt();
        if (json.has("level")) p.level = json.get("level").getAsDouble();
        if (json.has("fame")) p.fame = json.get("fame").getAsDouble();
        if (json.has("experience")) p.experience = json.get("experience").getAsDouble();
        if (json.has("cursePower")) p.cursePower = json.get("cursePower").getAsDouble();
        if (json.has("cursePowerMax")) p.cursePowerMax = json.get("cursePowerMax").getAsDouble();
        if (json.has("cursePowerFormer")) p.cursePowerFormer = json.get("cursePowerFormer").getAsDouble();
        if (json.has("fingersConsumed")) p.fingersConsumed = json.get("fingersConsumed").getAsInt();
        return p;
    }
}
