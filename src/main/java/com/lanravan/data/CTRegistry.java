/*
 * Builds and serves a static table of default cursed-technique (CT) definitions keyed by CT id,
 * each holding a source tag, rank, technique number, former CE max and a list of abilities. init()
 * rebuilds the table in a fixed order: it clears the map, registers metadata for every CT,
 * attaches abilities to those entries, calls JJSKRegistry.init(), and finally sorts each CT's
 * ability list. Every lookup reads the same shared map, so lookups only return results after
 * init() has run. Abilities are always resolved through the owning CT's technique number rather
 * than its id. Skill ids are built as techniqueNumber * 100 + select index, and cooldowns are
 * derived from CE cost.
 */
package com.lanravan.data;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member is static, so there is one table per class loader, shared by all callers.
 */
public class CTRegistry {

    /**
     * LinkedHashMap keeps insertion order, so getAllDefaults and the ...ByTechnique lookups visit
     * CTs in registration order: base ids 1 to 49, then Velocity at 50.
     */
    private static final Map<Integer, CTData> DEFAULT_CTS = new LinkedHashMap<>();

    /**
     * Technique number for the Velocity CT — not used by any base JCraft CT.
     */
    public static final int VELOCITY_TECH = 48;
    /**
     * VELOCITY_CT_ID is the map key, while VELOCITY_TECH is the technique number used to build
     * skill ids. CT id 48 is the base "Combat" entry, whose technique number is 42, so id 48 and
     * technique 48 reach different CTs. Velocity's skill ids start at 48 * 100 = 4800.
     */
    public static final int VELOCITY_CT_ID = 50;

    /**
     * Initialize all default CT data: base metadata, balance abilities, AND
     * JJSK standalone abilities.
     */
    public static void init() {
        // Clearing first makes init() repeatable: a second call rebuilds new CTData objects in the
        // same map instance instead of merging into the old ones. Any CTData a caller kept from
        // before still points to a discarded object.
        DEFAULT_CTS.clear();
        // Metadata must come first. Every ability helper looks up its CT in the map and silently
        // does nothing when the id is missing, so swapping these two calls would register no
        // default abilities.
        registerMetadataDefaults();
        registerAbilityDefaults();
        JJSKRegistry.init();
        // Sorting runs last so that it covers whatever the map holds after JJSKRegistry.init()
        // returns.
        sortDefaultAbilities();
    }

    /**
     * Sort abilities by techniqueSelect so they remain grouped regardless of
     * registration order. Must run after both phases of init().
     * Uses techniqueNumber-relative sort so the bracket always groups correctly.
     */
    private static void sortDefaultAbilities() {
        for (CTData ct : DEFAULT_CTS.values()) {
            // The sort key is computed with this CT's own technique number t, which is the same
            // number sid() used when each ability's skill id was built.
            int t = ct.getTechniqueNumber();
            // The list is reordered in place on each CT, so callers iterating getAbilities()
            // afterwards see the sorted order, not the registration order.
            ct.getAbilities().sort(
                Comparator.comparingInt(ab -> ab.getSelectIndex(t)));
        }
    }

    /**
     * Returns null for any id that has no entry, including every id before init() has run.
     */
    public static CTData getDefault(int ctId) {
        return DEFAULT_CTS.get(ctId);
    }

    public static Collection<CTData> getAllDefaults() {
        // This is the map's live values view in insertion order. It reflects later init() calls
        // and any changes made through getDefaultMap.
        return DEFAULT_CTS.values();
    }

    public static Map<Integer, CTData> getDefaultMap() {
        // Hands out the backing map itself, so a put or remove by a caller changes what every
        // lookup in this class returns.
        return DEFAULT_CTS;
    }

    /**
     * Check if an ability is native to a specific CT.
     */
    public static boolean isNativeAbility(int ctId, int selectIndex) {
        // Matching compares selectIndex against getSelectIndex evaluated at the CT's technique
        // number, so callers pass the select index, never the full skill id. An unknown ctId
        // returns false rather than throwing.
        CTData defaultCT = DEFAULT_CTS.get(ctId);
        if (defaultCT == null) return false;
        int t = defaultCT.getTechniqueNumber();
        for (AbilityData ab : defaultCT.getAbilities()) {
            if (ab.getSelectIndex(t) == selectIndex) return true;
        }
        return false;
    }

    public static boolean isNativeAbilityByTechnique(int techniqueNumber, int selectIndex) {
        // Scans CTs in registration order and decides on the first CT whose technique number
        // matches. For example, technique 4 resolves to Jogo (CT id 7), not to Inumaki (CT id 4,
        // technique 3).
        for (CTData ct : DEFAULT_CTS.values()) {
            if (ct.getTechniqueNumber() == techniqueNumber) {
                int t = ct.getTechniqueNumber();
                for (AbilityData ab : ct.getAbilities()) {
                    if (ab.getSelectIndex(t) == selectIndex) return true;
                }
                // Returning here ends the scan at the first matching CT. A later CT with the same
                // technique number is never examined.
                return false;
            }
        }
        return false;
    }

    public static AbilityData getNativeAbility(int ctId, int selectIndex) {
        // Same search as isNativeAbility, but it returns the AbilityData object held in the CT's
        // list. The helpers below modify abilities through this reference, so changes land on the
        // stored entry.
        CTData defaultCT = DEFAULT_CTS.get(ctId);
        if (defaultCT == null) return null;
        int t = defaultCT.getTechniqueNumber();
        for (AbilityData ab : defaultCT.getAbilities()) {
            if (ab.getSelectIndex(t) == selectIndex) return ab;
        }
        return null;
    }

    public static AbilityData getNativeAbilityByTechnique(int techniqueNumber, int selectIndex) {
        // Only the first CT with this technique number is searched. A null result means either
        // that no CT has the number or that this CT has no ability at the index.
        for (CTData ct : DEFAULT_CTS.values()) {
            if (ct.getTechniqueNumber() == techniqueNumber) {
                for (AbilityData ab : ct.getAbilities()) {
                    if (ab.getSelectIndex(techniqueNumber) == selectIndex) return ab;
                }
                return null;
            }
        }
        return null;
    }

    // =====================================================================
    // PHASE 1: Base CT registration (metadata only)
    // =====================================================================

    private static void registerMetadataDefaults() {
        // Base JCraft CTs
        ct(1,  "Ryomen Sukuna",       1,   SorcererRank.SPECIAL_GRADE, 200.0);
        // Arguments are CT id, name, technique number, rank and former CE max. Ids and technique
        // numbers diverge from Inumaki on (id 4 is technique 3, id 7 is technique 4), which is why
        // skill ids are built from the technique number in sid().
        ct(2,  "Gojo Satoru",         2,   SorcererRank.SPECIAL_GRADE, 200.0);
        // Maki's technique number is -1, so sid() yields negative skill ids: select 5 becomes -1 *
        // 100 + 5 = -95. Maki and Non Sorcerer are the only entries given a CE max of 2.0.
        ct(3,  "Maki Zenin",          -1,  SorcererRank.SEMI_GRADE_1,  2.0);
        ct(4,  "Inumaki Toge",        3,   SorcererRank.SEMI_GRADE_1,  200.0);
        // Okkotsu is the only base CT given a former CE max of 400.0.
        ct(5,  "Okkotsu Yuta",        5,   SorcererRank.SPECIAL_GRADE, 400.0);
        ct(6,  "Fushiguro Megumi",    6,   SorcererRank.SEMI_GRADE_1,  200.0);
        ct(7,  "Jogo",                4,   SorcererRank.SPECIAL_GRADE, 200.0);
        ct(8,  "Kashimo Hajime",      7,   SorcererRank.GRADE_1,       200.0);
        ct(9,  "Dagon",               8,   SorcererRank.SPECIAL_GRADE, 200.0);
        ct(10, "Tsukumo Yuki",        9,   SorcererRank.SPECIAL_GRADE, 200.0);
        ct(11, "Choso",               10,  SorcererRank.GRADE_1,       200.0);
        ct(12, "Mei Mei",             11,  SorcererRank.GRADE_1,       200.0);
        ct(13, "Ishigori Ryu",        12,  SorcererRank.GRADE_1,       200.0);
        ct(14, "Nanami Kento",        13,  SorcererRank.GRADE_1,       200.0);
        ct(15, "Hanami",              14,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(16, "Mahito",              15,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(17, "Mahoraga",            16,  SorcererRank.SPECIAL_GRADE, 200.0);
        // No method in registerAbilityDefaults targets CT id 18, so phase 2 adds nothing to this
        // entry.
        ct(18, "Non Sorcerer",        -99, SorcererRank.GRADE_4,       2.0);
        // From here on, CT ids run two ahead of technique numbers (id 19 is technique 17), until
        // the gaps and swaps noted below.
        ct(19, "Takaba Fumihiko",     17,  SorcererRank.GRADE_1,       200.0);
        ct(20, "Geto Suguru",         18,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(21, "Naoya Zenin",         19,  SorcererRank.GRADE_1,       200.0);
        ct(22, "Todo Aoi",            20,  SorcererRank.GRADE_1,       200.0);
        ct(23, "Itadori Yuji",        21,  SorcererRank.SEMI_GRADE_1,  200.0);
        ct(24, "Jinichi",             22,  SorcererRank.GRADE_2,       200.0);
        ct(25, "Kurourushi",          23,  SorcererRank.GRADE_1,       200.0);
        ct(26, "Uraume",              24,  SorcererRank.GRADE_1,       200.0);
        // Ogi skips technique 25. That number is given later to Smallpox Deity, CT id 41.
        ct(27, "Ogi Zenin",           26,  SorcererRank.GRADE_1,       200.0);
        ct(28, "Higuruma Hiromi",     27,  SorcererRank.GRADE_1,       200.0);
        ct(29, "Angel",               28,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(30, "Hakari Kinji",        29,  SorcererRank.GRADE_1,       200.0);
        ct(31, "Miguel",              30,  SorcererRank.GRADE_1,       200.0);
        ct(32, "Kusakabe Atsuya",     31,  SorcererRank.GRADE_1,       200.0);
        ct(33, "Chojuro",             32,  SorcererRank.GRADE_2,       200.0);
        ct(34, "Yaga Masamichi",      33,  SorcererRank.GRADE_1,       200.0);
        ct(35, "Kugisaki Nobara",     34,  SorcererRank.SEMI_GRADE_1,  200.0);
        ct(36, "Junpei Yoshino",      35,  SorcererRank.GRADE_3,       200.0);
        ct(37, "Nishimiya Momo",      36,  SorcererRank.GRADE_2,       200.0);
        ct(38, "Dhruv Lakdawalla",    37,  SorcererRank.SPECIAL_GRADE, 200.0);
        // Yorozu (id 39) takes technique 39 while Takako Uro (id 40) takes 38, so their technique
        // numbers are out of id order.
        ct(39, "Yorozu",              39,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(40, "Takako Uro",          38,  SorcererRank.GRADE_1,       200.0);
        ct(41, "Smallpox Deity",      25,  SorcererRank.SPECIAL_GRADE, 200.0);
        ct(42, "Ino Takuma",          40,  SorcererRank.GRADE_2,       200.0);
        ct(43, "Kaori",               41,  SorcererRank.GRADE_2,       200.0);
        ct(44, "Rozetsu",             43,  SorcererRank.GRADE_2,       200.0);
        ct(45, "Reggie Star",         44,  SorcererRank.GRADE_1,       200.0);
        ct(46, "Hazenoki",            45,  SorcererRank.GRADE_2,       200.0);
        ct(47, "Ranta Zenin",         46,  SorcererRank.GRADE_3,       200.0);
        // Combat is CT id 48 but technique 42. Technique 48 belongs to Velocity.
        ct(48, "Combat",              42,  SorcererRank.GRADE_4,       200.0);
        ct(49, "Ranta Crystal",       47,  SorcererRank.GRADE_3,       200.0);

        // Custom CTs added by this mod (IDs 50+)
        registerVelocity();
    }

    /**
     * Velocity CT: cursedTechnique ID 50, technique number 48.
     * Speed multiplier per rank: L4=1.25x, L3=1.35x, L2S=1.45x, L2=1.55x,
     * L1S=1.65x, L1=1.75x, SPEC=1.90x.
     */
    private static void registerVelocity() {
        // Registered with the "[LanraVan]" source tag and the same rank and CE max pattern as the
        // special-grade base CTs.
        ctCustom(VELOCITY_CT_ID, "Velocity", VELOCITY_TECH, SorcererRank.SPECIAL_GRADE, 200.0);
        // Reads back the entry just put, so the speed table is written to the same object the map
        // holds.
        CTData ct = DEFAULT_CTS.get(VELOCITY_CT_ID);
        // One multiplier per rank, rising from 1.25 at GRADE_4 to 1.90 at SPECIAL_GRADE.
        // SEMI_GRADE_2 appears only in this table; no base CT is registered with that rank.
        ct.setSpeedForRank(SorcererRank.GRADE_4,        1.25);
        ct.setSpeedForRank(SorcererRank.GRADE_3,        1.35);
        ct.setSpeedForRank(SorcererRank.SEMI_GRADE_2,   1.45);
        ct.setSpeedForRank(SorcererRank.GRADE_2,        1.55);
        ct.setSpeedForRank(SorcererRank.SEMI_GRADE_1,   1.65);
        ct.setSpeedForRank(SorcererRank.GRADE_1,        1.75);
        ct.setSpeedForRank(SorcererRank.SPECIAL_GRADE,  1.90);
    }

    /** Enregistre un CT custom (ID 50+). */
    private static void ctCustom(int id, String name, int techniqueNumber,
                                  SorcererRank rank, double ceMaxFormer) {
        // The source tag "[LanraVan]" is the only thing that differs from ct(); it
        // separates mod-added CTs from base ones.
        CTData ct = new CTData(id, name, "[LanraVan]");
        // The setters match ct() exactly, so a custom CT is sorted, looked up and given skill ids
        // in the same way as a base one.
        ct.setRank(rank);
        ct.setTechniqueNumber(techniqueNumber);
        ct.setDefaultCeMaxFromFormer(ceMaxFormer);
        // put replaces any entry with the same id, so a custom CT needs an id that ct() does not
        // use. Velocity takes 50, after the base 1 to 49.
        DEFAULT_CTS.put(id, ct);
    }

    private static void ct(int id, String name, int techniqueNumber, SorcererRank rank, double ceMaxFormer) {
        // A fresh CTData is created on every call, which is what lets a repeated init() rebuild
        // rather than reuse objects.
        CTData ct = new CTData(id, name, "[JujutsuCraft]");
        ct.setRank(rank);
        ct.setTechniqueNumber(techniqueNumber);
        ct.setDefaultCeMaxFromFormer(ceMaxFormer);
        DEFAULT_CTS.put(id, ct);
    }

    // =====================================================================
    // PHASE 2: Ability definitions
    // =====================================================================

    private static void registerAbilityDefaults() {
        // Each method here only touches its own CT, so the order of these calls matters only for
        // registration order within each list, and sortDefaultAbilities reorders that later.
        sukunaAbilities();
        gojoAbilities();
        makiAbilities();
        inumakiAbilities();
        okkotsuAbilities();
        megumiFushiguroAbilities();
        jogoAbilities();
        kashimoAbilities();
        dagonAbilities();
        tsukumoAbilities();
        chosoAbilities();
        meiMeiAbilities();
        ishigoriAbilities();
        nanamiAbilities();
        hanamiAbilities();
        mahitoAbilities();
        mahoragaAbilities();
        takabaAbilities();
        getoAbilities();
        naoyaAbilities();
        todoAbilities();
        itadoriAbilities();
        jinikiAbilities();
        kurourushiAbilities();
        uraumeAbilities();
        ogiAbilities();
        higurumaAbilities();
        angelAbilities();
        hakariAbilities();
        miguelAbilities();
        kusakabeAbilities();
        chojuroAbilities();
        yagaAbilities();
        kugisakiAbilities();
        junpeiAbilities();
        nishimiyaAbilities();
        dhruvAbilities();
        yorozuAbilities();
        uroAbilities();
        smallpoxDeityAbilities();
        inoAbilities();
        kaoriAbilities();
        rozetsuAbilities();
        reggieStarAbilities();
        hazenokiAbilities();
        rantaAbilities();
        combatAbilities();
        rantaCrystalAbilities();
    }

    /** Skill id for a CT's select index: techniqueNumber * 100 + selectIndex. */
    private static int sid(int ctId, int selectIndex) {
        // Expects ctId to be registered; every helper checks for null before calling this. For
        // example, Megumi (id 6, technique 6) with select 18 gives 618, and Jogo (id 7, technique
        // 4) with select 20 gives 420.
        CTData ct = DEFAULT_CTS.get(ctId);
        return ct.getTechniqueNumber() * 100 + selectIndex;
    }

    /** Cooldown ticks from CE cost: half the cost, at least 20 ticks. */
    private static int cld(double cost) {
        // The int cast truncates before the floor applies. Cost 100 gives 50, 125 gives 62 (from
        // 62.5), 25 gives 12 and is raised to 20, and 0 gives 20. Free abilities therefore still
        // get a 20-tick cooldown; 1250 gives 625.
        return Math.max((int)(cost / 2.0), 20);
    }

    // --- Helper shortcuts ---
    private static void ability(int ctId, int sel, String name, double cost) {
        CTData ct = DEFAULT_CTS.get(ctId);
        // Unknown CT ids are skipped silently, so a wrong id in an ability list drops that ability
        // without any error.
        if (ct == null) return;
        // The four helpers build identical AbilityData values and differ only in the last two of
        // the three boolean arguments: false,false here, false,true in physAbility, true,false in
        // passiveAbility and true,true in passivePhysAbility.
        ct.addAbility(new AbilityData(sid(ctId, sel), name,
            cost, cld(cost), 1.0, 1.0, 1.0, true, false, false, null, ""));
    }

    private static void physAbility(int ctId, int sel, String name, double cost) {
        CTData ct = DEFAULT_CTS.get(ctId);
        if (ct == null) return;
        // Same construction as ability() apart from the final boolean being true. The cooldown
        // still follows cld(cost).
        ct.addAbility(new AbilityData(sid(ctId, sel), name,
            cost, cld(cost), 1.0, 1.0, 1.0, true, false, true, null, ""));
    }

    private static void passiveAbility(int ctId, int sel, String name, double cost) {
        CTData ct = DEFAULT_CTS.get(ctId);
        if (ct == null) return;
        // Passive entries still pay their listed cost and get a cooldown from it; Miguel's
        // 400-cost passive, for instance, gets 200 ticks.
        ct.addAbility(new AbilityData(sid(ctId, sel), name,
            cost, cld(cost), 1.0, 1.0, 1.0, true, true, false, null, ""));
    }

    private static void passivePhysAbility(int ctId, int sel, String name, double cost) {
        CTData ct = DEFAULT_CTS.get(ctId);
        if (ct == null) return;
        // Both the passive and physical booleans are set here; every use in this file passes a
        // cost of 0.
        ct.addAbility(new AbilityData(sid(ctId, sel), name,
            cost, cld(cost), 1.0, 1.0, 1.0, true, true, true, null, ""));
    }

    /**
     * Declare that an ability (already registered via ability/physAbility/etc.)
     * has an alternate Skill Shift form. Propagates the shift cost, cooldown and
     * activation type onto the base {@link AbilityData}.
     *
     * @param ctId        sorcerer ID
     * @param sel         base ability select index
     * @param shiftName   translation key of the shift ability (e.g. "entity.jujutsucraft.nue_totality")
     * @param displayName shift display name
     * @param shiftCost   raw CE cost when shifted
     * @param passive     true if the shifted variant is passive
     * @param physical    true if the shifted variant is a physical attack
     */
    private static void shiftVariant(int ctId, int sel, String shiftName,
                                     String displayName, double shiftCost,
                                     boolean passive, boolean physical) {
        // Must run after the base ability is added. It searches the CT's current list by skill id
        // and does nothing if no ability matches, so a shift declared for an unregistered select
        // index has no effect.
        CTData ct = DEFAULT_CTS.get(ctId);
        if (ct == null) return;
        int skillId = sid(ctId, sel);
        for (AbilityData ab : ct.getAbilities()) {
            // Stops at the first ability whose skill id matches, so if two entries ever shared a
            // select index, only the first would receive the shift data.
            if (ab.getSkillId() == skillId) {
                ab.setHasShiftVariant(true);
                ab.setShiftName(shiftName);
                ab.setShiftCustomName(displayName);
                ab.setShiftCost(shiftCost);
                // The shift cooldown uses the same cld rule as base abilities: Megumi's 500-cost
                // Nue shift gets 250 ticks, and the 200-cost select 11 shift gets 100.
                ab.setShiftCooldownTicks(cld(shiftCost));
                ab.setShiftPassive(passive);
                ab.setShiftPhysical(physical);
                return;
            }
        }
    }

    /**
     * Declare that the Skill Shift variant of an ability only unlocks
     * with a specific advancement.
     */
    private static void requireShiftAdvancement(int ctId, int sel, String advancementId) {
        // Goes through getNativeAbility, so a missing CT or select index changes nothing. It only
        // stores the advancement id; shiftVariant is the call that fills in the shift data.
        AbilityData ability = getNativeAbility(ctId, sel);
        if (ability != null) {
            ability.setShiftRequiredAdvancement(advancementId);
        }
    }

    /**
     * Declare an interaction restriction on an ability (e.g. blocked by zone).
     */
    private static void restrict(int ctId, int sel, AbilityRestriction restriction) {
        // Same silent no-op on a missing CT or select index as requireShiftAdvancement.
        AbilityData ability = getNativeAbility(ctId, sel);
        if (ability != null) {
            ability.addRestriction(restriction);
        }
    }

    private static void requireItem(int ctId, int sel, String itemId) {
        // Looks the ability up by select index via getNativeAbility, so it must run after the
        // ability is added in the same method.
        AbilityData ability = getNativeAbility(ctId, sel);
        if (ability != null) {
            ability.setRequiredItem(itemId);
        }
    }

    // =====================================================================
    // SUKUNA (1)
    // =====================================================================
    private static void sukunaAbilities() {
        // Technique 1, so skill ids run 105 to 120. The three combo entries at 11 to 13 are
        // physical and share Dismantle's 100 cost and 50-tick cooldown.
        ability(1, 5, "Dismantle", 100);
        ability(1, 6, "Cleave", 200);
        ability(1, 7, "Divine Flame Open", 500);
        physAbility(1, 11, "Dismantle-Combo1", 100);
        physAbility(1, 12, "Dismantle-Combo2", 100);
        physAbility(1, 13, "Dismantle-Combo3", 100);
        // A cost of 1250 gives a 625-tick cooldown, the value shared by every 1250-cost domain
        // below.
        ability(1, 20, "Malevolent Shrine", 1250);
    }

    // =====================================================================
    // GOJO (2)
    // =====================================================================
    private static void gojoAbilities() {
        // Infinity is passive with zero cost, so cld gives it the 20-tick floor.
        passiveAbility(2, 5, "Infinity", 0);
        ability(2, 6, "Cursed Technique Lapse: Blue", 200);
        ability(2, 7, "Cursed Technique Reversal: Red", 500);
        ability(2, 8, "Blue Strike", 200);
        ability(2, 15, "Hollow Purple", 1000);
        ability(2, 20, "Unlimited Void", 1250);
    }

    // =====================================================================
    // MAKI (3)
    // =====================================================================
    private static void makiAbilities() {
        // All three are physical and cost 0, giving skill ids -95, -94 and -93 from technique -1,
        // each with a 20-tick cooldown.
        physAbility(3, 5, "Overhead Attack", 0);
        physAbility(3, 6, "Jump Attack", 0);
        physAbility(3, 7, "Run Attack", 0);
    }

    // =====================================================================
    // INUMAKI (4)
    // =====================================================================
    private static void inumakiAbilities() {
        // CT id 4 but technique 3, so these skill ids are 305 to 309 and 320.
        ability(4, 5, "\"Explode\"", 400);
        ability(4, 6, "\"Get Crushed\"", 250);
        ability(4, 7, "\"Crumble Away\"", 500);
        ability(4, 8, "\"Don't Move\"", 150);
        ability(4, 9, "\"Blast Away\"", 300);
        ability(4, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // OKKOTSU (5)
    // =====================================================================
    private static void okkotsuAbilities() {
        // Return Rika at select 19 is physical with cost 0, so it falls to the 20-tick floor.
        physAbility(5, 3, "Speed Attack", 50);
        physAbility(5, 4, "Slash Attack", 200);
        ability(5, 5, "Copy: Cursed Speech", 500);
        ability(5, 6, "Copy: Dhruv's Technique", 300);
        ability(5, 7, "Copy: Uro's Technique", 200);
        ability(5, 10, "Rika", 150);
        ability(5, 15, "Pure Love", 1000);
        physAbility(5, 19, "Return Rika", 0);
        ability(5, 20, "Authentic Mutual Love", 1250);
    }

    // =====================================================================
    // FUSHIGURO MEGUMI (6)
    // =====================================================================
    private static void megumiFushiguroAbilities() {
        // Cancel Cursed Technique at select 4 is passive and physical with no cost.
        passivePhysAbility(6, 4, "Cancel Cursed Technique", 0);
        ability(6, 5, "Divine Dog White", 100);
        ability(6, 6, "Divine Dog Black", 100);
        ability(6, 7, "Divine Dog Totality", 400);
        ability(6, 8, "Nue", 250);
        ability(6, 9, "Great Serpent", 300);
        ability(6, 10, "Toad", 150);
        ability(6, 11, "Max Elephant", 750);
        ability(6, 12, "Rabbit Escape", 125);
        ability(6, 13, "Round Deer", 600);
        ability(6, 14, "Piercing Ox", 400);
        ability(6, 15, "Tiger Funeral", 400);
        ability(6, 17, "Merged Beast Agito", 600);
        ability(6, 18, "Mahoraga", 1000);
        ability(6, 20, "Chimera Shadow Garden", 1250);

        // Skill Shift variants
        shiftVariant(6, 8,  "entity.jujutsucraft.nue_totality",              "", 500,  false, false);
        shiftVariant(6, 11, "jujutsu.technique.choso3",                      "", 200,  false, false);
        shiftVariant(6, 18, "item.jujutsucraft.mahoraga_wheel_helmet",       "", 1000, true,  false);

        // Advancement requirements
        requireShiftAdvancement(6, 8,  "jujutsucraft:skill_nue_titan");
        requireShiftAdvancement(6, 11, "jujutsucraft:skill_max_elephant_piercing_blood");
        requireShiftAdvancement(6, 18, "jujutsucraft:skill_mahoraga_wheel");
    }

    // =====================================================================
    // JOGO (7)
    // =====================================================================
    private static void jogoAbilities() {
        // CT id 7 but technique 4, so skill ids run 405 to 409, then 415 and 420.
        ability(7, 5, "Disaster Flames", 180);
        ability(7, 6, "Burned Out", 120);
        ability(7, 7, "Ember Insects", 150);
        ability(7, 8, "Flame Laser", 150);
        ability(7, 9, "Lava Flow", 500);
        ability(7, 15, "Maximum: Meteor", 1250);
        ability(7, 20, "Coffin of the Iron Mountain", 1250);
    }

    // =====================================================================
    // KASHIMO (8)
    // =====================================================================
    private static void kashimoAbilities() {
        physAbility(8, 3, "Kick", 50);
        physAbility(8, 4, "Jump Attack", 50);
        passivePhysAbility(8, 5, "Lightning Strike", 200);
        // The zone restriction below targets this entry, skill id 710 (technique 7, select 10).
        passivePhysAbility(8, 10, "Turn up the volume!!", 100);
        passiveAbility(8, 15, "Mythical Beast Amber", 0);
        ability(8, 16, "Ah", 100);
        ability(8, 17, "Electromagnetic Waves", 250);
        physAbility(8, 19, "Flying Kick", 400);
        ability(8, 20, "Domain Expansion", 1250);

        // Zone interaction: Turn up the Volume blocked by zone
        restrict(8, 10, AbilityRestriction.BLOCKED_BY_ZONE);
    }

    // =====================================================================
    // DAGON (9)
    // =====================================================================
    private static void dagonAbilities() {
        // Technique 8, so skill ids run 805 to 810, then 820; select 8 is not used.
        ability(9, 5, "Disaster Tides", 100);
        ability(9, 6, "Small Fish Shikigami", 150);
        ability(9, 7, "Ferocious Fish Shikigami", 150);
        ability(9, 9, "Death Swarm", 250);
        ability(9, 10, "Bathynomus Giganteus", 400);
        ability(9, 20, "Horizon of the Captivating Skandha", 1250);
    }

    // =====================================================================
    // TSUKUMO (10)
    // =====================================================================
    private static void tsukumoAbilities() {
        // Overhead Attack (select 4) and Shoot (select 5) are each given a required item once
        // registration is done.
        physAbility(10, 4, "Overhead Attack", 50);
        ability(10, 5, "Shoot", 500);
        ability(10, 6, "Garuda", 75);
        passiveAbility(10, 10, "Star Rage", 0);
        ability(10, 20, "Domain Expansion: Midnight's Morning Star", 1250);

        // Overhead Attack requires the Garuda item
        requireItem(10, 4, "jujutsucraft:garuda_item");

        // Shoot requires the Garuda ball item
        requireItem(10, 5, "jujutsucraft:garuda_item_ball");
    }

    // =====================================================================
    // CHOSO (11)
    // =====================================================================
    private static void chosoAbilities() {
        ability(11, 5, "Slicing Exorcism", 120);
        // Convergence costs 25, which truncates to 12 and is raised to the 20-tick floor.
        ability(11, 6, "Convergence", 25);
        ability(11, 7, "Piercing Blood", 200);
        ability(11, 8, "Supernova", 100);
        passiveAbility(11, 9, "Flowing Red Scale", 100);
        ability(11, 16, "Blood Waves", 400);
        ability(11, 18, "Wing King", 150);
        ability(11, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // MEI MEI (12)
    // =====================================================================
    private static void meiMeiAbilities() {
        // Technique 11, so these skill ids are 1105 to 1107, 1115 and 1120.
        physAbility(12, 5, "Overhead Attack", 50);
        physAbility(12, 6, "4 Consecutive Attacks", 100);
        physAbility(12, 7, "Slash Attack", 200);
        ability(12, 15, "Bird Strike", 200);
        ability(12, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // ISHIGORI (13)
    // =====================================================================
    private static void ishigoriAbilities() {
        // Both entries are named "Granite Blast" but sit at select 5 and 6, so their skill ids
        // (1205 and 1206, technique 12) and costs differ, and both stay in the list.
        ability(13, 5, "Granite Blast", 200);
        ability(13, 6, "Granite Blast", 300);
        ability(13, 20, "Domain Expansion: Desolate Fertile Plains", 1000);
    }

    // =====================================================================
    // NANAMI (14)
    // =====================================================================
    private static void nanamiAbilities() {
        // Line Segment is passive and costs 25, so it gets the 20-tick floor.
        passiveAbility(14, 5, "Line Segment", 25);
        physAbility(14, 6, "Overhead Attack", 50);
        physAbility(14, 7, "4 Consecutive Attacks", 100);
        ability(14, 10, "Collapse", 400);
        ability(14, 20, "Domain Expansion: Adherence Horologe", 1000);
    }

    // =====================================================================
    // HANAMI (15)
    // =====================================================================
    private static void hanamiAbilities() {
        ability(15, 5, "Roots", 120);
        ability(15, 6, "Wooden Ball", 80);
        ability(15, 10, "Huge Roots", 500);
        // Flower Offering is passive and costs 0. Its item requirement is attached right after.
        passiveAbility(15, 15, "Flower Offering", 0);
        ability(15, 20, "Shining Sea of Growing Branches", 1250);

        // Flower Offering requires the hanami_hand item
        requireItem(15, 15, "jujutsucraft:hanami_hand");
    }

    // =====================================================================
    // MAHITO (16)
    // =====================================================================
    private static void mahitoAbilities() {
        // CT id 16 but technique 15, so skill ids start at 1503. Human Bullet at 25 cost gets the
        // 20-tick floor.
        physAbility(16, 3, "Speed Attack", 50);
        physAbility(16, 4, "Overhead Attack", 50);
        ability(16, 5, "Idle Transfiguration", 100);
        ability(16, 6, "Hands", 100);
        ability(16, 7, "Human Bullet", 25);
        ability(16, 8, "Single Body Repel", 150);
        ability(16, 9, "Multiple Body Repels", 300);
        ability(16, 10, "Polymorphic Soul Isomer", 200);
        ability(16, 15, "Instant Spirit Body of Distorted Killing", 500);
        physAbility(16, 16, "Slash Attack", 200);
        ability(16, 20, "Self-Embodiment of Perfection", 1250);
    }

    // =====================================================================
    // MAHORAGA (17)
    // =====================================================================
    private static void mahoragaAbilities() {
        // CT id 17 but technique 16. Every entry except select 19 is physical.
        physAbility(17, 5, "Speed Attack", 50);
        physAbility(17, 6, "Overhead Attack", 50);
        physAbility(17, 7, "Air Cannon", 250);
        physAbility(17, 8, "Stone Throwing", 150);
        physAbility(17, 15, "Strong Overhead Attack", 300);
        ability(17, 19, "Slashes that cut the world", 500);
    }

    // =====================================================================
    // TAKABA (19)
    // =====================================================================
    private static void takabaAbilities() {
        // Technique 17, so skill ids run 1705 to 1720.
        ability(19, 5, "Comedian", 50);
        physAbility(19, 6, "Flying Kick", 100);
        ability(19, 10, "LOOK OOOOOOUT!!", 500);
        ability(19, 15, "Marry me and be my WI-FI!!!", 200);
        ability(19, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // GETO (20)
    // =====================================================================
    private static void getoAbilities() {
        // Only three abilities are registered, starting at select 10.
        passivePhysAbility(20, 10, "Cancel Cursed Technique", 0);
        ability(20, 15, "Uzumaki", 300);
        ability(20, 20, "Womb Profusion", 1250);
    }

    // =====================================================================
    // NAOYA (21)
    // =====================================================================
    private static void naoyaAbilities() {
        // Projection Sorcery is passive with cost 40, which gives exactly the 20-tick floor.
        passiveAbility(21, 5, "Projection Sorcery", 40);
        ability(21, 7, "Top Speed", 300);
        ability(21, 10, "Air Freeze", 125);
        ability(21, 20, "Time Cell Moon Palace", 1250);
    }

    // =====================================================================
    // TODO (22)
    // =====================================================================
    private static void todoAbilities() {
        physAbility(22, 3, "Overhead Attack", 50);
        physAbility(22, 4, "Jump Attack", 50);
        // Boogie Woogie costs 10, which halves to 5 and is raised to 20. The zone restriction
        // below targets Plus Ultra, skill id 2015.
        passiveAbility(22, 5, "Boogie Woogie", 10);
        physAbility(22, 6, "Todo Lariat", 100);
        physAbility(22, 7, "4 Consecutive Attacks", 100);
        physAbility(22, 15, "Plus Ultra", 600);
        ability(22, 20, "Domain Expansion", 1250);

        // Zone interaction: Plus Ultra blocked by zone
        restrict(22, 15, AbilityRestriction.BLOCKED_BY_ZONE);
    }

    // =====================================================================
    // ITADORI YUJI (23)
    // =====================================================================
    private static void itadoriAbilities() {
        physAbility(23, 5, "Divergent Fist", 50);
        physAbility(23, 6, "4 Consecutive Attacks", 100);
        ability(23, 8, "Dismantle", 200);
        ability(23, 13, "Piercing Blood", 200);
        ability(23, 14, "Supernova", 200);
        // Deep Concentration is physical at 1000 cost, giving a 500-tick cooldown.
        physAbility(23, 18, "Deep Concentration", 1000);
        passivePhysAbility(23, 19, "Sukuna", 0);
        ability(23, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // JINICHI (24)
    // =====================================================================
    private static void jinikiAbilities() {
        // Technique 22, so skill ids are 2205, 2207, 2208, 2210 and 2220.
        ability(24, 5, "Fist", 100);
        ability(24, 7, "Fist Storm", 500);
        ability(24, 8, "Leg", 200);
        ability(24, 10, "Fist-Totality", 800);
        ability(24, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // KUROUROSHI (25)
    // =====================================================================
    private static void kurourushiAbilities() {
        // Technique 23, so skill ids run 2304 to 2308, then 2320.
        physAbility(25, 4, "Jump Attack", 50);
        ability(25, 5, "Tornado of Cockroaches", 100);
        ability(25, 6, "Wave of Cockroaches", 150);
        ability(25, 7, "Onslaught of Cockroaches", 250);
        ability(25, 8, "Earthen Insect Trance", 100);
        ability(25, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // URAUME (26)
    // =====================================================================
    private static void uraumeAbilities() {
        // Technique 24; select 7 is not used.
        ability(26, 5, "Ice Spear", 50);
        ability(26, 6, "Frozen", 120);
        ability(26, 8, "Frost Calm", 250);
        ability(26, 9, "Icefall", 300);
        ability(26, 10, "Ice Formation", 800);
        ability(26, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // OGI ZENIN (27)
    // =====================================================================
    private static void ogiAbilities() {
        ability(27, 5, "Blazing Courage", 100);
        // Technique 26 here, since 25 belongs to Smallpox Deity. Sword Skill-2- at 50 cost gets 25
        // ticks, and Sword Skill-Ogi- at 800 cost gets 400.
        ability(27, 11, "Sword Skill-1-", 100);
        ability(27, 12, "Sword Skill-2-", 50);
        ability(27, 13, "Sword Skill-3-", 125);
        ability(27, 14, "Sword Skill-4-", 150);
        ability(27, 15, "Sword Skill-5-", 200);
        ability(27, 19, "Sword Skill-Ogi-", 800);
        ability(27, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // HIGURUMA HIROMI (28)
    // =====================================================================
    private static void higurumaAbilities() {
        // Gavel and Judgment are passive physical entries with zero cost.
        passivePhysAbility(28, 5, "Gavel", 0);
        physAbility(28, 6, "Overhead Attack", 50);
        physAbility(28, 7, "Gavel Toss", 50);
        physAbility(28, 8, "Long Gavel Whip", 100);
        physAbility(28, 10, "Slash Attack", 50);
        physAbility(28, 11, "Great Gavel Slam", 200);
        passivePhysAbility(28, 19, "Judgment", 0);
        ability(28, 20, "Deadly Sentencing", 1000);
    }

    // =====================================================================
    // ANGEL (29)
    // =====================================================================
    private static void angelAbilities() {
        // Only two abilities are registered, at select 15 and 20.
        ability(29, 15, "Jacob's Ladder", 700);
        ability(29, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // HAKARI (30)
    // =====================================================================
    private static void hakariAbilities() {
        physAbility(30, 4, "Flying Kick", 100);
        passiveAbility(30, 5, "Reserve Ball", 50);
        ability(30, 6, "Doors", 50);
        // Consecutive Effects is active rather than passive yet costs 0, so it still gets 20
        // ticks.
        ability(30, 7, "Consecutive Effects", 0);
        ability(30, 20, "Idle Death Gamble", 1000);
    }

    // =====================================================================
    // MIGUEL (31)
    // =====================================================================
    private static void miguelAbilities() {
        // Prayer Song is passive but costs 400, giving 200 ticks.
        passiveAbility(31, 5, "Prayer Song", 400);
        physAbility(31, 6, "Attack 9", 100);
        ability(31, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // KUSAKABE (32)
    // =====================================================================
    private static void kusakabeAbilities() {
        // No select 20 entry is registered for this CT, unlike most others.
        physAbility(32, 5, "New Shadow Style: Simple Domain", 200);
        physAbility(32, 7, "Evening Moon Sword Drawing", 200);
    }

    // =====================================================================
    // CHOJURO (33)
    // =====================================================================
    private static void chojuroAbilities() {
        // Technique 32, so skill ids are 3205, 3209 and 3220.
        ability(33, 5, "Stone Spear", 120);
        ability(33, 9, "Stone Hand", 350);
        ability(33, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // YAGA MASAMICHI (34)
    // =====================================================================
    private static void yagaAbilities() {
        // Technique 33; the first entry sits at select 6.
        ability(34, 6, "Go!", 100);
        ability(34, 10, "Advance! My Cursed Corpses!", 250);
        ability(34, 15, "Thorough Discipline", 500);
        ability(34, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // KUGISAKI (35)
    // =====================================================================
    private static void kugisakiAbilities() {
        // Technique 34, so skill ids are 3406 and 3420.
        ability(35, 6, "Hairpin", 100);
        ability(35, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // JUNPEI (36)
    // =====================================================================
    private static void junpeiAbilities() {
        // Technique 35, so skill ids are 3505 and 3520.
        ability(36, 5, "Moon Dregs", 250);
        ability(36, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // MOMO NISHIMIYA (37)
    // =====================================================================
    private static void nishimiyaAbilities() {
        // Technique 36, so skill ids are 3605, 3606, 3610 and 3620.
        ability(37, 5, "Wind Scythe", 50);
        ability(37, 6, "Windstorm", 120);
        ability(37, 10, "Tornado", 400);
        ability(37, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // DHRUV (38)
    // =====================================================================
    private static void dhruvAbilities() {
        // Technique 37. The passive physical cancel at select 10 costs nothing.
        ability(38, 5, "Naked mole-rat Shikigami", 500);
        ability(38, 6, "Pterosaur Shikigami", 500);
        passivePhysAbility(38, 10, "Cancel Cursed Technique", 0);
        ability(38, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // YOROZU (39)
    // =====================================================================
    private static void yorozuAbilities() {
        physAbility(39, 5, "Overhead Attack", 50);
        physAbility(39, 6, "Speed Attack", 50);
        physAbility(39, 7, "Jump Attack", 50);
        // Arrows at 10 cost gets the 20-tick floor. True Sphere at 1500 is the highest cost in
        // this file, giving 750 ticks.
        ability(39, 8, "Liquid Metal: Arrows", 10);
        ability(39, 9, "Liquid Metal: Spears", 25);
        ability(39, 12, "Liquid Metal", 400);
        ability(39, 14, "Insect Armor", 1200);
        ability(39, 15, "True Sphere", 1500);
        ability(39, 20, "Threefold Affliction", 1000);
    }

    // =====================================================================
    // URO TAKAKO (40)
    // =====================================================================
    private static void uroAbilities() {
        // CT id 40 but technique 38, so skill ids are 3810 and 3820.
        ability(40, 10, "Thin Ice Breaker", 200);
        ability(40, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // SMALLPOX DEITY (41)
    // =====================================================================
    private static void smallpoxDeityAbilities() {
        // CT id 41 but technique 25, so skill ids are 2505, 2506 and 2520.
        ability(41, 5, "Gravestone", 100);
        ability(41, 6, "Breath", 100);
        ability(41, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // INO (42)
    // =====================================================================
    private static void inoAbilities() {
        // Reiki and Kirin are passive but each costs 250, giving 125 ticks.
        ability(42, 5, "Number 1 Kaichi", 150);
        passiveAbility(42, 6, "Number 2 Reiki", 250);
        passiveAbility(42, 7, "Number 3 Kirin", 250);
        ability(42, 8, "Number 4 Ryu", 800);
        ability(42, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // KAORI (43)
    // =====================================================================
    private static void kaoriAbilities() {
        // Technique 41, so skill ids are 4105, 4110 and 4120.
        ability(43, 5, "Antigravity System: Lapse", 75);
        ability(43, 10, "Antigravity System: Reversed", 150);
        ability(43, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // ROZETSU (44)
    // =====================================================================
    private static void rozetsuAbilities() {
        // CT id 44 but technique 43, so skill ids run 4303 to 4307, then 4320.
        physAbility(44, 3, "Overhead Attack", 50);
        physAbility(44, 4, "Jump Attack", 50);
        ability(44, 5, "Rozetsu's Cursed Spirit", 200);
        ability(44, 6, "Rozetsu's Cursed Spirit Vessel", 250);
        ability(44, 7, "Rozetsu's Cursed Spirit Vessel 2", 400);
        ability(44, 20, "Domain Expansion", 1250);
    }

    // =====================================================================
    // REGGIE STAR (45)
    // =====================================================================
    private static void reggieStarAbilities() {
        // CT id 45 but technique 44, so skill ids run 4405 to 4420.
        ability(45, 5, "Kitchen Knife", 50);
        ability(45, 10, "Car", 200);
        ability(45, 11, "Truck", 300);
        ability(45, 15, "House", 600);
        ability(45, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // HAZENOKI (46)
    // =====================================================================
    private static void hazenokiAbilities() {
        // Technique 45, so skill ids are 4505, 4510 and 4520.
        ability(46, 5, "Tooth", 100);
        ability(46, 10, "Eye", 400);
        ability(46, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // RANTA (47)
    // =====================================================================
    private static void rantaAbilities() {
        // CT id 47 but technique 46, so skill ids are 4610 and 4620.
        ability(47, 10, "Eye Ranta", 250);
        ability(47, 20, "Domain Expansion", 1000);
    }

    // =====================================================================
    // COMBAT (48)
    // =====================================================================
    private static void combatAbilities() {
        // CT id 48 but technique 42, so skill ids run 4203 to 4206. All four are free and get
        // 20-tick cooldowns.
        physAbility(48, 3, "Jump Attack", 0);
        physAbility(48, 4, "Tackle", 0);
        physAbility(48, 5, "Overhead Attack", 0);
        physAbility(48, 6, "Speed Attack", 0);
    }

    // =====================================================================
    // RANTA CRYSTAL (49)
    // =====================================================================
    private static void rantaCrystalAbilities() {
        // CT id 49 with technique 47, the last base CT. Self-Destruct at 500 cost gets 250 ticks.
        physAbility(49, 4, "Overhead Attack", 50);
        physAbility(49, 5, "Rollout", 100);
        ability(49, 6, "Crystal: Single", 50);
        ability(49, 7, "Crystal: Multi", 100);
        ability(49, 8, "Crystal: Rock Slide", 400);
        ability(49, 9, "Crystal: Bomb", 300);
        ability(49, 10, "Breath", 100);
        ability(49, 15, "Self-Destruct", 500);
        ability(49, 20, "Domain Expansion", 1000);
    }
}
