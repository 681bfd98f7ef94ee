/*
 * Builds a fixed table of per-entity defaults, keyed by string ID, once in the static initializer
 * when the class is first used. Each entry holds a display name, a default max health and a legacy
 * attack damage. The constructor derives each entry's damage category from its ID and that damage.
 * A second pass at the end of the same initializer looks entries up by ID and sets clashing power
 * through the chaining setter, so every ID in that pass must already have been put into the map.
 * Callers read through the static lookup methods, which all share the one insertion-ordered map.
 */
package com.lanravan.data;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Central registry of default values for every mod-added entity (mobs, projectiles, interactive objects).
 */
public final class EntityDefaults {

    /** How this entity's attacks should be classified for damage calculations. */
    public enum EntityDamageCategory {
        /** Direct melee/summon attacks. */
        DIRECT,
        /** Technique projectiles and technique-like entities. */
        TECHNIQUE
    }

    /**
     * Shared by every static accessor and filled only inside the static block below; the class
     * exposes no method that adds to it. LinkedHashMap keeps the order in which the block calls
     * put, so getAll iterates in that order rather than alphabetically or by banner group. Putting
     * a key a second time would replace the value but keep the key at its first position.
     */
    private static final Map<String, EntityDefaults> REGISTRY = new LinkedHashMap<>();

    /**
     * Set once and used as the sole string input to category inference. Each put in the static
     * block passes the same string as map key and as this ID, so get(id).getEntityId() returns id
     * for those entries.
     */
    private final String entityId;
    /**
     * Only stored and returned; it plays no part in lookup or category inference, so it may differ
     * from the ID. For example, kenjaku_mob is shown as "Kenjaku NPC", and maruru and kurosu carry
     * longer names than their keys.
     */
    private final String displayName;
    /**
     * Not range-checked. The registered values run from 1.0 (frame, entity_receipt and most
     * bullet_ entries) up to 900.0, and several unrelated entries share the same number.
     */
    private final double defaultMaxHealth;
    /** Legacy constant damage value. */
    private final double legacyAttackDamage;
    /** How this entity's attacks are classified for damage. */
    private final EntityDamageCategory damageCategory;
    /** Default base clashing power. -1.0 means not explicitly assigned. */
    private double defaultClashingPower = -1.0;

    /**
     * The category is computed once here and cannot change later because its field is final;
     * clashingPower is the only mutation after construction, and it does not touch the category. A
     * null entityId throws NullPointerException from the string switch inside inferDamageCategory.
     * Example: ("crow", "Crow", 6.0, 2.0) matches no case label and no prefix, and 2.0 is
     * non-zero, so it is DIRECT.
     */
    public EntityDefaults(String entityId, String displayName, double defaultMaxHealth, double legacyAttackDamage) {
        this.entityId = entityId;
        this.displayName = displayName;
        this.defaultMaxHealth = defaultMaxHealth;
        this.legacyAttackDamage = legacyAttackDamage;
        // Receives the constructor arguments rather than reading the fields. Its result therefore
        // does not depend on the order of the assignments above it.
        this.damageCategory = inferDamageCategory(entityId, legacyAttackDamage);
    }

    public String getEntityId()                    { return entityId; }
    public String getDisplayName()                 { return displayName; }
    public double getDefaultMaxHealth()            { return defaultMaxHealth; }
    /**
     * Stays -1.0 for every entry the final pass of the static block does not touch. For example,
     * fushiguro_megumi and gojo_satoru_school_days are never given a value, so callers must treat
     * -1.0 as unassigned rather than as a real power.
     */
    public double getDefaultClashingPower()        { return defaultClashingPower; }
    /**
     * Mutates the instance in place and returns the same object, so the static block can chain it
     * onto a lookup. Because that instance is the one stored in the shared map, the new value is
     * seen by every later get and getAll. A second call overwrites the first, and any double is
     * accepted, including -1.0, which makes the entry read as unassigned again.
     */
    public EntityDefaults clashingPower(double v)  { this.defaultClashingPower = v; return this; }
    /**
     * Does not read legacyAttackDamage. It delegates to getDefaultDamageMultiplier and so returns
     * 1.0 for every entry; the per-entity flat value is only reachable through
     * getLegacyAttackDamage.
     */
    public double getDefaultAttackDamage()         { return getDefaultDamageMultiplier(); }
    /**
     * A constant with no field or argument behind it, so it returns the same 1.0 for every
     * instance.
     */
    public double getDefaultDamageMultiplier()     { return 1.0; }
    /**
     * Returns the constructor argument unchanged. The same number decided damageCategory, where
     * 0.0 sends an unlisted, unprefixed ID to TECHNIQUE.
     */
    public double getLegacyAttackDamage()          { return legacyAttackDamage; }
    public EntityDamageCategory getDamageCategory() { return damageCategory; }

    /**
     * Infers the damage category for an entity based on its ID and legacy attack damage.
     *
     * <ul>
     *   <li><b>TECHNIQUE</b> for the listed technique-like IDs, for IDs starting with
     *       {@code bullet_}, {@code projectile_} or {@code entity_}, and for entities
     *       without legacy attack damage.</li>
     *   <li><b>DIRECT</b> for every other entity with a non-zero legacy attack damage.</li>
     * </ul>
     */
    private static EntityDamageCategory inferDamageCategory(String entityId, double legacyAttackDamage) {
        // First pass: an exact, case-sensitive match on a listed ID returns TECHNIQUE before
        // damage is looked at, which overrides the DIRECT rule below. For the registered values
        // this only changes the outcome for garuda and garuda_ball (1.0 damage) and meteor (3.0
        // damage); the other thirteen listed IDs have 0.0 damage and would reach TECHNIQUE through
        // the final return anyway.
        switch (entityId) {
            // Technique-like entities
            case "garuda_ball":
            case "garuda":
            case "flame_arrow":
            case "pure_love_cannon":
            case "red":
            case "blue":
            case "purple":
            case "blood_ball":
            case "slicing_exorcism":
            case "uzumaki":
            case "body_repel":
            case "energy_ball_white":
            case "true_sphere":
            case "liquid_metal":
            case "throwing_item":
            case "meteor":
                // All sixteen case labels above fall through to this single return. Adding an ID
                // here forces TECHNIQUE for it even when its legacy damage is non-zero.
                return EntityDamageCategory.TECHNIQUE;
            // Unlisted IDs leave the switch here and go on to the prefix and damage test. Case
            // matters: "Meteor" would not match and would be judged by that test instead.
            default:
                break;
        }
        // DIRECT only for mobs/NPCs/summons that use flat attack damage and are NOT projectiles
        if (!entityId.startsWith("bullet_")
                && !entityId.startsWith("projectile_")
                && !entityId.startsWith("entity_")
                && legacyAttackDamage != 0) {
            // Reached only when the ID starts with none of bullet_, projectile_ or entity_ and the
            // damage is not exactly zero. The test is != 0 rather than > 0, so a negative value
            // would also land here. Example: cursed_spirit_grade_32 with 8.0 passes all four
            // checks and returns DIRECT.
            return EntityDamageCategory.DIRECT;
        }
        // Covers every prefixed ID whatever its damage, and every other unlisted ID with 0.0
        // damage. Examples: projectile_slash has 3.0 but starts with projectile_; entity_hand has
        // 3.0 but starts with entity_; frame has 0.0. All three return TECHNIQUE. startsWith tests
        // only the front, so domain_expansion_entity is TECHNIQUE only because its damage is 0.0.
        return EntityDamageCategory.TECHNIQUE;
    }

    // ── PUBLIC ACCESSORS ──

    public static Collection<EntityDefaults> getAll() {
        // Returns the map's values view, not a copy, in registration order. Each element is the
        // same instance that get returns, so a change through clashingPower made anywhere is
        // visible through both.
        return REGISTRY.values();
    }

    public static EntityDefaults get(String entityId) {
        // Exact, case-sensitive lookup on the key. As with Map.get, it returns null for an ID that
        // was never registered, so callers must handle null or check contains first.
        return REGISTRY.get(entityId);
    }

    public static boolean contains(String entityId) {
        // True only for keys put in the static block. Because no entry is ever stored with a null
        // value, a true result here means get returns a non-null entry.
        return REGISTRY.containsKey(entityId);
    }

    public static int size() {
        // Counts distinct keys, so a repeated put of the same ID would not raise the number.
        return REGISTRY.size();
    }

    // ── ENTITY REGISTRY ──

    static {
        // Runs once during class initialization, before any accessor can return. The banner
        // comments below only group lines for reading; getAll follows exactly this sequence of
        // puts. flame_arrow is a listed case label, so it is TECHNIQUE, and with 0.0 damage it
        // would be TECHNIQUE even without the label.
        REGISTRY.put("flame_arrow",                  new EntityDefaults("flame_arrow", "Flame Arrow", 400.0, 0.0));
        // Both rules agree for this entry: the entity_ prefix alone gives TECHNIQUE, and its 0.0
        // damage would as well.
        REGISTRY.put("entity_malevolent_shrine",     new EntityDefaults("entity_malevolent_shrine", "Entity Malevolent Shrine", 200.0, 0.0));
        REGISTRY.put("entity_skull",                 new EntityDefaults("entity_skull", "Entity Skull", 40.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // CURSED SPIRITS — Grade 31s
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_31",       new EntityDefaults("cursed_spirit_grade_31", "Cursed Spirit Grade 31", 30.0, 6.0));
        // No case label, no prefix and 8.0 damage, so the constructor assigns DIRECT, like the
        // other graded entries that have non-zero damage.
        REGISTRY.put("cursed_spirit_grade_32",       new EntityDefaults("cursed_spirit_grade_32", "Cursed Spirit Grade 32", 50.0, 8.0));
        REGISTRY.put("cursed_spirit_grade_33",       new EntityDefaults("cursed_spirit_grade_33", "Cursed Spirit Grade 33", 18.0, 6.0));

        // Not a listed case label and not prefixed; it becomes TECHNIQUE only through the final
        // return because its damage is 0.0.
        REGISTRY.put("jogo_head",                    new EntityDefaults("jogo_head", "Jogo Head", 60.0, 0.0));
        REGISTRY.put("soccer_player",                new EntityDefaults("soccer_player", "Soccer Player", 20.0, 0.0));
        REGISTRY.put("jogo_ash",                     new EntityDefaults("jogo_ash", "Jogo Ash", 20.0, 0.0));
        REGISTRY.put("gravestone_1",                 new EntityDefaults("gravestone_1", "Gravestone 1", 10.0, 0.0));
        REGISTRY.put("gravestone_2",                 new EntityDefaults("gravestone_2", "Gravestone 2", 10.0, 0.0));
        // The key carries the entity_ prefix, so it is TECHNIQUE by the prefix rule regardless of
        // its 0.0 damage.
        REGISTRY.put("entity_black_flash",           new EntityDefaults("entity_black_flash", "Entity Black Flash", 200.0, 0.0));
        REGISTRY.put("stevenson_screen",             new EntityDefaults("stevenson_screen", "Stevenson Screen", 10.0, 0.0));
        // Matched by a case label and returned as TECHNIQUE before the prefix and damage checks
        // run.
        REGISTRY.put("pure_love_cannon",             new EntityDefaults("pure_love_cannon", "Pure Love Cannon", 400.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // SHIKIGAMI / SUMMONS
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("divine_dog_white",             new EntityDefaults("divine_dog_white", "Divine Dog White", 60.0, 1.0));
        // A damage of 1.0 is enough for DIRECT, because the test is any non-zero value, not a
        // threshold. The white and black variants are separate keys with identical numbers.
        REGISTRY.put("divine_dog_black",             new EntityDefaults("divine_dog_black", "Divine Dog Black", 60.0, 1.0));
        REGISTRY.put("great_serpent",                new EntityDefaults("great_serpent", "Great Serpent", 200.0, 1.0));
        REGISTRY.put("max_elephant",                 new EntityDefaults("max_elephant", "Max Elephant", 300.0, 1.0));
        REGISTRY.put("mahoraga_dog",                 new EntityDefaults("mahoraga_dog", "Mahoraga Dog", 30.0, 1.0));
        REGISTRY.put("mahoraga_frog",                new EntityDefaults("mahoraga_frog", "Mahoraga Frog", 30.0, 1.0));
        // Low health combined with non-zero damage. Health never enters category inference, so
        // this entry is DIRECT on its 2.0 damage alone.
        REGISTRY.put("rabbit_escape",                new EntityDefaults("rabbit_escape", "Rabbit Escape", 8.0, 2.0));

        // ═══════════════════════════════════════════════════════════════
        // CURSED SPIRITS — Grade 34+
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_34",       new EntityDefaults("cursed_spirit_grade_34", "Cursed Spirit Grade 34", 30.0, 6.0));
        REGISTRY.put("cursed_spirit_grade_35",       new EntityDefaults("cursed_spirit_grade_35", "Cursed Spirit Grade 35", 60.0, 10.0));

        // red, blue and purple are all case labels, so each is TECHNIQUE by the switch,
        // independent of its health value.
        REGISTRY.put("red",                          new EntityDefaults("red", "Red", 50.0, 0.0));
        REGISTRY.put("blue",                         new EntityDefaults("blue", "Blue", 50.0, 0.0));
        REGISTRY.put("purple",                       new EntityDefaults("purple", "Purple", 200.0, 0.0));
        REGISTRY.put("palm_tree",                    new EntityDefaults("palm_tree", "Palm Tree", 15.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_36",       new EntityDefaults("cursed_spirit_grade_36", "Cursed Spirit Grade 36", 50.0, 8.0));
        // Health 1.0, the lowest value in the table, shared with entity_receipt and most bullet_
        // entries. Its 0.0 damage makes it TECHNIQUE.
        REGISTRY.put("frame",                        new EntityDefaults("frame", "Frame", 1.0, 0.0));
        REGISTRY.put("kechizu",                      new EntityDefaults("kechizu", "Kechizu", 100.0, 1.0));
        REGISTRY.put("slicing_exorcism",             new EntityDefaults("slicing_exorcism", "Slicing Exorcism", 50.0, 0.0));
        REGISTRY.put("blood_ball",                   new EntityDefaults("blood_ball", "Blood Ball", 20.0, 0.0));

        REGISTRY.put("fist",                         new EntityDefaults("fist", "Fist", 80.0, 0.0));
        // Unlike the other graded entries, this one has 0.0 damage, so it comes out TECHNIQUE. The
        // category follows the damage number, not the naming pattern.
        REGISTRY.put("cursed_spirit_grade_37",       new EntityDefaults("cursed_spirit_grade_37", "Cursed Spirit Grade 37", 15.0, 0.0));
        REGISTRY.put("crow",                         new EntityDefaults("crow", "Crow", 6.0, 2.0));
        // The word entity sits at the end of this ID, where startsWith does not look, so the
        // prefix rule does not apply. The entry is TECHNIQUE only because its damage is 0.0.
        REGISTRY.put("domain_expansion_entity",      new EntityDefaults("domain_expansion_entity", "Domain Expansion Entity", 100.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // CURSED SPIRITS — Grade 38+
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_311",      new EntityDefaults("cursed_spirit_grade_311", "Cursed Spirit Grade 311", 40.0, 12.0));
        // Same 50.0 health and 8.0 damage as several other graded entries; each is a separate
        // instance, so changing one does not affect the others.
        REGISTRY.put("cursed_spirit_grade_38",       new EntityDefaults("cursed_spirit_grade_38", "Cursed Spirit Grade 38", 50.0, 8.0));
        REGISTRY.put("cursed_spirit_grade_39",       new EntityDefaults("cursed_spirit_grade_39", "Cursed Spirit Grade 39", 40.0, 4.0));
        REGISTRY.put("cursed_spirit_grade_310",      new EntityDefaults("cursed_spirit_grade_310", "Cursed Spirit Grade 310", 50.0, 8.0));

        // ═══════════════════════════════════════════════════════════════
        // MISC ENTITIES
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("rock_fragment",                new EntityDefaults("rock_fragment", "Rock Fragment", 50.0, 0.0));
        // Unlisted and unprefixed with 1.0 damage, so DIRECT. The plain toad key registered
        // further down is a distinct entry with its own numbers.
        REGISTRY.put("toad_2",                       new EntityDefaults("toad_2", "Toad 2", 80.0, 1.0));
        // wooden_spear_1 and wooden_spear_2 both have 0.0 damage and no listed label, so both are
        // TECHNIQUE by the final return.
        REGISTRY.put("wooden_spear_1",               new EntityDefaults("wooden_spear_1", "Wooden Spear 1", 50.0, 0.0));
        REGISTRY.put("entity_hands",                 new EntityDefaults("entity_hands", "Entity Hands", 200.0, 0.0));
        // Not a case label and not prefixed, so its 3.0 damage makes it DIRECT, even though
        // meteor, with the same 3.0, is forced to TECHNIQUE by the switch.
        REGISTRY.put("thunder_impact",               new EntityDefaults("thunder_impact", "Thunder Impact", 500.0, 3.0));
        REGISTRY.put("entity_water",                 new EntityDefaults("entity_water", "Entity Water", 50.0, 0.0));
        REGISTRY.put("piercing_ox",                  new EntityDefaults("piercing_ox", "Piercing Ox", 220.0, 1.0));
        REGISTRY.put("round_deer",                   new EntityDefaults("round_deer", "Round Deer", 200.0, 1.0));
        // A listed case label. Its 0.0 damage would give TECHNIQUE anyway, so the label does not
        // change the outcome for this entry.
        REGISTRY.put("uzumaki",                      new EntityDefaults("uzumaki", "Uzumaki", 400.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_312",      new EntityDefaults("cursed_spirit_grade_312", "Cursed Spirit Grade 312", 78.0, 10.0));
        REGISTRY.put("cursed_spirit_grade_23",       new EntityDefaults("cursed_spirit_grade_23", "Cursed Spirit Grade 23", 130.0, 12.0));
        REGISTRY.put("entity_time_cell_moon_palace", new EntityDefaults("entity_time_cell_moon_palace", "Entity Time Cell Moon Palace", 200.0, 0.0));
        REGISTRY.put("cursed_spirit_grade_13",       new EntityDefaults("cursed_spirit_grade_13", "Cursed Spirit Grade 13", 200.0, 1.0));
        REGISTRY.put("entity_water_2",               new EntityDefaults("entity_water_2", "Entity Water 2", 100.0, 0.0));
        REGISTRY.put("sea_serpent_mini",             new EntityDefaults("sea_serpent_mini", "Sea Serpent Mini", 15.0, 1.0));
        // Forced to TECHNIQUE by the case label even though its 1.0 damage would otherwise make it
        // DIRECT, like the unlisted summons around it.
        REGISTRY.put("garuda",                       new EntityDefaults("garuda", "Garuda", 100.0, 1.0));
        // Same override as garuda: without its case label, the 1.0 damage would yield DIRECT.
        REGISTRY.put("garuda_ball",                  new EntityDefaults("garuda_ball", "Garuda Ball", 100.0, 1.0));
        REGISTRY.put("foot",                         new EntityDefaults("foot", "Foot", 120.0, 0.0));
        REGISTRY.put("energy_ball_white",            new EntityDefaults("energy_ball_white", "Energy Ball White", 100.0, 0.0));
        REGISTRY.put("entity_item",                  new EntityDefaults("entity_item", "Entity Item", 10.0, 0.0));
        REGISTRY.put("entity_mahito_hand_3",         new EntityDefaults("entity_mahito_hand_3", "Entity Mahito Hand 3", 80.0, 0.0));
        // A case label, and also 0.0 damage; both paths give TECHNIQUE.
        REGISTRY.put("body_repel",                   new EntityDefaults("body_repel", "Body Repel", 80.0, 0.0));
        REGISTRY.put("human_car",                    new EntityDefaults("human_car", "Human Car", 70.0, 1.0));

        REGISTRY.put("entity_jupiter",               new EntityDefaults("entity_jupiter", "Entity Jupiter", 200.0, 0.0));
        REGISTRY.put("entity_clock",                 new EntityDefaults("entity_clock", "Entity Clock", 200.0, 0.0));
        REGISTRY.put("entity_sand_stone",            new EntityDefaults("entity_sand_stone", "Entity Sand Stone", 200.0, 0.0));
        REGISTRY.put("entity_womb_profusion",        new EntityDefaults("entity_womb_profusion", "Entity Womb Profusion", 200.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_24",       new EntityDefaults("cursed_spirit_grade_24", "Cursed Spirit Grade 24", 120.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_14",       new EntityDefaults("cursed_spirit_grade_14", "Cursed Spirit Grade 14", 125.0, 1.0));
        REGISTRY.put("cockroaches",                  new EntityDefaults("cockroaches", "Cockroaches", 10.0, 2.0));
        REGISTRY.put("killer_1",                     new EntityDefaults("killer_1", "Killer 1", 40.0, 1.0));
        // Prefixed with entity_, so TECHNIQUE; its low 10.0 health has no bearing on the category.
        REGISTRY.put("entity_projection_sorcery",    new EntityDefaults("entity_projection_sorcery", "Entity Projection Sorcery", 10.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // SEA SERPENT / EMBER INSECT
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("sea_serpent",                  new EntityDefaults("sea_serpent", "Sea Serpent", 40.0, 3.0));
        REGISTRY.put("ember_insect",                 new EntityDefaults("ember_insect", "Ember Insect", 30.0, 1.0));
        // Must be put before the clashing-power pass, which looks it up by this exact key and sets
        // 28.0 on it.
        REGISTRY.put("jogo",                         new EntityDefaults("jogo", "Jogo", 405.0, 1.0));

        // ═══════════════════════════════════════════════════════════════
        // BULLET / PROJECTILE ENTITIES
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("bullet_ball_projectile",           new EntityDefaults("bullet_ball_projectile", "Bullet Ball Projectile", 1.0, 0.0));
        // Every bullet_ entry returns TECHNIQUE at the prefix test, before its damage is compared.
        // All of them also carry 0.0 damage.
        REGISTRY.put("bullet_blood_projectile",          new EntityDefaults("bullet_blood_projectile", "Bullet Blood Projectile", 1.0, 0.0));
        REGISTRY.put("bullet_cannon_projectile",         new EntityDefaults("bullet_cannon_projectile", "Bullet Cannon Projectile", 1.0, 0.0));
        REGISTRY.put("bullet_curse_power_projectile",    new EntityDefaults("bullet_curse_power_projectile", "Bullet Curse Power Projectile", 1.0, 0.0));
        REGISTRY.put("bullet_eye",                       new EntityDefaults("bullet_eye", "Bullet Eye", 1.0, 0.0));
        REGISTRY.put("bullet_flame_projectile",          new EntityDefaults("bullet_flame_projectile", "Bullet Flame Projectile", 1.0, 0.0));
        REGISTRY.put("bullet_human_projectile",          new EntityDefaults("bullet_human_projectile", "Bullet Human Projectile", 1.0, 0.0));
        REGISTRY.put("bullet_kitchen_knife",             new EntityDefaults("bullet_kitchen_knife", "Bullet Kitchen Knife", 1.0, 0.0));
        REGISTRY.put("bullet_knife",                     new EntityDefaults("bullet_knife", "Bullet Knife", 1.0, 0.0));
        REGISTRY.put("bullet_nail",                      new EntityDefaults("bullet_nail", "Bullet Nail", 1.0, 0.0));
        REGISTRY.put("bullet_pistol",                    new EntityDefaults("bullet_pistol", "Bullet Pistol", 1.0, 0.0));
        REGISTRY.put("bullet_skeleton_projectile",       new EntityDefaults("bullet_skeleton_projectile", "Bullet Skeleton Projectile", 1.0, 0.0));
        // Shares the bullet_ prefix and TECHNIQUE category with its neighbours but has 50.0 health
        // instead of 1.0; health is per entry and not tied to the prefix.
        REGISTRY.put("bullet_skull",                     new EntityDefaults("bullet_skull", "Bullet Skull", 50.0, 0.0));
        REGISTRY.put("bullet_tooth",                     new EntityDefaults("bullet_tooth", "Bullet Tooth", 1.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_15",       new EntityDefaults("cursed_spirit_grade_15", "Cursed Spirit Grade 15", 180.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_22",       new EntityDefaults("cursed_spirit_grade_22", "Cursed Spirit Grade 22", 165.0, 10.0));
        REGISTRY.put("takada",                       new EntityDefaults("takada", "Takada", 20.0, 1.0));
        // Unprefixed and unlisted with 3.0 damage, so DIRECT. ice_spear_2 below gets the same
        // category with different health.
        REGISTRY.put("ice_spear",                    new EntityDefaults("ice_spear", "Ice Spear", 50.0, 3.0));
        REGISTRY.put("ice_spear_2",                  new EntityDefaults("ice_spear_2", "Ice Spear 2", 100.0, 3.0));
        REGISTRY.put("wooden_spear_2",               new EntityDefaults("wooden_spear_2", "Wooden Spear 2", 50.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_25",       new EntityDefaults("cursed_spirit_grade_25", "Cursed Spirit Grade 25", 160.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_02",       new EntityDefaults("cursed_spirit_grade_02", "Cursed Spirit Grade 02", 180.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_03",       new EntityDefaults("cursed_spirit_grade_03", "Cursed Spirit Grade 03", 220.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_05",       new EntityDefaults("cursed_spirit_grade_05", "Cursed Spirit Grade 05", 250.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_16",       new EntityDefaults("cursed_spirit_grade_16", "Cursed Spirit Grade 16", 180.0, 5.0));
        // The same naming pattern as gravestone_1, _2 and _4 but 100.0 health instead of 10.0;
        // each number is written by hand per entry.
        REGISTRY.put("gravestone_3",                 new EntityDefaults("gravestone_3", "Gravestone 3", 100.0, 0.0));
        REGISTRY.put("coffin",                       new EntityDefaults("coffin", "Coffin", 100.0, 0.0));
        REGISTRY.put("bathynomus_giganteus",         new EntityDefaults("bathynomus_giganteus", "Bathynomus Giganteus", 100.0, 1.0));
        REGISTRY.put("merged_beast_agito",           new EntityDefaults("merged_beast_agito", "Merged Beast Agito", 280.0, 3.0));

        REGISTRY.put("entity_heart",                 new EntityDefaults("entity_heart", "Entity Heart", 100.0, 0.0));
        REGISTRY.put("entity_cockroach_eggs",        new EntityDefaults("entity_cockroach_eggs", "Entity Cockroach Eggs", 10.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // CURSED SPIRITS — Grade 31+ (continued)
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_313",      new EntityDefaults("cursed_spirit_grade_313", "Cursed Spirit Grade 313", 55.0, 4.0));
        REGISTRY.put("cursed_spirit_grade_314",      new EntityDefaults("cursed_spirit_grade_314", "Cursed Spirit Grade 314", 35.0, 10.0));
        REGISTRY.put("cursed_spirit_grade_315",      new EntityDefaults("cursed_spirit_grade_315", "Cursed Spirit Grade 315", 40.0, 5.0));
        REGISTRY.put("cursed_spirit_grade_316",      new EntityDefaults("cursed_spirit_grade_316", "Cursed Spirit Grade 316", 50.0, 5.0));
        REGISTRY.put("cursed_spirit_grade_317",      new EntityDefaults("cursed_spirit_grade_317", "Cursed Spirit Grade 317", 20.0, 9.0));
        REGISTRY.put("cursed_spirit_grade_318",      new EntityDefaults("cursed_spirit_grade_318", "Cursed Spirit Grade 318", 50.0, 4.0));

        REGISTRY.put("cursed_spirit_grade_26",       new EntityDefaults("cursed_spirit_grade_26", "Cursed Spirit Grade 26", 160.0, 6.0));
        REGISTRY.put("cursed_spirit_grade_27",       new EntityDefaults("cursed_spirit_grade_27", "Cursed Spirit Grade 27", 100.0, 2.0));
        REGISTRY.put("cursed_spirit_grade_28",       new EntityDefaults("cursed_spirit_grade_28", "Cursed Spirit Grade 28", 150.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_29",       new EntityDefaults("cursed_spirit_grade_29", "Cursed Spirit Grade 29", 120.0, 8.0));
        REGISTRY.put("cursed_spirit_grade_21",       new EntityDefaults("cursed_spirit_grade_21", "Cursed Spirit Grade 21", 150.0, 3.0));
        REGISTRY.put("entity_door",                  new EntityDefaults("entity_door", "Entity Door", 50.0, 0.0));
        REGISTRY.put("fox_fire",                     new EntityDefaults("fox_fire", "Fox Fire", 50.0, 0.0));
        REGISTRY.put("flame_tiger",                  new EntityDefaults("flame_tiger", "Flame Tiger", 50.0, 3.0));
        REGISTRY.put("black_hole",                   new EntityDefaults("black_hole", "Black Hole", 250.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_17",       new EntityDefaults("cursed_spirit_grade_17", "Cursed Spirit Grade 17", 180.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_18",       new EntityDefaults("cursed_spirit_grade_18", "Cursed Spirit Grade 18", 200.0, 4.0));
        // Its 3.0 damage is ignored for the category because the entity_ prefix returns TECHNIQUE
        // first.
        REGISTRY.put("entity_scissors",              new EntityDefaults("entity_scissors", "Entity Scissors", 20.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_06",       new EntityDefaults("cursed_spirit_grade_06", "Cursed Spirit Grade 06", 240.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_07",       new EntityDefaults("cursed_spirit_grade_07", "Cursed Spirit Grade 07", 200.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_08",       new EntityDefaults("cursed_spirit_grade_08", "Cursed Spirit Grade 08", 200.0, 1.0));
        REGISTRY.put("entity_awaji_knot",            new EntityDefaults("entity_awaji_knot", "Entity Awaji Knot", 8.0, 0.0));
        REGISTRY.put("gravestone_4",                 new EntityDefaults("gravestone_4", "Gravestone 4", 10.0, 0.0));

        REGISTRY.put("entity_chimera_shadow_garden",  new EntityDefaults("entity_chimera_shadow_garden", "Entity Chimera Shadow Garden", 10.0, 0.0));
        REGISTRY.put("rika_2",                        new EntityDefaults("rika_2", "Rika 2", 400.0, 1.0));
        // Registered after rika_2 even though it is the base name; lookup is by exact key, so the
        // order only matters for getAll.
        REGISTRY.put("rika",                          new EntityDefaults("rika", "Rika", 600.0, 1.0));
        REGISTRY.put("entity_witness_stand",          new EntityDefaults("entity_witness_stand", "Entity Witness Stand", 10.0, 0.0));

        REGISTRY.put("wooden_ball_1",                new EntityDefaults("wooden_ball_1", "Wooden Ball 1", 50.0, 3.0));
        REGISTRY.put("judgeman",                     new EntityDefaults("judgeman", "Judgeman", 40.0, 3.0));
        REGISTRY.put("toad",                         new EntityDefaults("toad", "Toad", 65.0, 1.0));
        REGISTRY.put("todo_aoi",                     new EntityDefaults("todo_aoi", "Todo Aoi", 250.0, 3.0));
        // Unprefixed with 3.0 damage, so DIRECT; compare entity_house, which has the same damage
        // but the entity_ prefix and is therefore TECHNIQUE.
        REGISTRY.put("truck",                        new EntityDefaults("truck", "Truck", 100.0, 3.0));

        REGISTRY.put("entity_jacobs_ladder_circle",   new EntityDefaults("entity_jacobs_ladder_circle", "Entity Jacobs Ladder Circle", 100.0, 0.0));
        REGISTRY.put("entity_jacobs_ladder_angel",    new EntityDefaults("entity_jacobs_ladder_angel", "Entity Jacobs Ladder Angel", 15.0, 0.0));
        REGISTRY.put("entity_tree",                   new EntityDefaults("entity_tree", "Entity Tree", 10.0, 0.0));
        REGISTRY.put("entity_unlimited_void",         new EntityDefaults("entity_unlimited_void", "Entity Unlimited Void", 10.0, 0.0));

        // ═══════════════════════════════════════════════════════════════
        // EARTHEN TRANCE / TORNADO
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("earthen_insect_trance",         new EntityDefaults("earthen_insect_trance", "Earthen Insect Trance", 20.0, 3.0));
        REGISTRY.put("entity_tornado",                new EntityDefaults("entity_tornado", "Entity Tornado", 50.0, 0.0));

        // A 0.0 damage entry without prefix or case label, so it reaches TECHNIQUE at the final
        // return.
        REGISTRY.put("cockroach_larva",               new EntityDefaults("cockroach_larva", "Cockroach Larva", 5.0, 0.0));

        REGISTRY.put("entity_temple_main",            new EntityDefaults("entity_temple_main", "Entity Temple Main", 25.0, 0.0));
        REGISTRY.put("uro_takako",                    new EntityDefaults("uro_takako", "Uro Takako", 250.0, 3.0));
        REGISTRY.put("ogami",                         new EntityDefaults("ogami", "Ogami", 26.0, 0.0));
        REGISTRY.put("ticket_gate",                   new EntityDefaults("ticket_gate", "Ticket Gate", 10.0, 0.0));
        // TECHNIQUE by prefix despite 3.0 damage. The singular entity_door key is a separate entry
        // with 0.0 damage.
        REGISTRY.put("entity_doors",                  new EntityDefaults("entity_doors", "Entity Doors", 20.0, 3.0));
        REGISTRY.put("slot",                          new EntityDefaults("slot", "Slot", 20.0, 0.0));
        // 7.0 damage with no prefix gives DIRECT. It also receives 30.0 clashing power in the
        // final pass, the same as miguel.
        REGISTRY.put("miguel_dancer",                 new EntityDefaults("miguel_dancer", "Miguel Dancer", 400.0, 7.0));

        REGISTRY.put("rozetsu",                       new EntityDefaults("rozetsu", "Rozetsu", 200.0, 1.0));
        REGISTRY.put("zenin_chojuro",                 new EntityDefaults("zenin_chojuro", "Zenin Chojuro", 170.0, 1.0));
        REGISTRY.put("entity_jinichi_domain_1",       new EntityDefaults("entity_jinichi_domain_1", "Entity Jinichi Domain 1", 100.0, 0.0));
        REGISTRY.put("entity_jinichi_domain_2",       new EntityDefaults("entity_jinichi_domain_2", "Entity Jinichi Domain 2", 50.0, 0.0));
        REGISTRY.put("cursed_spirit_grade_319",       new EntityDefaults("cursed_spirit_grade_319", "Cursed Spirit Grade 319", 50.0, 4.0));
        REGISTRY.put("cursed_spirit_grade_210",       new EntityDefaults("cursed_spirit_grade_210", "Cursed Spirit Grade 210", 100.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_211",       new EntityDefaults("cursed_spirit_grade_211", "Cursed Spirit Grade 211", 100.0, 4.0));
        REGISTRY.put("cursed_spirit_grade_212",       new EntityDefaults("cursed_spirit_grade_212", "Cursed Spirit Grade 212", 140.0, 2.0));
        REGISTRY.put("moon_dregs",                    new EntityDefaults("moon_dregs", "Moon Dregs", 100.0, 1.0));
        // Prefix wins over damage: 3.0 is ignored and the entry is TECHNIQUE.
        REGISTRY.put("entity_hand",                   new EntityDefaults("entity_hand", "Entity Hand", 100.0, 3.0));
        REGISTRY.put("panda_normal",                  new EntityDefaults("panda_normal", "Panda Normal", 200.0, 1.0));
        REGISTRY.put("doll_1",                        new EntityDefaults("doll_1", "Doll 1", 60.0, 1.0));
        REGISTRY.put("entity_slash",                  new EntityDefaults("entity_slash", "Entity Slash", 20.0, 0.0));
        REGISTRY.put("entity_broom",                  new EntityDefaults("entity_broom", "Entity Broom", 20.0, 0.0));
        REGISTRY.put("resonance",                     new EntityDefaults("resonance", "Resonance", 10.0, 0.0));
        REGISTRY.put("shikigami_heterocephalus_glaber", new EntityDefaults("shikigami_heterocephalus_glaber", "Shikigami Heterocephalus Glaber", 300.0, 1.0));
        REGISTRY.put("shikigami_pterosaur",           new EntityDefaults("shikigami_pterosaur", "Shikigami Pterosaur", 80.0, 1.0));
        REGISTRY.put("dhruv_lakdawalla",              new EntityDefaults("dhruv_lakdawalla", "Dhruv Lakdawalla", 50.0, 0.0));
        REGISTRY.put("shikigami_rika_dhruv",          new EntityDefaults("shikigami_rika_dhruv", "Shikigami Rika Dhruv", 40.0, 1.0));

        REGISTRY.put("cursed_spirit_grade_110",       new EntityDefaults("cursed_spirit_grade_110", "Cursed Spirit Grade 110", 150.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_09",        new EntityDefaults("cursed_spirit_grade_09", "Cursed Spirit Grade 09", 260.0, 1.0));
        // A listed case label with 0.0 damage; the 314.0 health is used only as health.
        REGISTRY.put("true_sphere",                   new EntityDefaults("true_sphere", "True Sphere", 314.0, 0.0));
        REGISTRY.put("entity_threefold_affliction",   new EntityDefaults("entity_threefold_affliction", "Entity Threefold Affliction", 10.0, 0.0));
        REGISTRY.put("liquid_metal",                  new EntityDefaults("liquid_metal", "Liquid Metal", 100.0, 0.0));
        REGISTRY.put("needle",                        new EntityDefaults("needle", "Needle", 50.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_213",       new EntityDefaults("cursed_spirit_grade_213", "Cursed Spirit Grade 213", 180.0, 5.0));
        REGISTRY.put("cursed_spirit_grade_214",       new EntityDefaults("cursed_spirit_grade_214", "Cursed Spirit Grade 214", 140.0, 1.0));
        REGISTRY.put("kaichi",                        new EntityDefaults("kaichi", "Kaichi", 50.0, 3.0));
        REGISTRY.put("ryu",                           new EntityDefaults("ryu", "Ryu", 200.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_321",       new EntityDefaults("cursed_spirit_grade_321", "Cursed Spirit Grade 321", 50.0, 4.0));
        REGISTRY.put("cursed_spirit_grade_322",       new EntityDefaults("cursed_spirit_grade_322", "Cursed Spirit Grade 322", 30.0, 2.0));
        REGISTRY.put("cursed_spirit_grade_215",       new EntityDefaults("cursed_spirit_grade_215", "Cursed Spirit Grade 215", 120.0, 1.0));
        // A separate key from entity_malevolent_shrine at the top of the block. Both exist side by
        // side with different health values, and neither replaces the other.
        REGISTRY.put("entity_malevolent_shrine_2",    new EntityDefaults("entity_malevolent_shrine_2", "Entity Malevolent Shrine 2", 100.0, 0.0));
        REGISTRY.put("entity_domain_kugisaki",        new EntityDefaults("entity_domain_kugisaki", "Entity Domain Kugisaki", 10.0, 0.0));
        REGISTRY.put("entity_domain_inumaki",         new EntityDefaults("entity_domain_inumaki", "Entity Domain Inumaki", 10.0, 0.0));
        REGISTRY.put("cursed_spirit_grade_111",       new EntityDefaults("cursed_spirit_grade_111", "Cursed Spirit Grade 111", 150.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_216",       new EntityDefaults("cursed_spirit_grade_216", "Cursed Spirit Grade 216", 120.0, 3.0));
        REGISTRY.put("rozetsu_shikigami_vessel",      new EntityDefaults("rozetsu_shikigami_vessel", "Rozetsu Shikigami Vessel", 120.0, 1.0));
        REGISTRY.put("rozetsu_shikigami_vessel_2",    new EntityDefaults("rozetsu_shikigami_vessel_2", "Rozetsu Shikigami Vessel 2", 150.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_04",        new EntityDefaults("cursed_spirit_grade_04", "Cursed Spirit Grade 04", 200.0, 1.0));

        // One of the entries the final pass later gives a clashing power; its 9.0 damage, with no
        // prefix, makes it DIRECT.
        REGISTRY.put("itadori_yuji",                  new EntityDefaults("itadori_yuji", "Itadori Yuji", 150.0, 9.0));
        REGISTRY.put("itadori_yuji_shibuya",          new EntityDefaults("itadori_yuji_shibuya", "Itadori Yuji Shibuya", 190.0, 9.0));
        REGISTRY.put("itadori_yuji_shinjuku",         new EntityDefaults("itadori_yuji_shinjuku", "Itadori Yuji Shinjuku", 300.0, 9.0));
        REGISTRY.put("fushiguro_megumi",              new EntityDefaults("fushiguro_megumi", "Fushiguro Megumi", 140.0, 1.0));
        REGISTRY.put("fushiguro_megumi_shibuya",      new EntityDefaults("fushiguro_megumi_shibuya", "Fushiguro Megumi Shibuya", 180.0, 1.0));
        REGISTRY.put("nobara_kugisaki",               new EntityDefaults("nobara_kugisaki", "Nobara Kugisaki", 80.0, 1.0));
        REGISTRY.put("inumaki_toge",                  new EntityDefaults("inumaki_toge", "Inumaki Toge", 160.0, 1.0));
        REGISTRY.put("zenin_maki",                    new EntityDefaults("zenin_maki", "Zenin Maki", 140.0, 1.0));
        REGISTRY.put("zenin_maki_culling_game",       new EntityDefaults("zenin_maki_culling_game", "Zenin Maki Culling Game", 300.0, 1.0));
        REGISTRY.put("okkotsu_yuta",                  new EntityDefaults("okkotsu_yuta", "Okkotsu Yuta", 400.0, 1.0));
        REGISTRY.put("okkotsu_yuta_culling_game",     new EntityDefaults("okkotsu_yuta_culling_game", "Okkotsu Yuta Culling Game", 400.0, 1.0));
        REGISTRY.put("hoshi_kirara",                  new EntityDefaults("hoshi_kirara", "Hoshi Kirara", 80.0, 1.0));
        REGISTRY.put("hakari_kinji",                  new EntityDefaults("hakari_kinji", "Hakari Kinji", 300.0, 1.0));
        REGISTRY.put("yaga_masamichi",                new EntityDefaults("yaga_masamichi", "Yaga Masamichi", 180.0, 1.0));
        REGISTRY.put("kusakabe_atsuya",               new EntityDefaults("kusakabe_atsuya", "Kusakabe Atsuya", 200.0, 1.0));
        REGISTRY.put("miwa_kasumi",                   new EntityDefaults("miwa_kasumi", "Miwa Kasumi", 60.0, 1.0));
        REGISTRY.put("nishimiya_momo",                new EntityDefaults("nishimiya_momo", "Nishimiya Momo", 80.0, 1.0));
        REGISTRY.put("kamo_noritoshi",                new EntityDefaults("kamo_noritoshi", "Kamo Noritoshi", 170.0, 1.0));
        REGISTRY.put("mechamaru",                     new EntityDefaults("mechamaru", "Mechamaru", 180.0, 1.0));

        REGISTRY.put("geto_suguru",                   new EntityDefaults("geto_suguru", "Geto Suguru", 300.0, 1.0));
        REGISTRY.put("geto_suguru_curse_user",        new EntityDefaults("geto_suguru_curse_user", "Geto Suguru Curse User", 440.0, 1.0));
        REGISTRY.put("kenjaku",                       new EntityDefaults("kenjaku", "Kenjaku", 440.0, 1.0));
        // Same numbers as kenjaku but a distinct key and instance, so the final pass must set its
        // clashing power with its own call.
        REGISTRY.put("kenjaku_mob",                   new EntityDefaults("kenjaku_mob", "Kenjaku NPC", 440.0, 1.0));
        REGISTRY.put("gojo_satoru_school_days",       new EntityDefaults("gojo_satoru_school_days", "Gojo Satoru School Days", 300.0, 1.0));
        // Ends with a clashing power of 39.0; the school-days variant above never gets one and
        // stays at -1.0.
        REGISTRY.put("gojo_satoru",                   new EntityDefaults("gojo_satoru", "Gojo Satoru", 850.0, 1.0));
        REGISTRY.put("jujutsu_sorcerer",              new EntityDefaults("jujutsu_sorcerer", "Jujutsu Sorcerer", 50.0, 1.0));

        REGISTRY.put("mei_mei",                       new EntityDefaults("mei_mei", "Mei Mei", 200.0, 1.0));
        REGISTRY.put("nanami_kento",                  new EntityDefaults("nanami_kento", "Nanami Kento", 200.0, 1.0));
        REGISTRY.put("tsukumo_yuki",                  new EntityDefaults("tsukumo_yuki", "Tsukumo Yuki", 350.0, 1.0));
        REGISTRY.put("ino_takuma",                    new EntityDefaults("ino_takuma", "Ino Takuma", 150.0, 1.0));
        REGISTRY.put("zenin_naobito",                 new EntityDefaults("zenin_naobito", "Zenin Naobito", 200.0, 1.0));
        REGISTRY.put("zenin_naoya",                   new EntityDefaults("zenin_naoya", "Zenin Naoya", 200.0, 1.0));
        REGISTRY.put("zenin_jinichi",                 new EntityDefaults("zenin_jinichi", "Zenin Jinichi", 200.0, 1.0));
        REGISTRY.put("zenin_ogi",                     new EntityDefaults("zenin_ogi", "Zenin Ogi", 170.0, 1.0));
        REGISTRY.put("yoshino_junpei",                new EntityDefaults("yoshino_junpei", "Yoshino Junpei", 100.0, 1.0));
        REGISTRY.put("zenin_ranta",                   new EntityDefaults("zenin_ranta", "Zenin Ranta", 150.0, 1.0));
        REGISTRY.put("kukuru",                        new EntityDefaults("kukuru", "Kukuru", 60.0, 1.0));
        REGISTRY.put("fushiguro_toji",                new EntityDefaults("fushiguro_toji", "Fushiguro Toji", 300.0, 1.0));
        REGISTRY.put("fushiguro_toji_bug",            new EntityDefaults("fushiguro_toji_bug", "Fushiguro Toji Bug", 300.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_01",        new EntityDefaults("cursed_spirit_grade_01", "Cursed Spirit Grade 01", 150.0, 1.0));
        REGISTRY.put("curse_user",                    new EntityDefaults("curse_user", "Curse User", 50.0, 1.0));
        REGISTRY.put("curse_user_1",                  new EntityDefaults("curse_user_1", "Curse User 1", 50.0, 1.0));
        REGISTRY.put("q",                             new EntityDefaults("q", "Q", 40.0, 1.0));
        REGISTRY.put("mimiko",                        new EntityDefaults("mimiko", "Mimiko", 50.0, 1.0));
        REGISTRY.put("nanako",                        new EntityDefaults("nanako", "Nanako", 50.0, 1.0));
        REGISTRY.put("negi_toshihisa",                new EntityDefaults("negi_toshihisa", "Negi Toshihisa", 80.0, 1.0));
        REGISTRY.put("larue",                         new EntityDefaults("larue", "Larue", 200.0, 1.0));
        REGISTRY.put("miguel",                        new EntityDefaults("miguel", "Miguel", 400.0, 7.0));
        REGISTRY.put("kumiya_juzo",                   new EntityDefaults("kumiya_juzo", "Kumiya Juzo", 120.0, 1.0));

        // ═══════════════════════════════════════════════════════════════
        // NPCS — Special Grade Enemies & Other
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("awasaka_jiro",                  new EntityDefaults("awasaka_jiro", "Awasaka Jiro", 155.0, 1.0));
        REGISTRY.put("hanami",                        new EntityDefaults("hanami", "Hanami", 300.0, 1.0));
        REGISTRY.put("mahito",                        new EntityDefaults("mahito", "Mahito", 350.0, 1.0));
        REGISTRY.put("uraume",                        new EntityDefaults("uraume", "Uraume", 250.0, 1.0));
        REGISTRY.put("sukuna",                        new EntityDefaults("sukuna", "Sukuna", 800.0, 1.0));
        REGISTRY.put("sukuna_fushiguro",              new EntityDefaults("sukuna_fushiguro", "Sukuna Fushiguro", 850.0, 1.0));
        // Its 7.0 damage is higher than the 1.0 of the two entries above it, but all three are
        // DIRECT; the size of the damage does not change the category.
        REGISTRY.put("sukuna_perfect",                new EntityDefaults("sukuna_perfect", "Sukuna Perfect", 900.0, 7.0));

        // ═══════════════════════════════════════════════════════════════
        // NPCS — Other
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("eso",                           new EntityDefaults("eso", "Eso", 140.0, 1.0));
        REGISTRY.put("choso",                         new EntityDefaults("choso", "Choso", 200.0, 1.0));

        REGISTRY.put("haba",                          new EntityDefaults("haba", "Haba", 120.0, 1.0));
        REGISTRY.put("hanyu",                         new EntityDefaults("hanyu", "Hanyu", 120.0, 1.0));

        REGISTRY.put("takaba_fumihiko",               new EntityDefaults("takaba_fumihiko", "Takaba Fumihiko", 100.0, 1.0));
        REGISTRY.put("higuruma_hiromi",               new EntityDefaults("higuruma_hiromi", "Higuruma Hiromi", 180.0, 1.0));
        REGISTRY.put("charles_bernard",               new EntityDefaults("charles_bernard", "Charles Bernard", 100.0, 1.0));
        REGISTRY.put("ishigori_ryu",                  new EntityDefaults("ishigori_ryu", "Ishigori Ryu", 300.0, 1.0));
        REGISTRY.put("kashimo_hajime",                new EntityDefaults("kashimo_hajime", "Kashimo Hajime", 400.0, 1.0));
        REGISTRY.put("kurusu_hana",                   new EntityDefaults("kurusu_hana", "Kurusu Hana", 100.0, 1.0));
        REGISTRY.put("hazenoki",                      new EntityDefaults("hazenoki", "Hazenoki", 180.0, 1.0));
        REGISTRY.put("reggie_star",                   new EntityDefaults("reggie_star", "Reggie Star", 220.0, 1.0));
        REGISTRY.put("daido_hagane",                  new EntityDefaults("daido_hagane", "Daido Hagane", 200.0, 1.0));
        REGISTRY.put("miyo_rokujushi",                new EntityDefaults("miyo_rokujushi", "Miyo Rokujushi", 250.0, 4.0));
        REGISTRY.put("yorozu",                        new EntityDefaults("yorozu", "Yorozu", 300.0, 1.0));

        REGISTRY.put("rozetsu_shikigami",             new EntityDefaults("rozetsu_shikigami", "Rozetsu Shikigami", 80.0, 1.0));
        // 14.0 is the largest legacy damage in the table. Like every other non-zero unprefixed
        // value, it simply yields DIRECT.
        REGISTRY.put("transfigured_human",            new EntityDefaults("transfigured_human", "Transfigured Human", 60.0, 14.0));
        REGISTRY.put("polymorphic_soul_isomer",       new EntityDefaults("polymorphic_soul_isomer", "Polymorphic Soul Isomer", 50.0, 8.0));
        REGISTRY.put("zenin_naoya_cursed_spirit",     new EntityDefaults("zenin_naoya_cursed_spirit", "Zenin Naoya Cursed Spirit", 200.0, 1.0));
        REGISTRY.put("dagon",                         new EntityDefaults("dagon", "Dagon", 200.0, 1.0));
        REGISTRY.put("shigemo_haruta",                new EntityDefaults("shigemo_haruta", "Shigemo Haruta", 80.0, 1.0));

        // ═══════════════════════════════════════════════════════════════
        // ENTITY ATTACKS / MISC ENTITIES
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("entity_attack_slash",           new EntityDefaults("entity_attack_slash", "Entity Attack Slash", 10.0, 0.0));
        // entity_attack_slash, entity_attack_sweep and entity_attack_strike are all TECHNIQUE
        // through the entity_ prefix.
        REGISTRY.put("entity_attack_sweep",           new EntityDefaults("entity_attack_sweep", "Entity Attack Sweep", 10.0, 0.0));
        REGISTRY.put("orcasan",                       new EntityDefaults("orcasan", "Orcasan", 20.0, 1.0));
        REGISTRY.put("entity_tree_hanami",            new EntityDefaults("entity_tree_hanami", "Entity Tree Hanami", 10.0, 0.0));
        REGISTRY.put("entity_rozetsu_domain",         new EntityDefaults("entity_rozetsu_domain", "Entity Rozetsu Domain", 10.0, 0.0));
        REGISTRY.put("divine_dog_totality",           new EntityDefaults("divine_dog_totality", "Divine Dog Totality", 150.0, 1.0));
        REGISTRY.put("nue",                           new EntityDefaults("nue", "Nue", 125.0, 1.0));
        REGISTRY.put("tiger_funeral",                 new EntityDefaults("tiger_funeral", "Tiger Funeral", 180.0, 1.0));
        REGISTRY.put("entity_crack",                  new EntityDefaults("entity_crack", "Entity Crack", 20.0, 0.0));

        REGISTRY.put("cursed_spirit_grade_010",       new EntityDefaults("cursed_spirit_grade_010", "Cursed Spirit Grade 010", 300.0, 1.0));

        // The projectile_ prefix returns TECHNIQUE before its 3.0 damage is checked.
        REGISTRY.put("projectile_slash",              new EntityDefaults("projectile_slash", "Projectile Slash", 10.0, 3.0));
        // Same 3.0 damage as projectile_slash above but no prefix, so this one is DIRECT; the two
        // neighbouring lines show the prefix rule deciding the outcome.
        REGISTRY.put("car",                           new EntityDefaults("car", "Car", 80.0, 3.0));

        // ═══════════════════════════════════════════════════════════════
        // CURSED SPIRITS — Various
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_323",       new EntityDefaults("cursed_spirit_grade_323", "Cursed Spirit Grade 323", 20.0, 3.0));
        REGISTRY.put("hanako_hand",                   new EntityDefaults("hanako_hand", "Hanako Hand", 50.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_19",        new EntityDefaults("cursed_spirit_grade_19", "Cursed Spirit Grade 19", 160.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_12",        new EntityDefaults("cursed_spirit_grade_12", "Cursed Spirit Grade 12", 200.0, 8.0));

        // ═══════════════════════════════════════════════════════════════
        // ADDITIONAL ENTITIES
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("cursed_spirit_grade_011",       new EntityDefaults("cursed_spirit_grade_011", "Cursed Spirit Grade 011", 250.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_012",       new EntityDefaults("cursed_spirit_grade_012", "Cursed Spirit Grade 012", 300.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_11",        new EntityDefaults("cursed_spirit_grade_11", "Cursed Spirit Grade 11", 150.0, 1.0));
        REGISTRY.put("entity_impact_wave",            new EntityDefaults("entity_impact_wave", "Entity Impact Wave", 20.0, 0.0));
        REGISTRY.put("entity_receipt",                new EntityDefaults("entity_receipt", "Entity Receipt", 1.0, 0.0));
        // 3.0 damage, but the entity_ prefix makes it TECHNIQUE.
        REGISTRY.put("entity_house",                  new EntityDefaults("entity_house", "Entity House", 400.0, 3.0));
        REGISTRY.put("suda_manami",                   new EntityDefaults("suda_manami", "Suda Manami", 80.0, 1.0));
        REGISTRY.put("bayer",                         new EntityDefaults("bayer", "Bayer", 200.0, 1.0));

        REGISTRY.put("cursed_spirit_grade_320",       new EntityDefaults("cursed_spirit_grade_320", "Cursed Spirit Grade 320", 30.0, 2.0));
        REGISTRY.put("zenin_nobuaki",                 new EntityDefaults("zenin_nobuaki", "Zenin Nobuaki", 150.0, 1.0));
        REGISTRY.put("entity_eye_ranta",              new EntityDefaults("entity_eye_ranta", "Entity Eye Ranta", 20.0, 0.0));

        // The key and the ID are written out separately; they must stay identical, or get with the
        // ID would miss this entry while getEntityId reported the other string.
        REGISTRY.put("eight_handled_sword_divergent_sila_divine_general_mahoraga",
                                                      new EntityDefaults("eight_handled_sword_divergent_sila_divine_general_mahoraga",
                                                          "Eight Handled Sword Divergent Sila Divine General Mahoraga", 480.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_217",       new EntityDefaults("cursed_spirit_grade_217", "Cursed Spirit Grade 217", 150.0, 3.0));
        REGISTRY.put("cursed_spirit_grade_013",       new EntityDefaults("cursed_spirit_grade_013", "Cursed Spirit Grade 013", 300.0, 1.0));

        REGISTRY.put("entity_tsuchigumo",             new EntityDefaults("entity_tsuchigumo", "Entity Tsuchigumo", 20.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_112",       new EntityDefaults("cursed_spirit_grade_112", "Cursed Spirit Grade 112", 175.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_014",       new EntityDefaults("cursed_spirit_grade_014", "Cursed Spirit Grade 014", 250.0, 1.0));
        REGISTRY.put("cursed_spirit_grade_015",       new EntityDefaults("cursed_spirit_grade_015", "Cursed Spirit Grade 015", 250.0, 1.0));
        // TECHNIQUE by prefix despite 3.0 damage, like entity_scissors and entity_doors.
        REGISTRY.put("entity_crystal",                new EntityDefaults("entity_crystal", "Entity Crystal", 20.0, 3.0));
        REGISTRY.put("throwing_item",                 new EntityDefaults("throwing_item", "Throwing Item", 10.0, 0.0));
        REGISTRY.put("entity_attack_strike",          new EntityDefaults("entity_attack_strike", "Entity Attack Strike", 10.0, 0.0));
        // Forced to TECHNIQUE by its case label; without that label, its 3.0 damage and unprefixed
        // ID would give DIRECT, as for thunder_impact.
        REGISTRY.put("meteor",                        new EntityDefaults("meteor", "Meteor", 500.0, 3.0));
        REGISTRY.put("entity_guillotine",             new EntityDefaults("entity_guillotine", "Entity Guillotine", 40.0, 0.0));
        REGISTRY.put("cursed_spirit_grade_218",       new EntityDefaults("cursed_spirit_grade_218", "Cursed Spirit Grade 218", 150.0, 3.0));

        // ═══════════════════════════════════════════════════════════════
        // DOMAIN ENTITIES
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.put("entity_domain_uro",             new EntityDefaults("entity_domain_uro", "Entity Domain Uro", 10.0, 0.0));
        REGISTRY.put("entity_domain_ishigori",        new EntityDefaults("entity_domain_ishigori", "Entity Domain Ishigori", 10.0, 0.0));

        // Looked up by the short key; only the display name carries the longer text.
        REGISTRY.put("maruru",                        new EntityDefaults("maruru", "Marulu Val Vol Yelvori", 350.0, 1.0));
        REGISTRY.put("kurosu",                        new EntityDefaults("kurosu", "Kurosu Varu Vuru Yeruvuri", 350.0, 1.0));

        // ═══════════════════════════════════════════════════════════════
        // CLASHING POWER
        // ═══════════════════════════════════════════════════════════════
        REGISTRY.get("itadori_yuji").clashingPower(17.0);
        // Each line in this pass fetches an entry put above and mutates it in place. An ID not yet
        // put would make get return null, and the chained call would then throw
        // NullPointerException during class initialization, which makes the class unusable for the
        // rest of the run.
        REGISTRY.get("itadori_yuji_shibuya").clashingPower(20.0);
        // Each value is absolute, not an offset from another entry: the three variants here get
        // 17.0, 20.0 and 28.0 independently.
        REGISTRY.get("itadori_yuji_shinjuku").clashingPower(28.0);
        // Only this variant is set; fushiguro_megumi itself is never given a value, so it reads
        // -1.0 from getDefaultClashingPower.
        REGISTRY.get("fushiguro_megumi_shibuya").clashingPower(20.0);
        REGISTRY.get("nobara_kugisaki").clashingPower(14.0);
        REGISTRY.get("inumaki_toge").clashingPower(19.0);
        REGISTRY.get("okkotsu_yuta").clashingPower(28.0);
        REGISTRY.get("okkotsu_yuta_culling_game").clashingPower(30.0);
        // 42.0, one of the higher values in this pass. Nothing here checks for or enforces any
        // ordering between entries.
        REGISTRY.get("hakari_kinji").clashingPower(42.0);
        REGISTRY.get("yaga_masamichi").clashingPower(20.0);
        REGISTRY.get("nishimiya_momo").clashingPower(15.0);
        REGISTRY.get("kamo_noritoshi").clashingPower(18.0);

        REGISTRY.get("kenjaku").clashingPower(34.5);
        // A separate instance from kenjaku, so it needs its own call even though the value, 34.5,
        // is the same.
        REGISTRY.get("kenjaku_mob").clashingPower(34.5);
        // Set on the adult key only; gojo_satoru_school_days keeps the -1.0 default.
        REGISTRY.get("gojo_satoru").clashingPower(39.0);
        REGISTRY.get("mei_mei").clashingPower(21.0);
        REGISTRY.get("nanami_kento").clashingPower(20.0);
        REGISTRY.get("tsukumo_yuki").clashingPower(28.0);
        REGISTRY.get("ino_takuma").clashingPower(19.0);
        REGISTRY.get("zenin_naobito").clashingPower(22.0);
        REGISTRY.get("zenin_naoya").clashingPower(21.0);
        REGISTRY.get("zenin_jinichi").clashingPower(21.0);
        REGISTRY.get("zenin_ogi").clashingPower(20.0);
        REGISTRY.get("yoshino_junpei").clashingPower(14.0);
        REGISTRY.get("zenin_ranta").clashingPower(20.0);
        REGISTRY.get("miguel").clashingPower(30.0);
        // miguel and miguel_dancer are separate instances, and both receive 30.0 through two
        // separate calls.
        REGISTRY.get("miguel_dancer").clashingPower(30.0);
        REGISTRY.get("hanami").clashingPower(24.0);
        REGISTRY.get("mahito").clashingPower(26.0);
        REGISTRY.get("uraume").clashingPower(27.0);
        REGISTRY.get("sukuna").clashingPower(40.25);
        REGISTRY.get("sukuna_fushiguro").clashingPower(46.0);
        // Fractional values are stored as given. At 51.75 this is the largest clashing power set
        // anywhere in the block.
        REGISTRY.get("sukuna_perfect").clashingPower(51.75);
        REGISTRY.get("choso").clashingPower(21.0);
        REGISTRY.get("higuruma_hiromi").clashingPower(30.0);
        REGISTRY.get("ishigori_ryu").clashingPower(26.0);
        REGISTRY.get("kashimo_hajime").clashingPower(29.0);
        REGISTRY.get("kurusu_hana").clashingPower(17.0);
        REGISTRY.get("hazenoki").clashingPower(21.0);
        REGISTRY.get("reggie_star").clashingPower(22.0);
        REGISTRY.get("uro_takako").clashingPower(25.0);
        REGISTRY.get("yorozu").clashingPower(29.0);
        REGISTRY.get("rozetsu").clashingPower(24.0);
        REGISTRY.get("zenin_naoya_cursed_spirit").clashingPower(26.0);
        REGISTRY.get("dagon").clashingPower(23.0);
        REGISTRY.get("zenin_chojuro").clashingPower(21.0);

        REGISTRY.get("todo_aoi").clashingPower(21.0);
        // Relies on the put in the SEA SERPENT / EMBER INSECT group above having already run.
        REGISTRY.get("jogo").clashingPower(28.0);
        // Only three graded entries get a value in this pass: 04, 05 and 012. Every other
        // cursed_spirit_grade entry keeps -1.0.
        REGISTRY.get("cursed_spirit_grade_04").clashingPower(22.0);
        REGISTRY.get("cursed_spirit_grade_05").clashingPower(22.0);
        REGISTRY.get("cursed_spirit_grade_012").clashingPower(23.0);
        // The last write in the static block. After this, the shown methods only read the map, and
        // the only remaining change is a later clashingPower call on an existing entry.
        REGISTRY.get("dhruv_lakdawalla").clashingPower(24.0);
    }
}
