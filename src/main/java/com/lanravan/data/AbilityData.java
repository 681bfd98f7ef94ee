/*
 * Holds the configuration of one ability: its costs, cooldown, multipliers, unlock requirements
 * and restriction flags, plus an optional second set of values for a shift variant. Every
 * constructor delegates to the twelve-argument one, which fills the shift fields with neutral
 * defaults. Two values are derived rather than stored: getChantCost falls back to a built-in
 * table, and getEffectivePassiveCeDrain picks the base or shift drain from the enabled flag and
 * the shift state. toJson writes the object to a Gson JsonObject, and fromJson reads one back by
 * calling the main constructor and then the setters, so loaded values get the same clamping,
 * trimming and null-to-empty handling. Instances are mutable and unsynchronized.
 */
package com.lanravan.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Represents configurable data for a single technique ability.
 * Stores cost, cooldown, multipliers and requirements for the ability.
 * Supports shift-variant data so each ability can have a separate alternate form.
 */
public class AbilityData {

    /**
     * Set equal to skillId by the constructor, but kept separately. setSkillId does not change it,
     * and fromJson overwrites it with the "abilityId" entry when one is present.
     */
    private int abilityId; // Ability identity; defaults to the skill id.
    private int skillId;
    private String name;
    private double cost;
    /**
     * Stays 0.0 until setPassiveCeDrain is called. The setter turns negative values into 0 and
     * non-finite values into 0.
     */
    private double passiveCeDrain; // CE drain while the passive ability is active.
    /**
     * Only -1.0 marks "unset". setChantCost stores 0 for any negative finite input and -1.0 only
     * for NaN or infinity.
     */
    private double chantCost = -1.0; // Configured chant cost. <0 = use the built-in default.
    private int cooldownTicks;
    private double damageMultiplier;
    private double rangeMultiplier;
    private double chargeTimeMultiplier;
    private boolean enabled;
    private boolean passive;
    private boolean physical; // true = ability doesn't use CE
    /**
     * Null means no rank check, so meetsRankRequirement passes everyone. Otherwise ranks are
     * compared by enum ordinal.
     */
    private SorcererRank requiredRank;

    // Requirement: advancement id (empty = none)
    private String requiredAdvancement;
    // Requirement: item registry name (empty = none)
    private String requiredItem;
    // Requirement: effect id (empty = none)
    private String requiredEffect = "";

    /**
     * Controls whether toJson writes the "shiftVariant" object and whether
     * getEffectivePassiveCeDrain considers the shift values. Clearing the flag leaves the shift
     * fields in memory, but they are no longer saved.
     */
    private boolean hasShiftVariant;
    private String shiftName;
    private double shiftCost;
    private double shiftPassiveCeDrain; // passive drain while this shift variant is active
    private boolean shiftPassive;
    private boolean shiftPhysical;
    /**
     * The constructor sets these shift numbers to fixed defaults. fromJson instead fills any
     * missing shift number from the matching base value.
     */
    private int shiftCooldownTicks;
    private double shiftDamageMultiplier;
    private double shiftRangeMultiplier;
    private double shiftChargeTimeMultiplier;
    private String shiftCustomName;
    private String shiftRequiredAdvancement;
    private String shiftRequiredItem;
    /**
     * The setters for both effect requirements store "" in place of null. toJson relies on this
     * when it calls isEmpty on them without a null check.
     */
    private String shiftRequiredEffect = "";

    /** Custom display name (empty = use the base name). */
    private String customName;

    /** Legacy skill id; only saved when greater than 0. */
    private int legacySkillId;

    /** Multi-technique source identity (-1 = base ability not from foreign technique). */
    private int sourceTechniqueNumber = -1;
    /** Select index within the source foreign technique (-1 = not from foreign technique). */
    private int sourceSelectIndex = -1;

    /** Restriction flags for this ability. */
    private EnumSet<AbilityRestriction> restrictions = EnumSet.noneOf(AbilityRestriction.class);

    /**
     * Sets abilityId to skillId and turns a null requiredAdvancement into "" (without trimming it,
     * unlike the item and effect setters). requiredItem and all shift fields start neutral.
     * chantCost, the passive drains, the source identity and the restrictions keep their field
     * initializers: -1, 0, -1/-1 and an empty set.
     */
    public AbilityData(int skillId, String name, double cost, int cooldownTicks, 
                       double damageMultiplier, double rangeMultiplier, double chargeTimeMultiplier,
                       boolean enabled, boolean passive, boolean physical, SorcererRank requiredRank, String requiredAdvancement) {
        this.abilityId = skillId;
        this.skillId = skillId;
        this.name = name;
        this.cost = cost;
        this.cooldownTicks = cooldownTicks;
        this.damageMultiplier = damageMultiplier;
        this.rangeMultiplier = rangeMultiplier;
        this.chargeTimeMultiplier = chargeTimeMultiplier;
        this.enabled = enabled;
        this.passive = passive;
        this.physical = physical;
        this.requiredRank = requiredRank;
        this.requiredAdvancement = requiredAdvancement != null ? requiredAdvancement : "";
        this.requiredItem = "";

        this.hasShiftVariant = false;
        this.shiftName = "";
        this.shiftCost = 0.0;
        this.shiftPassive = false;
        this.shiftPhysical = false;
        // Fixed at 20 no matter what cooldownTicks is passed. An ability built with a cooldown of
        // 100 still has a shift cooldown of 20 until setShiftCooldownTicks is called.
        this.shiftCooldownTicks = 20;
        this.shiftDamageMultiplier = 1.0;
        this.shiftRangeMultiplier = 1.0;
        this.shiftChargeTimeMultiplier = 1.0;
        this.shiftCustomName = "";
        this.shiftRequiredAdvancement = "";
        this.shiftRequiredItem = "";
        this.customName = "";
        this.legacySkillId = 0;
    }

    // Constructor without chargeTime (uses 1.0)
    public AbilityData(int skillId, String name, double cost, int cooldownTicks, 
                       double damageMultiplier, double rangeMultiplier, boolean enabled,
                       boolean passive, boolean physical, SorcererRank requiredRank, String requiredAdvancement) {
        this(skillId, name, cost, cooldownTicks, damageMultiplier, rangeMultiplier, 1.0, enabled, passive, physical, requiredRank, requiredAdvancement);
    }

    // Constructor without chargeTime/advancement (uses 1.0, "")
    public AbilityData(int skillId, String name, double cost, int cooldownTicks, 
                       double damageMultiplier, double rangeMultiplier, boolean enabled,
                       boolean passive, boolean physical, SorcererRank requiredRank) {
        this(skillId, name, cost, cooldownTicks, damageMultiplier, rangeMultiplier, 1.0, enabled, passive, physical, requiredRank, "");
    }

    // Constructor without chargeTime/passive/physical/rank (uses 1.0, false, false, null)
    public AbilityData(int skillId, String name, double cost, int cooldownTicks, 
                       double damageMultiplier, double rangeMultiplier, boolean enabled) {
        // Passing a null rank here means meetsRankRequirement returns true for any player rank.
        this(skillId, name, cost, cooldownTicks, damageMultiplier, rangeMultiplier, 1.0, enabled, false, false, null, "");
    }

    // Constructor with default values
    public AbilityData(int skillId, String name, double cost) {
        // Defaults are a cooldown of 20 ticks, all three multipliers at 1.0, enabled, not passive,
        // not physical, no rank and no advancement.
        this(skillId, name, cost, 20, 1.0, 1.0, 1.0, true, false, false, null, "");
    }

    public AbilityData(int skillId, String name, double cost, boolean passive) {
        this(skillId, name, cost, 20, 1.0, 1.0, 1.0, true, passive, false, null, "");
    }
    
    // Constructor with required advancement (no rank)
    public AbilityData(int skillId, String name, double cost, String requiredAdvancement) {
        this(skillId, name, cost, 20, 1.0, 1.0, 1.0, true, false, false, null, requiredAdvancement);
    }

    // Constructor with passive and required advancement (no rank)
    public AbilityData(int skillId, String name, double cost, boolean passive, String requiredAdvancement) {
        this(skillId, name, cost, 20, 1.0, 1.0, 1.0, true, passive, false, null, requiredAdvancement);
    }


    public int getAbilityId() {
        return abilityId;
    }

    public void setAbilityId(int abilityId) {
        this.abilityId = abilityId;
    }

    public int getSkillId() {
        return skillId;
    }

    public void setSkillId(int skillId) {
        this.skillId = skillId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    /**
     * CE drain while active (only meaningful for passive abilities).
     */
    public double getPassiveCeDrain() {
        return passiveCeDrain;
    }

    public void setPassiveCeDrain(double value) {
        // Examples: -3 stores 0.0, NaN stores 0.0, and 2.5 stores 2.5. The drain can therefore
        // never be negative.
        this.passiveCeDrain = Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    /**
     * Chant cost of this ability.
     * Returns the configured value when set, otherwise the built-in default
     * for known techniques (-1 when there is none).
     */
    public double getChantCost() {
        // A configured value of 0 or more always wins, including 0, which means a free chant.
        // Example: with skillId 105, not foreign and nothing configured, this returns 30.0. After
        // setChantCost(10) it returns 10.0.
        return this.chantCost >= 0 ? this.chantCost : jjcChantCost();
    }

    public void setChantCost(double value) {
        // A negative finite input such as -5 becomes 0, which overrides the built-in default with
        // a zero cost. Only NaN or an infinity resets the field to -1 and brings back the table
        // lookup.
        this.chantCost = Double.isFinite(value) ? Math.max(0.0, value) : -1.0;
    }

    /** True when this ability has a built-in default chant cost. */
    public boolean hasChant() {
        // Checks only the built-in table and ignores any configured chantCost. An ability missing
        // from the table therefore reports false even when getChantCost returns a configured
        // value.
        return jjcChantCost() >= 0;
    }

    // Foreign abilities are keyed by their source technique and select index.
    private double jjcChantCost() {
        // For a foreign ability the key is the source technique number times 100 plus the select
        // index. For example, technique 2 with select index 7 gives 207, which maps to 25.0. If
        // either source field is still negative, the ability is not foreign and its skillId is
        // used as the key, so the same numbers match the same cases.
        int key = isForeignAbility() ? sourceTechniqueNumber * 100 + sourceSelectIndex : skillId;
        return switch (key) {
            case 105                                            ->  30.0;
            case 206, 215                                       ->  50.0;
            case 207                                            ->  25.0;
            // -1.0 signals that there is no built-in chant cost. getChantCost passes it through
            // unchanged and hasChant treats it as false.
            default                                             -> -1.0;
        };
    }

    public int getCooldownTicks() {
        return cooldownTicks;
    }

    public void setCooldownTicks(int cooldownTicks) {
        this.cooldownTicks = cooldownTicks;
    }

    public double getDamageMultiplier() {
        return damageMultiplier;
    }

    public void setDamageMultiplier(double damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }

    public double getRangeMultiplier() {
        return rangeMultiplier;
    }

    public void setRangeMultiplier(double rangeMultiplier) {
        this.rangeMultiplier = rangeMultiplier;
    }


    public double getChargeTimeMultiplier() {
        return chargeTimeMultiplier;
    }

    public void setChargeTimeMultiplier(double chargeTimeMultiplier) {
        this.chargeTimeMultiplier = chargeTimeMultiplier;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPassive() {
        return passive;
    }

    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    /**
     * Whether this ability is physical (doesn't use cursed energy).
     */
    public boolean isPhysical() {
        return physical;
    }

    public void setPhysical(boolean physical) {
        this.physical = physical;
    }

    public SorcererRank getRequiredRank() {
        return requiredRank;
    }

    public void setRequiredRank(SorcererRank requiredRank) {
        this.requiredRank = requiredRank;
    }

    public String getRequiredAdvancement() {
        return requiredAdvancement;
    }

    public void setRequiredAdvancement(String requiredAdvancement) {
        // Null becomes "", but the value is not trimmed, unlike the item and effect requirement
        // setters.
        this.requiredAdvancement = requiredAdvancement != null ? requiredAdvancement : "";
    }

    /** Registry name of the required item (empty = no item needed). */
    public String getRequiredItem() { return requiredItem; }
    /**
     * Null becomes "", and surrounding whitespace is stripped, so a value made only of spaces
     * counts as "no item needed".
     */
    public void setRequiredItem(String v) { this.requiredItem = v != null ? v.trim() : ""; }

    /** Effect id required before use (empty = none). */
    public String getRequiredEffect() { return requiredEffect; }
    public void setRequiredEffect(String v) { this.requiredEffect = v != null ? v.trim() : ""; }

    public boolean hasShiftVariant() {
        return hasShiftVariant;
    }

    public void setHasShiftVariant(boolean hasShiftVariant) {
        this.hasShiftVariant = hasShiftVariant;
    }

    public String getShiftName() {
        return shiftName;
    }

    public void setShiftName(String shiftName) {
        this.shiftName = shiftName != null ? shiftName : "";
    }

    public double getShiftCost() {
        return shiftCost;
    }

    public void setShiftCost(double shiftCost) {
        this.shiftCost = shiftCost;
    }

    /** Passive drain for the shift variant form, used when isShiftPassive() is true. */
    public double getShiftPassiveCeDrain() {
        return shiftPassiveCeDrain;
    }

    public void setShiftPassiveCeDrain(double value) {
        this.shiftPassiveCeDrain = Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }

    /**
     * Returns the effective passive CE drain for the given shift state.
     * Returns 0 when the ability is disabled or the selected form is not passive.
     */
    public double getEffectivePassiveCeDrain(boolean shiftActive) {
        // The checks run in order. A disabled ability drains nothing. The shift values apply only
        // when shiftActive and hasShiftVariant are both true, and otherwise the base values are
        // used. Example: passive false, shiftPassive true, shift drain 4.0 and shift active with a
        // variant gives 4.0. The same call with hasShiftVariant false falls through to the base
        // values and gives 0.0.
        if (!enabled) return 0.0;
        if (shiftActive && hasShiftVariant) {
            // Once the shift form is selected, a non-passive shift form returns 0 even if the base
            // form is passive. There is no fallback to the base drain.
            return shiftPassive ? shiftPassiveCeDrain : 0.0;
        }
        return passive ? passiveCeDrain : 0.0;
    }

    public boolean isShiftPassive() {
        return shiftPassive;
    }

    public void setShiftPassive(boolean shiftPassive) {
        this.shiftPassive = shiftPassive;
    }

    public boolean isShiftPhysical() {
        return shiftPhysical;
    }

    public void setShiftPhysical(boolean shiftPhysical) {
        this.shiftPhysical = shiftPhysical;
    }

    public int getShiftCooldownTicks() {
        return shiftCooldownTicks;
    }

    public void setShiftCooldownTicks(int shiftCooldownTicks) {
        this.shiftCooldownTicks = shiftCooldownTicks;
    }

    public double getShiftDamageMultiplier() {
        return shiftDamageMultiplier;
    }

    public void setShiftDamageMultiplier(double shiftDamageMultiplier) {
        this.shiftDamageMultiplier = shiftDamageMultiplier;
    }

    public double getShiftRangeMultiplier() {
        return shiftRangeMultiplier;
    }

    public void setShiftRangeMultiplier(double shiftRangeMultiplier) {
        this.shiftRangeMultiplier = shiftRangeMultiplier;
    }

    public double getShiftChargeTimeMultiplier() {
        return shiftChargeTimeMultiplier;
    }

    public void setShiftChargeTimeMultiplier(double shiftChargeTimeMultiplier) {
        this.shiftChargeTimeMultiplier = shiftChargeTimeMultiplier;
    }

    public String getShiftCustomName() {
        return shiftCustomName;
    }

    public void setShiftCustomName(String shiftCustomName) {
        this.shiftCustomName = shiftCustomName != null ? shiftCustomName : "";
    }

    public String getShiftRequiredAdvancement() {
        return shiftRequiredAdvancement;
    }

    public void setShiftRequiredAdvancement(String shiftRequiredAdvancement) {
        this.shiftRequiredAdvancement = shiftRequiredAdvancement != null ? shiftRequiredAdvancement : "";
    }

    public String getShiftRequiredItem() {
        return shiftRequiredItem;
    }

    public void setShiftRequiredItem(String shiftRequiredItem) {
        this.shiftRequiredItem = shiftRequiredItem != null ? shiftRequiredItem.trim() : "";
    }

    public String getShiftRequiredEffect() { return shiftRequiredEffect; }
    public void setShiftRequiredEffect(String v) { this.shiftRequiredEffect = v != null ? v.trim() : ""; }

    public String getShiftDisplayName() {
        // Tries names in order: the shift custom name, then the shift name, then the base display
        // name (custom name, then name). With only name "Slash" set, this returns "Slash".
        if (shiftCustomName != null && !shiftCustomName.isEmpty()) {
            return shiftCustomName;
        }
        if (shiftName != null && !shiftName.isEmpty()) {
            return shiftName;
        }
        return getDisplayName();
    }

    /**
     * Get the custom display name (empty if none is set).
     */
    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName != null ? customName : "";
    }

    public int getLegacySkillId() {
        return legacySkillId;
    }

    public void setLegacySkillId(int legacySkillId) {
        this.legacySkillId = legacySkillId;
    }

    /**
     * Get the display name (custom if set, otherwise default).
     */
    public String getDisplayName() {
        // An empty customName counts as unset. The name field has no null guard, so whatever the
        // constructor or setName stored is returned.
        return customName != null && !customName.isEmpty() ? customName : name;
    }

    /**
     * Check if this ability meets the required rank for a given player rank.
     * 
     * @param playerRank The player's current sorcerer rank
     * @return true if the player meets or exceeds the required rank
     */
    public boolean meetsRankRequirement(SorcererRank playerRank) {
        // A missing requirement passes any player rank, even null. Once a rank is required, a null
        // playerRank throws NullPointerException at the ordinal call.
        if (requiredRank == null) {
            return true; // No rank requirement
        }
        
        // Player rank must be >= required rank
        return playerRank.ordinal() >= requiredRank.ordinal();
    }

    // ── Technique variant helpers ───────────────────────────────────────────

    /**
     * Select index within a technique group.
     * e.g. getSelectIndex(105) for ability 10501 returns 1,
     *      getSelectIndex(106) for ability 10600 returns 0.
     */
    public int getSelectIndex(int techniqueNumber) {
        // Plain arithmetic with no check that the technique number is actually skillId's prefix.
        // With skillId 10501, passing 105 gives 1, but passing 104 gives 101.
        return skillId - techniqueNumber * 100;
    }

    // ── Multi-technique source identity ──────────────────────────────────────

    public int getSourceTechniqueNumber() {
        return sourceTechniqueNumber;
    }

    public void setSourceTechniqueNumber(int sourceTechniqueNumber) {
        this.sourceTechniqueNumber = sourceTechniqueNumber;
    }

    public int getSourceSelectIndex() {
        return sourceSelectIndex;
    }

    public void setSourceSelectIndex(int sourceSelectIndex) {
        this.sourceSelectIndex = sourceSelectIndex;
    }

    // ── Restriction system ────────────────────────────────────────────────────

    /** Get a copy of the current restriction set. */
    public Set<AbilityRestriction> getRestrictions() {
        // Returns a fresh copy, so changes made by the caller do not affect this ability.
        // EnumSet.copyOf on an EnumSet also works when the set is empty.
        return EnumSet.copyOf(restrictions);
    }

    /** Replace the entire restriction set. */
    public void setRestrictions(Collection<AbilityRestriction> restrictions) {
        // Handled separately because EnumSet.copyOf of an empty collection that is not an EnumSet
        // throws IllegalArgumentException. Null also clears all flags.
        if (restrictions == null || restrictions.isEmpty()) {
            this.restrictions = EnumSet.noneOf(AbilityRestriction.class);
        } else {
            // Copies the argument, so later changes to the caller's collection are not seen here.
            // Duplicate flags collapse into one.
            this.restrictions = EnumSet.copyOf(restrictions);
        }
    }

    /** Add a single restriction flag. */
    public void addRestriction(AbilityRestriction restriction) {
        // A null flag is ignored, and adding a flag that is already present changes nothing.
        if (restriction != null) restrictions.add(restriction);
    }

    /** Check if a specific restriction is active. */
    public boolean hasRestriction(AbilityRestriction restriction) {
        return restriction != null && restrictions.contains(restriction);
    }

    /** True when this ability came from a foreign technique's selects. */
    public boolean isForeignAbility() {
        // Both fields must be 0 or more. The shared default of -1 marks a base ability, and a pair
        // with only one field set is still treated as a base ability.
        return sourceTechniqueNumber >= 0 && sourceSelectIndex >= 0;
    }

    /**
     * Convert to JSON for saving.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Always written. fromJson reads it back, or copies skillId when it is absent.
        json.addProperty("abilityId", abilityId);
        json.addProperty("skillId", skillId);
        json.addProperty("name", name);
        json.addProperty("cost", cost);
        json.addProperty("cooldownTicks", cooldownTicks);
        json.addProperty("damageMultiplier", damageMultiplier);
        json.addProperty("rangeMultiplier", rangeMultiplier);
        json.addProperty("chargeTimeMultiplier", chargeTimeMultiplier);
        json.addProperty("enabled", enabled);
        json.addProperty("passive", passive);
        // Written even for non-passive abilities, so a configured drain survives switching passive
        // off and on again.
        json.addProperty("passiveCeDrain", passiveCeDrain);
        // Written only when explicitly configured. On load its absence leaves -1, so the built-in
        // chant table applies again.
        if (chantCost >= 0) json.addProperty("chantCost", chantCost);
        json.addProperty("physical", physical);
        // Stored by enum constant name and read back through SorcererRank.fromName. Null leaves
        // the key out, which loads back as "no rank requirement".
        if (requiredRank != null) json.addProperty("requiredRank", requiredRank.name());
        if (requiredAdvancement != null && !requiredAdvancement.isEmpty())
            json.addProperty("requiredAdvancement", requiredAdvancement);
        if (requiredItem != null && !requiredItem.isEmpty())
            json.addProperty("requiredItem", requiredItem);
        if (!requiredEffect.isEmpty())
            json.addProperty("requiredEffect", requiredEffect);
        if (customName != null && !customName.isEmpty())
            json.addProperty("customName", customName);
        // 0 and negative values are not saved. fromJson leaves the field at 0 when the key is
        // absent.
        if (legacySkillId > 0)
            json.addProperty("legacySkillId", legacySkillId);
        // The -1 defaults are omitted, and on load a missing key keeps -1, so base abilities
        // round-trip unchanged.
        if (sourceTechniqueNumber >= 0) json.addProperty("sourceTechniqueNumber", sourceTechniqueNumber);
        if (sourceSelectIndex >= 0) json.addProperty("sourceSelectIndex", sourceSelectIndex);
        if (!restrictions.isEmpty()) {
            JsonArray arr = new JsonArray();
            // EnumSet iterates in declaration order, so the array order is the same on every save.
            for (AbilityRestriction r : restrictions) arr.add(r.name());
            json.add("restrictions", arr);
        }

        // Written only when the flag is set. On load, the mere presence of this key turns the flag
        // back on.
        if (hasShiftVariant) {
            JsonObject shiftObj = new JsonObject();
            // The shift name and numeric values are always written in this object, while the
            // custom name and requirements are written only when non-empty.
            shiftObj.addProperty("name", shiftName);
            shiftObj.addProperty("cost", shiftCost);
            shiftObj.addProperty("passive", shiftPassive);
            shiftObj.addProperty("passiveCeDrain", shiftPassiveCeDrain);
            shiftObj.addProperty("physical", shiftPhysical);
            shiftObj.addProperty("cooldownTicks", shiftCooldownTicks);
            shiftObj.addProperty("damageMultiplier", shiftDamageMultiplier);
            shiftObj.addProperty("rangeMultiplier", shiftRangeMultiplier);
            shiftObj.addProperty("chargeTimeMultiplier", shiftChargeTimeMultiplier);
            if (shiftCustomName != null && !shiftCustomName.isEmpty()) {
                shiftObj.addProperty("customName", shiftCustomName);
            }
            if (shiftRequiredAdvancement != null && !shiftRequiredAdvancement.isEmpty()) {
                shiftObj.addProperty("requiredAdvancement", shiftRequiredAdvancement);
            }
            if (shiftRequiredItem != null && !shiftRequiredItem.isEmpty()) {
                shiftObj.addProperty("requiredItem", shiftRequiredItem);
            }
            if (!shiftRequiredEffect.isEmpty()) {
                shiftObj.addProperty("requiredEffect", shiftRequiredEffect);
            }
            json.add("shiftVariant", shiftObj);
        }
        return json;
    }

    /**
     * Load from JSON; missing optional fields fall back to defaults.
     */
    public static AbilityData fromJson(JsonObject json) {
        // skillId, name and cost are required. If one is missing, json.get returns null and the
        // read throws. Everything else is optional.
        SorcererRank requiredRank = null;
        if (json.has("requiredRank") && !json.get("requiredRank").isJsonNull()) {
            // A JSON null counts the same as an absent key and leaves the rank requirement at
            // null.
            requiredRank = SorcererRank.fromName(json.get("requiredRank").getAsString());
        }

        String requiredAdvancement = "";
        if (json.has("requiredAdvancement") && !json.get("requiredAdvancement").isJsonNull()) {
            requiredAdvancement = json.get("requiredAdvancement").getAsString();
        }

        String requiredItem = "";
        if (json.has("requiredItem") && !json.get("requiredItem").isJsonNull()) {
            requiredItem = json.get("requiredItem").getAsString();
        }

        // Optional keys are tested only with has(). The fallbacks match the defaults of the
        // three-argument constructor: 20 ticks, multipliers of 1.0, enabled, not passive, not
        // physical.
        AbilityData data = new AbilityData(
            json.get("skillId").getAsInt(),
            json.get("name").getAsString(),
            json.get("cost").getAsDouble(),
            json.has("cooldownTicks") ? json.get("cooldownTicks").getAsInt() : 20,
            json.has("damageMultiplier") ? json.get("damageMultiplier").getAsDouble() : 1.0,
            json.has("rangeMultiplier") ? json.get("rangeMultiplier").getAsDouble() : 1.0,
            json.has("chargeTimeMultiplier") ? json.get("chargeTimeMultiplier").getAsDouble() : 1.0,
            json.has("enabled") ? json.get("enabled").getAsBoolean() : true,
            json.has("passive") ? json.get("passive").getAsBoolean() : false,
            json.has("physical") ? json.get("physical").getAsBoolean() : false,
            requiredRank,
            requiredAdvancement
        );
        // Goes through the setter, so the stored value is trimmed. The advancement, passed through
        // the constructor, is kept as written.
        data.setRequiredItem(requiredItem);
        if (json.has("requiredEffect") && !json.get("requiredEffect").isJsonNull())
            data.setRequiredEffect(json.get("requiredEffect").getAsString());
        if (json.has("passiveCeDrain") && !json.get("passiveCeDrain").isJsonNull()) {
            data.setPassiveCeDrain(json.get("passiveCeDrain").getAsDouble());
        }
        if (json.has("chantCost") && !json.get("chantCost").isJsonNull()) {
            data.setChantCost(json.get("chantCost").getAsDouble());
        }
        // Entries saved without "abilityId" end up with abilityId equal to skillId.
        if (json.has("abilityId")) {
            data.setAbilityId(json.get("abilityId").getAsInt());
        } else {
            data.setAbilityId(data.getSkillId());
        }
        if (json.has("customName") && !json.get("customName").isJsonNull()) {
            data.setCustomName(json.get("customName").getAsString());
        }
        if (json.has("legacySkillId")) {
            data.setLegacySkillId(json.get("legacySkillId").getAsInt());
        }

        // Multi-technique source identity (absent = base ability, -1 default)
        if (json.has("sourceTechniqueNumber")) {
            // Set only when present. With just one of the two source keys saved, isForeignAbility
            // stays false.
            data.setSourceTechniqueNumber(json.get("sourceTechniqueNumber").getAsInt());
        }
        if (json.has("sourceSelectIndex")) {
            data.setSourceSelectIndex(json.get("sourceSelectIndex").getAsInt());
        }

        // Restrictions (absent = no restrictions); unknown names are skipped
        if (json.has("restrictions") && json.get("restrictions").isJsonArray()) {
            JsonArray arr = json.getAsJsonArray("restrictions");
            EnumSet<AbilityRestriction> parsed = EnumSet.noneOf(AbilityRestriction.class);
            for (int i = 0; i < arr.size(); i++) {
                try {
                    // valueOf throws IllegalArgumentException for names that are not constants,
                    // and those entries are dropped. For example, ["REQUIRES_ZONE", "OTHER"] loads
                    // as just REQUIRES_ZONE.
                    parsed.add(AbilityRestriction.valueOf(arr.get(i).getAsString()));
                } catch (IllegalArgumentException ignored) {}
            }
            // An empty parsed set goes through the empty branch of setRestrictions, so no copyOf
            // call happens on it.
            data.setRestrictions(parsed);
        }

        if (json.has("shiftVariant")) {
            JsonObject shiftObj = json.getAsJsonObject("shiftVariant");
            data.setHasShiftVariant(true);
            data.setShiftName(shiftObj.has("name") ? shiftObj.get("name").getAsString() : "");
            // A missing shift cost becomes 0.0 rather than the base cost, unlike the shift numbers
            // below.
            data.setShiftCost(shiftObj.has("cost") ? shiftObj.get("cost").getAsDouble() : 0.0);
            // A missing passive or physical entry means false, because the && short-circuits
            // before getAsBoolean.
            data.setShiftPassive(shiftObj.has("passive") && shiftObj.get("passive").getAsBoolean());
            // When absent, the shift drain keeps its initial 0.0, so a passive shift form with no
            // saved drain drains nothing.
            if (shiftObj.has("passiveCeDrain") && !shiftObj.get("passiveCeDrain").isJsonNull()) {
                data.setShiftPassiveCeDrain(shiftObj.get("passiveCeDrain").getAsDouble());
            }
            data.setShiftPhysical(shiftObj.has("physical") && shiftObj.get("physical").getAsBoolean());
            // Missing shift numbers inherit the base value already loaded. Example: a base
            // cooldown of 100 with no shift "cooldownTicks" gives a shift cooldown of 100, not the
            // constructor's 20.
            data.setShiftCooldownTicks(shiftObj.has("cooldownTicks")
                ? shiftObj.get("cooldownTicks").getAsInt()
                : data.getCooldownTicks());
            data.setShiftDamageMultiplier(shiftObj.has("damageMultiplier")
                ? shiftObj.get("damageMultiplier").getAsDouble()
                : data.getDamageMultiplier());
            data.setShiftRangeMultiplier(shiftObj.has("rangeMultiplier")
                ? shiftObj.get("rangeMultiplier").getAsDouble()
                : data.getRangeMultiplier());
            data.setShiftChargeTimeMultiplier(shiftObj.has("chargeTimeMultiplier")
                ? shiftObj.get("chargeTimeMultiplier").getAsDouble()
                : data.getChargeTimeMultiplier());
            if (shiftObj.has("customName") && !shiftObj.get("customName").isJsonNull()) {
                data.setShiftCustomName(shiftObj.get("customName").getAsString());
            }
            // Each optional shift string goes through its setter only when present and non-null.
            // Otherwise the "" set by the constructor remains.
            if (shiftObj.has("requiredAdvancement") && !shiftObj.get("requiredAdvancement").isJsonNull()) {
                data.setShiftRequiredAdvancement(shiftObj.get("requiredAdvancement").getAsString());
            }
            if (shiftObj.has("requiredItem") && !shiftObj.get("requiredItem").isJsonNull()) {
                data.setShiftRequiredItem(shiftObj.get("requiredItem").getAsString());
            }
            if (shiftObj.has("requiredEffect") && !shiftObj.get("requiredEffect").isJsonNull()) {
                data.setShiftRequiredEffect(shiftObj.get("requiredEffect").getAsString());
            }
        }

        return data;
    }
}
