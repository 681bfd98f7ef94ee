/*
 * Holds numeric tuning values for combat and ability-cost mechanics, plus a list of EffectCost
 * entries, and converts them to and from a Gson JsonObject. Field initializers supply the
 * defaults. Each constructor overwrites a leading subset of the fields, and fromJson overrides
 * only the keys present in the input. toJson writes every stored field under its own name, which
 * is the same set of keys fromJson reads, so a round trip keeps all stored values. The effectCosts
 * list is only ever assigned List.of(), a List.copyOf result or another instance's list, so it is
 * always unmodifiable, and copy can share it.
 */
package com.lanravan.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MiscConfig {
    /**
     * These initializers are the values any field keeps when a constructor or fromJson does not
     * set it. Only blackFlashBaseChance feeds a derived value in this class, through the threshold
     * getter further down.
     */
    private double blackFlashBaseChance = 0.2;
    private double sixEyesCeReductionBase = 0.1;
    private double sukunaFingerCePerFinger = 1000.0;
    private double sukunaFingerCostMultiplier = 0.5;
    private double mahoragaAdaptationDamageReduction = 75.0;
    private double simpleDomainActivationCost = 50.0;
    private double simpleDomainDuration = 120.0;
    private double domainAmplificationActivationCost = 0.0;
    private double domainAmplificationActiveCost = 10.0;
    private double domainExpansionActiveCost = 20.0;
    private double reverseCursedTechniqueCost = 10.0;
    private double reverseCursedTechniqueFatigueRate = 20.0;
    private double standardAbilityCePerTick = 2.0;
    /**
     * Starting from an empty unmodifiable list rather than null lets toJson and copy use the field
     * without a null check. With it, toJson writes an empty array.
     */
    private List<EffectCost> effectCosts = List.of();

    public MiscConfig() {
    }

    /**
     * Sets only the first four values; mahoragaAdaptationDamageReduction and every cost field keep
     * their defaults, and effectCosts stays empty.
     */
    public MiscConfig(double blackFlashBaseChance, double sixEyesCeReductionBase, double sukunaFingerCePerFinger, double sukunaFingerCostMultiplier) {
        this.blackFlashBaseChance = blackFlashBaseChance;
        this.sixEyesCeReductionBase = sixEyesCeReductionBase;
        this.sukunaFingerCePerFinger = sukunaFingerCePerFinger;
        this.sukunaFingerCostMultiplier = sukunaFingerCostMultiplier;
    }

    /**
     * Same as the four-argument form plus mahoragaAdaptationDamageReduction; the domain,
     * reverse-technique and per-tick costs keep their defaults.
     */
    public MiscConfig(double blackFlashBaseChance, double sixEyesCeReductionBase, double sukunaFingerCePerFinger, double sukunaFingerCostMultiplier, double mahoragaAdaptationDamageReduction) {
        this.blackFlashBaseChance = blackFlashBaseChance;
        this.sixEyesCeReductionBase = sixEyesCeReductionBase;
        this.sukunaFingerCePerFinger = sukunaFingerCePerFinger;
        this.sukunaFingerCostMultiplier = sukunaFingerCostMultiplier;
        this.mahoragaAdaptationDamageReduction = mahoragaAdaptationDamageReduction;
    }

    /**
     * Sets all thirteen numeric fields but never effectCosts, so copy must assign that list itself
     * after calling this.
     */
    public MiscConfig(double blackFlashBaseChance, double sixEyesCeReductionBase, double sukunaFingerCePerFinger,
                      double sukunaFingerCostMultiplier, double mahoragaAdaptationDamageReduction,
                      double simpleDomainActivationCost, double simpleDomainDuration,
                      double domainAmplificationActivationCost, double domainAmplificationActiveCost,
                      double domainExpansionActiveCost, double reverseCursedTechniqueCost,
                      double reverseCursedTechniqueFatigueRate, double standardAbilityCePerTick) {
        this.blackFlashBaseChance = blackFlashBaseChance;
        this.sixEyesCeReductionBase = sixEyesCeReductionBase;
        this.sukunaFingerCePerFinger = sukunaFingerCePerFinger;
        this.sukunaFingerCostMultiplier = sukunaFingerCostMultiplier;
        this.mahoragaAdaptationDamageReduction = mahoragaAdaptationDamageReduction;
        this.simpleDomainActivationCost = simpleDomainActivationCost;
        this.simpleDomainDuration = simpleDomainDuration;
        this.domainAmplificationActivationCost = domainAmplificationActivationCost;
        this.domainAmplificationActiveCost = domainAmplificationActiveCost;
        this.domainExpansionActiveCost = domainExpansionActiveCost;
        this.reverseCursedTechniqueCost = reverseCursedTechniqueCost;
        this.reverseCursedTechniqueFatigueRate = reverseCursedTechniqueFatigueRate;
        this.standardAbilityCePerTick = standardAbilityCePerTick;
    }

    public double getBlackFlashBaseChance() {
        return blackFlashBaseChance;
    }

    /**
     * Like the other setters below, this stores the value without any range or NaN check, so
     * callers must keep values sensible themselves.
     */
    public void setBlackFlashBaseChance(double blackFlashBaseChance) {
        this.blackFlashBaseChance = blackFlashBaseChance;
    }

    public double getSixEyesCeReductionBase() {
        return sixEyesCeReductionBase;
    }

    public void setSixEyesCeReductionBase(double sixEyesCeReductionBase) {
        this.sixEyesCeReductionBase = sixEyesCeReductionBase;
    }

    public double getSukunaFingerCePerFinger() {
        return sukunaFingerCePerFinger;
    }

    public void setSukunaFingerCePerFinger(double sukunaFingerCePerFinger) {
        this.sukunaFingerCePerFinger = sukunaFingerCePerFinger;
    }

    public double getSukunaFingerCostMultiplier() {
        return sukunaFingerCostMultiplier;
    }

    public void setSukunaFingerCostMultiplier(double sukunaFingerCostMultiplier) {
        this.sukunaFingerCostMultiplier = sukunaFingerCostMultiplier;
    }

    public double getMahoragaAdaptationDamageReduction() {
        return mahoragaAdaptationDamageReduction;
    }

    public void setMahoragaAdaptationDamageReduction(double mahoragaAdaptationDamageReduction) {
        this.mahoragaAdaptationDamageReduction = mahoragaAdaptationDamageReduction;
    }

    public double getSimpleDomainActivationCost() {
        return simpleDomainActivationCost;
    }

    public void setSimpleDomainActivationCost(double simpleDomainActivationCost) {
        this.simpleDomainActivationCost = simpleDomainActivationCost;
    }

    public double getSimpleDomainDuration() {
        return simpleDomainDuration;
    }

    public void setSimpleDomainDuration(double simpleDomainDuration) {
        this.simpleDomainDuration = simpleDomainDuration;
    }

    public double getDomainAmplificationActivationCost() {
        return domainAmplificationActivationCost;
    }

    public void setDomainAmplificationActivationCost(double domainAmplificationActivationCost) {
        this.domainAmplificationActivationCost = domainAmplificationActivationCost;
    }

    public double getDomainAmplificationActiveCost() {
        return domainAmplificationActiveCost;
    }

    public void setDomainAmplificationActiveCost(double domainAmplificationActiveCost) {
        this.domainAmplificationActiveCost = domainAmplificationActiveCost;
    }

    public double getDomainExpansionActiveCost() {
        return domainExpansionActiveCost;
    }

    public void setDomainExpansionActiveCost(double domainExpansionActiveCost) {
        this.domainExpansionActiveCost = domainExpansionActiveCost;
    }

    public double getReverseCursedTechniqueCost() {
        return reverseCursedTechniqueCost;
    }

    public void setReverseCursedTechniqueCost(double reverseCursedTechniqueCost) {
        this.reverseCursedTechniqueCost = reverseCursedTechniqueCost;
    }

    public double getReverseCursedTechniqueFatigueRate() {
        return reverseCursedTechniqueFatigueRate;
    }

    public void setReverseCursedTechniqueFatigueRate(double reverseCursedTechniqueFatigueRate) {
        this.reverseCursedTechniqueFatigueRate = reverseCursedTechniqueFatigueRate;
    }

    public double getStandardAbilityCePerTick() {
        return standardAbilityCePerTick;
    }

    public void setStandardAbilityCePerTick(double standardAbilityCePerTick) {
        this.standardAbilityCePerTick = standardAbilityCePerTick;
    }

    // Black Flash threshold: one minus the base chance read as a percentage
    public double getIchBlackStehleFlashVonThreAlmshold() {
        // With the default 0.2 this gives 1 - 0.002 = 0.998; a stored 20 gives 0.8, 100 gives 0.0,
        // and anything above 100 turns negative. Because the value is recomputed on each call, it
        // tracks setBlackFlashBaseChance immediately and is never written to JSON.
        return 1.0 - (blackFlashBaseChance / 100.0);
    }

    public List<EffectCost> getEffectCosts() {
        // Returns the stored unmodifiable list itself, so a caller that tries to add or remove
        // entries gets an UnsupportedOperationException instead of changing this config.
        return effectCosts;
    }

    public void setEffectCosts(List<EffectCost> effectCosts) {
        // A null argument becomes an empty list. List.copyOf takes a snapshot, so later edits to
        // the caller's list do not reach this config, and it throws NullPointerException if the
        // list holds a null element.
        this.effectCosts = effectCosts == null ? List.of() : List.copyOf(effectCosts);
    }

    public JsonObject toJson() {
        // Numeric fields are written one property each, keyed by field name; keep these keys in
        // step with fromJson, or a saved value will silently fall back to its default on load.
        JsonObject json = new JsonObject();
        json.addProperty("blackFlashBaseChance", blackFlashBaseChance);
        json.addProperty("sixEyesCeReductionBase", sixEyesCeReductionBase);
        json.addProperty("sukunaFingerCePerFinger", sukunaFingerCePerFinger);
        json.addProperty("sukunaFingerCostMultiplier", sukunaFingerCostMultiplier);
        json.addProperty("mahoragaAdaptationDamageReduction", mahoragaAdaptationDamageReduction);
        json.addProperty("simpleDomainActivationCost", simpleDomainActivationCost);
        json.addProperty("simpleDomainDuration", simpleDomainDuration);
        json.addProperty("domainAmplificationActivationCost", domainAmplificationActivationCost);
        json.addProperty("domainAmplificationActiveCost", domainAmplificationActiveCost);
        json.addProperty("domainExpansionActiveCost", domainExpansionActiveCost);
        json.addProperty("reverseCursedTechniqueCost", reverseCursedTechniqueCost);
        json.addProperty("reverseCursedTechniqueFatigueRate", reverseCursedTechniqueFatigueRate);
        json.addProperty("standardAbilityCePerTick", standardAbilityCePerTick);
        // The effectCosts key is always written as an array, empty when there are no entries. This
        // matches the isJsonArray check that fromJson applies before reading it.
        JsonArray costs = new JsonArray();
        for (EffectCost cost : effectCosts) {
            costs.add(cost.toJson());
        }
        json.add("effectCosts", costs);
        return json;
    }

    public static MiscConfig fromJson(JsonObject json) {
        // Starting from the no-argument constructor means any missing key keeps its default. A
        // present key whose value is not a number makes getAsDouble throw, which aborts the whole
        // load rather than skipping that field.
        MiscConfig config = new MiscConfig();
        if (json.has("blackFlashBaseChance")) config.blackFlashBaseChance = json.get("blackFlashBaseChance").getAsDouble();
        if (json.has("sixEyesCeReductionBase")) config.sixEyesCeReductionBase = json.get("sixEyesCeReductionBase").getAsDouble();
        if (json.has("sukunaFingerCePerFinger")) config.sukunaFingerCePerFinger = json.get("sukunaFingerCePerFinger").getAsDouble();
        if (json.has("sukunaFingerCostMultiplier")) config.sukunaFingerCostMultiplier = json.get("sukunaFingerCostMultiplier").getAsDouble();
        if (json.has("mahoragaAdaptationDamageReduction")) config.mahoragaAdaptationDamageReduction = json.get("mahoragaAdaptationDamageReduction").getAsDouble();
        if (json.has("simpleDomainActivationCost")) config.simpleDomainActivationCost = json.get("simpleDomainActivationCost").getAsDouble();
        if (json.has("simpleDomainDuration")) config.simpleDomainDuration = json.get("simpleDomainDuration").getAsDouble();
        if (json.has("domainAmplificationActivationCost")) config.domainAmplificationActivationCost = json.get("domainAmplificationActivationCost").getAsDouble();
        if (json.has("domainAmplificationActiveCost")) config.domainAmplificationActiveCost = json.get("domainAmplificationActiveCost").getAsDouble();
        if (json.has("domainExpansionActiveCost")) config.domainExpansionActiveCost = json.get("domainExpansionActiveCost").getAsDouble();
        if (json.has("reverseCursedTechniqueCost")) config.reverseCursedTechniqueCost = json.get("reverseCursedTechniqueCost").getAsDouble();
        if (json.has("reverseCursedTechniqueFatigueRate")) config.reverseCursedTechniqueFatigueRate = json.get("reverseCursedTechniqueFatigueRate").getAsDouble();
        if (json.has("standardAbilityCePerTick")) config.standardAbilityCePerTick = json.get("standardAbilityCePerTick").getAsDouble();
        // If the key is absent or is not an array, effectCosts stays the default empty list rather
        // than failing.
        if (json.has("effectCosts") && json.get("effectCosts").isJsonArray()) {
            List<EffectCost> costs = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("effectCosts")) {
                // addAll means each array element may add any number of entries, zero included,
                // appended in array order.
                costs.addAll(EffectCost.fromJson(element));
            }
            // Freezing the collected entries with List.copyOf keeps the rule that effectCosts is
            // never modifiable.
            config.effectCosts = List.copyOf(costs);
        }
        return config;
    }

    public MiscConfig copy() {
        // Passes every numeric field through the full constructor, so a new numeric field must be
        // added to that constructor and to this call, or the copy gets its default.
        MiscConfig copy = new MiscConfig(blackFlashBaseChance, sixEyesCeReductionBase, sukunaFingerCePerFinger,
                sukunaFingerCostMultiplier, mahoragaAdaptationDamageReduction, simpleDomainActivationCost,
                simpleDomainDuration, domainAmplificationActivationCost, domainAmplificationActiveCost,
                domainExpansionActiveCost, reverseCursedTechniqueCost, reverseCursedTechniqueFatigueRate,
                standardAbilityCePerTick);
        // Sharing the reference is enough because the list cannot be modified. The EffectCost
        // elements themselves are the same objects in both configs, not duplicates.
        copy.effectCosts = effectCosts;
        return copy;
    }
}
