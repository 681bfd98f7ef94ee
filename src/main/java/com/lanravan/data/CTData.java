/*
 * Holds one technique's editable settings and converts them to and from Gson JSON. The settings
 * are its name, category, rank, per-rank CE max, regen, damage, defense and speed, optional
 * override values and an ordered ability list. CE max differs from the other per-rank maps: a
 * value is kept only for ranks listed in ceMaxOverrides, so other ranks read as 0. fromJson builds
 * the object through the constructor and setters. It accepts older layouts that carry single
 * legacy stat keys or no CE max data, and it reconciles override flags against the registry
 * default for the same ctId.
 */
package com.lanravan.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CTData {

    private final int ctId;
    private String name;
    private String category;

    private SorcererRank rank;
    private int techniqueNumber;

    /**
     * Starts empty, unlike the other per-rank maps, because only overridden ranks keep an entry
     * here.
     */
    private final Map<SorcererRank, Double> ceMaxByRank;
    /**
     * Ranks whose CE max was set explicitly; EnumSet iterates them in declaration order, which
     * fixes the order toJson writes them in.
     */
    private final EnumSet<SorcererRank> ceMaxOverrides =
            EnumSet.noneOf(SorcererRank.class);
    private final Map<SorcererRank, Double> ceRegenByRank;
    private final Map<SorcererRank, Double> damageByRank;
    private final Map<SorcererRank, Double> defenseByRank;
    private final Map<SorcererRank, Double> speedByRank;

    private boolean enabled;
    private boolean baseAttacksEnabled;

    /**
     * A negative value means no override; the matching has...Override methods test for a value of
     * 0 or more.
     */
    private double blackFlashChance = -1;
    private double clashingPower = -1;
    private double rctCost = -1;
    private double rctFatigueRate = -1;

    private final List<AbilityData> abilities;

    public CTData(int ctId, String name, String category) {
        this.ctId = ctId;
        this.name = name;
        this.category = category;
        this.rank = SorcererRank.GRADE_1;
        this.techniqueNumber = 0;
        this.ceMaxByRank = new LinkedHashMap<>();
        this.ceRegenByRank = new LinkedHashMap<>();
        this.damageByRank = new LinkedHashMap<>();
        this.defenseByRank = new LinkedHashMap<>();
        this.speedByRank = new LinkedHashMap<>();
        this.enabled = true;
        this.baseAttacksEnabled = true;
        this.abilities = new ArrayList<>();

        // Fills every rank so the per-rank getters find a value; regen starts at 0 and the other
        // three stats at 1.0.
        for (SorcererRank r : SorcererRank.values()) {
            ceRegenByRank.put(r, 0.0);
            damageByRank.put(r, 1.0);
            defenseByRank.put(r, 1.0);
            speedByRank.put(r, 1.0);
        }
    }

    public int getCtId() { return ctId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public boolean isCustomCategory() { return "Custom".equals(category); }
    public boolean isJjskCategory() { return "[JJSK]".equals(category); }
    public boolean isJujutsuAlmCategory() { return "[JujutsuAlm]".equals(category); }

    public SorcererRank getRank() { return rank; }
    public void setRank(SorcererRank rank) { this.rank = rank; }
    public int getTechniqueNumber() { return techniqueNumber; }
    public void setTechniqueNumber(int techniqueNumber) { this.techniqueNumber = techniqueNumber; }

    /**
     * Returns the live map itself, so changes made by callers alter this object directly, as with
     * the other map getters.
     */
    public Map<SorcererRank, Double> getCeMaxByRank() { return ceMaxByRank; }
    public double getCeMaxForRank(SorcererRank rank) { return ceMaxByRank.getOrDefault(rank, 0.0); }
    /**
     * A positive value stores the value and marks the rank as overridden. Zero or a negative value
     * drops both, so the rank reads 0 again.
     */
    public void setCeMaxForRank(SorcererRank rank, double value) {
        if (value > 0) {
            ceMaxByRank.put(rank, value);
            ceMaxOverrides.add(rank);
        } else {
            ceMaxByRank.remove(rank);
            ceMaxOverrides.remove(rank);
        }
    }

    public boolean hasCeMaxOverride(SorcererRank rank) {
        return ceMaxOverrides.contains(rank);
    }

    /**
     * Reads GRADE_1 only, and returns 0 when that rank has no override.
     */
    public double getBaseCursedEnergyMax() { return ceMaxByRank.getOrDefault(SorcererRank.GRADE_1, 0.0); }

    public Map<SorcererRank, Double> getCeRegenByRank() { return ceRegenByRank; }
    public double getCeRegenForRank(SorcererRank rank) { return ceRegenByRank.getOrDefault(rank, 0.0); }
    public void setCeRegenForRank(SorcererRank rank, double value) { ceRegenByRank.put(rank, value); }

    public Map<SorcererRank, Double> getDamageByRank() { return damageByRank; }
    public double getDamageForRank(SorcererRank rank) { return damageByRank.getOrDefault(rank, 1.0); }
    public void setDamageForRank(SorcererRank rank, double value) { damageByRank.put(rank, value); }

    public Map<SorcererRank, Double> getDefenseByRank() { return defenseByRank; }
    public double getDefenseForRank(SorcererRank rank) { return defenseByRank.getOrDefault(rank, 1.0); }
    public void setDefenseForRank(SorcererRank rank, double value) { defenseByRank.put(rank, value); }

    public Map<SorcererRank, Double> getSpeedByRank() { return speedByRank; }
    public double getSpeedForRank(SorcererRank rank) { return speedByRank.getOrDefault(rank, 1.0); }
    public void setSpeedForRank(SorcererRank rank, double value) { speedByRank.put(rank, value); }

    public double getCursedEnergyRegen() { return getCeRegenForRank(SorcererRank.GRADE_1); }
    /**
     * The legacy-style setters write one value into every rank, while the matching getters read
     * GRADE_1 back.
     */
    public void setCursedEnergyRegen(double val) {
        for (SorcererRank r : SorcererRank.values()) ceRegenByRank.put(r, val);
    }

    public double getBaseDamage() { return getDamageForRank(SorcererRank.GRADE_1); }
    public void setBaseDamage(double val) {
        for (SorcererRank r : SorcererRank.values()) damageByRank.put(r, val);
    }

    public double getBaseDefense() { return getDefenseForRank(SorcererRank.GRADE_1); }
    public void setBaseDefense(double val) {
        for (SorcererRank r : SorcererRank.values()) defenseByRank.put(r, val);
    }

    public double getBaseSpeed() { return getSpeedForRank(SorcererRank.GRADE_1); }
    public void setBaseSpeed(double val) {
        for (SorcererRank r : SorcererRank.values()) speedByRank.put(r, val);
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isBaseAttacksEnabled() { return baseAttacksEnabled; }
    public void setBaseAttacksEnabled(boolean baseAttacksEnabled) { this.baseAttacksEnabled = baseAttacksEnabled; }

    public double getBlackFlashChance() { return blackFlashChance; }
    public void setBlackFlashChance(double blackFlashChance) { this.blackFlashChance = blackFlashChance; }
    public boolean hasBlackFlashOverride() { return blackFlashChance >= 0; }

    public double getClashingPower() { return clashingPower; }
    public void setClashingPower(double clashingPower) { this.clashingPower = clashingPower; }
    public boolean hasClashingPowerOverride() { return clashingPower >= 0; }

    public double getRctCost() { return rctCost; }
    public void setRctCost(double rctCost) { this.rctCost = rctCost; }
    public boolean hasRctCostOverride() { return rctCost >= 0; }

    public double getRctFatigueRate() { return rctFatigueRate; }
    public void setRctFatigueRate(double rctFatigueRate) { this.rctFatigueRate = rctFatigueRate; }
    public boolean hasRctFatigueRateOverride() { return rctFatigueRate >= 0; }

    public List<AbilityData> getAbilities() { return abilities; }

    /**
     * True when any ability's select index for the current techniqueNumber is 3 or more; an empty
     * list gives false.
     */
    public boolean hasCustomAbilities() {
        for (AbilityData ab : abilities) {
            if (ab.getSelectIndex(techniqueNumber) >= 3) return true;
        }
        return false;
    }

    public void addAbility(AbilityData ability) { abilities.add(ability); }
    /**
     * Out-of-range indexes are ignored rather than thrown, and the two move methods do the same at
     * the list ends.
     */
    public void removeAbility(int index) {
        if (index >= 0 && index < abilities.size()) abilities.remove(index);
    }
    public void moveAbilityUp(int index) {
        if (index > 0 && index < abilities.size()) Collections.swap(abilities, index, index - 1);
    }
    public void moveAbilityDown(int index) {
        if (index >= 0 && index < abilities.size() - 1) Collections.swap(abilities, index, index + 1);
    }

    /**
     * Fills CE max for every rank from a base amount scaled by a player level per rank. It clears
     * all override flags first and marks every rank again only for the two special JujutsuCraft
     * cases. So for other techniques the computed values stay unflagged.
     */
    public void setDefaultCeMaxFromFormer(double former) {
        ceMaxOverrides.clear();
        boolean specialCe = "[JujutsuCraft]".equals(category)
                && ((ctId == 3 && techniqueNumber == -1)
                || (ctId == 5 && techniqueNumber == 5));
        // Indexed by rank ordinal, so the enum must have no more than eight values.
        double[] playerLevels = new double[]{2, 4, 7, 9, 11, 13, 20, 31};
        SorcererRank[] ranks = SorcererRank.values();
        for (int i = 0; i < ranks.length; i++) {
            // Example with former 200: the first level 2 gives (2+2)/1.1 = 3.64, rounded to 4, so
            // 800. The last level 31 gives 33/1.1 = 30, so 6000.
            double ceMax = former * Math.round((playerLevels[i] + 2) / 1.1);
            ceMaxByRank.put(ranks[i], ceMax);
            if (specialCe) ceMaxOverrides.add(ranks[i]);
        }
    }

    /**
     * If the source rank has no CE max override, 0 is copied into every rank and every rank loses
     * its flag. toJson then writes none of them.
     */
    public void copyStatsToAllRanks(SorcererRank source) {
        double ceMax = getCeMaxForRank(source);
        double ceRegen = getCeRegenForRank(source);
        double damage = getDamageForRank(source);
        double defense = getDefenseForRank(source);
        double speed = getSpeedForRank(source);
        for (SorcererRank r : SorcererRank.values()) {
            ceMaxByRank.put(r, ceMax);
            if (ceMaxOverrides.contains(source)) ceMaxOverrides.add(r);
            else ceMaxOverrides.remove(r);
            ceRegenByRank.put(r, ceRegen);
            damageByRank.put(r, damage);
            defenseByRank.put(r, defense);
            speedByRank.put(r, speed);
        }
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("ctId", ctId);
        json.addProperty("name", name);
        json.addProperty("category", category);
        json.addProperty("rank", rank.name());
        json.addProperty("techniqueNumber", techniqueNumber);

        // Only overridden ranks are written; the rest are left to defaults on load. CALAMITY is
        // written as 0 when unset beside a SPECIAL_GRADE value, so the load fallback for data
        // without CALAMITY leaves it unset.
        JsonObject ceMaxObj = new JsonObject();
        for (Map.Entry<SorcererRank, Double> entry : ceMaxByRank.entrySet()) {
            if (!ceMaxOverrides.contains(entry.getKey())) continue;
            ceMaxObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        // Reading 0 back through setCeMaxForRank removes CALAMITY, and because the key is present
        // fromJson skips its CALAMITY fallback.
        if (ceMaxOverrides.contains(SorcererRank.SPECIAL_GRADE) && !ceMaxOverrides.contains(SorcererRank.CALAMITY))
            ceMaxObj.addProperty(SorcererRank.CALAMITY.name(), 0.0);
        json.add("ceMaxByRank", ceMaxObj);

        JsonArray ceOverrides = new JsonArray();
        for (SorcererRank grade : ceMaxOverrides) ceOverrides.add(grade.name());
        json.add("ceMaxOverrides", ceOverrides);

        JsonObject ceRegenObj = new JsonObject();
        for (Map.Entry<SorcererRank, Double> entry : ceRegenByRank.entrySet()) {
            ceRegenObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        json.add("ceRegenByRank", ceRegenObj);

        JsonObject damageObj = new JsonObject();
        for (Map.Entry<SorcererRank, Double> entry : damageByRank.entrySet()) {
            damageObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        json.add("damageByRank", damageObj);

        JsonObject defenseObj = new JsonObject();
        for (Map.Entry<SorcererRank, Double> entry : defenseByRank.entrySet()) {
            defenseObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        json.add("defenseByRank", defenseObj);

        JsonObject speedObj = new JsonObject();
        for (Map.Entry<SorcererRank, Double> entry : speedByRank.entrySet()) {
            speedObj.addProperty(entry.getKey().name(), entry.getValue());
        }
        json.add("speedByRank", speedObj);

        json.addProperty("enabled", enabled);
        json.addProperty("baseAttacksEnabled", baseAttacksEnabled);
        // Sentinel values of -1 are written as they are, and loading them restores the "no
        // override" state.
        json.addProperty("blackFlashChance", blackFlashChance);
        json.addProperty("clashingPower", clashingPower);
        json.addProperty("rctCost", rctCost);
        json.addProperty("rctFatigueRate", rctFatigueRate);

        JsonArray abilitiesArray = new JsonArray();
        for (AbilityData ability : abilities) {
            abilitiesArray.add(ability.toJson());
        }
        json.add("abilities", abilitiesArray);

        return json;
    }

    public static CTData fromJson(JsonObject json) {
        // ctId and name are read unconditionally and must be present; only category has a
        // fallback, "Unknown".
        CTData ct = new CTData(
                json.get("ctId").getAsInt(),
                json.get("name").getAsString(),
                json.has("category") ? json.get("category").getAsString() : "Unknown"
        );

        if (json.has("rank")) ct.setRank(SorcererRank.fromName(json.get("rank").getAsString()));
        // Must run before the CE max step, since both the legacy base amount and the special-case
        // check read techniqueNumber.
        if (json.has("techniqueNumber")) ct.setTechniqueNumber(json.get("techniqueNumber").getAsInt());

        if (json.has("ceMaxByRank")) {
            JsonObject ceMaxObj = json.getAsJsonObject("ceMaxByRank");
            for (SorcererRank rank : SorcererRank.values()) {
                // Each positive entry is stored and flagged, while an entry of 0 or less removes
                // that rank.
                if (ceMaxObj.has(rank.name()))
                    ct.setCeMaxForRank(rank, ceMaxObj.get(rank.name()).getAsDouble());
            }
        } else {
            // Data without any CE max uses base 400 for technique 5, 2 for technique 0 or below,
            // and 200 otherwise.
            double former = (ct.techniqueNumber == 5) ? 400.0 : 200.0;
            if (ct.techniqueNumber <= 0) former = 2.0;
            ct.setDefaultCeMaxFromFormer(former);
        }

        if (json.has("ceMaxOverrides")) {
            // An explicit list replaces the flags set above, keeping only ranks that actually hold
            // a positive value.
            ct.ceMaxOverrides.clear();
            for (JsonElement grade : json.getAsJsonArray("ceMaxOverrides")) {
                SorcererRank rank = SorcererRank.fromName(grade.getAsString());
                if (ct.getCeMaxForRank(rank) > 0) ct.ceMaxOverrides.add(rank);
            }
        }

        CTData defaults = CTRegistry.getDefault(ct.getCtId());
        // Reconciling is done only when the registry default has the same technique number and
        // category, since otherwise its values are not comparable.
        boolean sameAsDefaults = defaults != null
                && defaults.getTechniqueNumber() == ct.getTechniqueNumber()
                && defaults.getCategory().equals(ct.getCategory());
        if (sameAsDefaults) {
            for (SorcererRank grade : SorcererRank.values()) {
                // Only ranks whose loaded value equals the default's take on the default's flag.
                // When the saved data had no override list, a rank the default leaves unflagged is
                // unflagged here too.
                if (Double.compare(ct.getCeMaxForRank(grade), defaults.getCeMaxForRank(grade)) != 0) continue;
                if (defaults.hasCeMaxOverride(grade)) ct.ceMaxOverrides.add(grade);
                else if (!json.has("ceMaxOverrides")) ct.ceMaxOverrides.remove(grade);
            }
        }

        // Drops values for unflagged ranks, so after loading, the map holds exactly the overridden
        // ranks. Legacy data without the special case ends up empty here.
        ct.ceMaxByRank.keySet().removeIf(
                grade -> !ct.ceMaxOverrides.contains(grade));

        // Handles data written before CALAMITY existed: it takes the larger of the default's
        // CALAMITY override (or 0) and the SPECIAL_GRADE value. Example: SPECIAL_GRADE 5000 with a
        // default CALAMITY of 8000 gives 8000, and with no matching default it gives 5000.
        if (json.has("ceMaxByRank") && !json.getAsJsonObject("ceMaxByRank")
                .has(SorcererRank.CALAMITY.name())
                && ct.hasCeMaxOverride(SorcererRank.SPECIAL_GRADE)) {
            double own = sameAsDefaults
                    && defaults.hasCeMaxOverride(SorcererRank.CALAMITY)
                    ? defaults.getCeMaxForRank(SorcererRank.CALAMITY) : 0.0;
            ct.setCeMaxForRank(SorcererRank.CALAMITY, Math.max(own,
                    ct.getCeMaxForRank(SorcererRank.SPECIAL_GRADE)));
        }

        // Each call replaces all ranks of the map, so the constructor's values only survive
        // through the default argument passed here.
        loadPerRankMap(json, "ceRegenByRank", "cursedEnergyRegen", ct.ceRegenByRank, 0.0);
        loadPerRankMap(json, "damageByRank", "baseDamage", ct.damageByRank, 1.0);
        loadPerRankMap(json, "defenseByRank", "baseDefense", ct.defenseByRank, 1.0);
        loadPerRankMap(json, "speedByRank", "baseSpeed", ct.speedByRank, 1.0);

        // Both flags default to true when absent. The four override values keep their -1 sentinel
        // unless present.
        ct.setEnabled(json.has("enabled") ? json.get("enabled").getAsBoolean() : true);
        ct.setBaseAttacksEnabled(!json.has("baseAttacksEnabled") || json.get("baseAttacksEnabled").getAsBoolean());
        if (json.has("blackFlashChance")) ct.setBlackFlashChance(json.get("blackFlashChance").getAsDouble());
        if (json.has("clashingPower")) ct.setClashingPower(json.get("clashingPower").getAsDouble());
        if (json.has("rctCost")) ct.setRctCost(json.get("rctCost").getAsDouble());
        if (json.has("rctFatigueRate")) ct.setRctFatigueRate(json.get("rctFatigueRate").getAsDouble());

        if (json.has("abilities")) {
            JsonArray abilitiesArray = json.getAsJsonArray("abilities");
            for (int i = 0; i < abilitiesArray.size(); i++) {
                ct.addAbility(AbilityData.fromJson(abilitiesArray.get(i).getAsJsonObject()));
            }
        }

        return ct;
    }

    /**
     * Uses the per-rank object if present, otherwise one legacy value for all ranks, otherwise the
     * default.
     */
    private static void loadPerRankMap(JsonObject json, String perRankKey, String legacyKey,
                                       Map<SorcererRank, Double> target, double defaultValue) {
        if (json.has(perRankKey)) {
            JsonObject obj = json.getAsJsonObject(perRankKey);
            for (SorcererRank rank : SorcererRank.values()) {
                if (obj.has(rank.name())) target.put(rank, obj.get(rank.name()).getAsDouble());
                else if (rank == SorcererRank.CALAMITY
                        && obj.has(SorcererRank.SPECIAL_GRADE.name()))
                    target.put(rank, obj.get(SorcererRank.SPECIAL_GRADE.name()).getAsDouble());
                else target.put(rank, defaultValue);
            }
        } else if (json.has(legacyKey)) {
            double legacyValue = json.get(legacyKey).getAsDouble();
            for (SorcererRank rank : SorcererRank.values()) {
                target.put(rank, legacyValue);
            }
        } else {
            for (SorcererRank rank : SorcererRank.values()) {
                target.put(rank, defaultValue);
            }
        }
    }
}
