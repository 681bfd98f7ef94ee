/*
 * Builds, in the shared CT registry, the techniques and abilities that optional add-on mods
 * contribute, and answers lookups about which ability ids those add-ons own. register walks the
 * add-on sections in a fixed order, and before each one section sets the current category and
 * whether that mod is installed. ct, add, patch and restrict read that state: an installed section
 * creates CTs or claims and rewrites abilities, while a missing one only records skill ids as
 * known. A later section that touches the same skill id takes ownership from an earlier one. The
 * public query methods read the sets that the last register call filled.
 */
package com.lanravan.data;

import com.lanravan.compat.JJSKCompat;
import com.lanravan.compat.JjcLibaryCompat;
import com.lanravan.compat.JjcLibraryCompat;
import com.lanravan.compat.ModCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder; every piece of state is held in class fields and is rebuilt by each register
 * call.
 */
public final class ExternalModRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    /**
     * Category tags stored on the CTData objects created here and used as owner names in
     * SKILL_OWNER; isCategoryLoaded and categoryLabel switch on these exact strings.
     */
    public static final String CATEGORY_HOPE         = "[JujutsuHope]";
    public static final String CATEGORY_FAITH        = "[JujutsuFaith]";
    public static final String CATEGORY_REAPER       = "[JujutsuReaper]";
    public static final String CATEGORY_ANOMALIES    = "[Anomalies]";
    public static final String CATEGORY_JJC_LIBRARY  = "[JJCLibrary]";
    public static final String CATEGORY_EXPANSION    = "[JujutsuExpansion]";
    public static final String CATEGORY_SLOP         = "[JujutsuSlop]";
    public static final String CATEGORY_JJSNR        = "[JJSNR]";
    public static final String CATEGORY_JUJUTSU_ADDON = "[JujutsuAddon]";
    public static final String CATEGORY_JJC_CTS       = "[JJCCTs]";

    /**
     * Technique numbers of CTs this class may create; skillId multiplies them by 100, so each one
     * reserves ids techniqueNumber*100 through techniqueNumber*100+99.
     */
    public static final int HOPE_AGITO_TECH         = 1400;
    public static final int HOPE_YUKA_TECH          = 1500;
    public static final int HOPE_HAIBARA_TECH       = 1600;

    public static final int ANOM_VENGEFUL_LIMITLESS_TECH = 2300;
    public static final int ANOM_PARTIAL_POSSESSION_TECH = 2400;
    public static final int ANOM_PSYCHO_SPIRIT_TECH      = 2500;
    public static final int ANOM_AURA_OUTPUT_TECH        = 2600;

    public static final int EXPANSION_TOJI_TECH      = 8000;
    public static final int EXPANSION_URAUME_TECH    = 8001;
    public static final int EXPANSION_URO_TECH       = 8002;
    public static final int EXPANSION_GOJO_TECH      = 8003;
    public static final int EXPANSION_RYU_TECH       = 8004;
    public static final int EXPANSION_SUKUNA_TECH    = 8005;
    public static final int SLOP_CSM_TECH            = 51;
    public static final int JJSNR_KING_TECH          = 1535;
    public static final int JJA_KENJAKU_TECH         = 81;

    /**
     * CT ids used as keys in the CTRegistry default map, kept separate from the technique numbers
     * above.
     */
    public static final int HOPE_AGITO_CT_ID         = 1200;
    public static final int HOPE_HAIBARA_CT_ID       = 1201;
    public static final int HOPE_YUKA_CT_ID          = 1202;

    public static final int EXPANSION_TOJI_CT_ID     = 1300;
    public static final int EXPANSION_URAUME_CT_ID   = 1301;
    public static final int EXPANSION_URO_CT_ID      = 1302;
    public static final int EXPANSION_GOJO_CT_ID     = 1303;
    public static final int EXPANSION_RYU_CT_ID      = 1304;
    public static final int EXPANSION_SUKUNA_CT_ID   = 1305;
    public static final int SLOP_CSM_CT_ID           = 1350;
    public static final int JJSNR_KING_CT_ID         = 1360;
    public static final int JJA_KENJAKU_CT_ID        = 1370;
    public static final int ANOM_VENGEFUL_LIMITLESS_CT_ID = 1500;
    public static final int ANOM_PARTIAL_POSSESSION_CT_ID = 1501;
    public static final int ANOM_PSYCHO_SPIRIT_CT_ID      = 1502;
    public static final int ANOM_AURA_OUTPUT_CT_ID        = 1503;
    /**
     * Generated CT ids are base plus technique number, e.g. JJC Library technique 42 gets CT id
     * 100042 and JJC CTs technique 42 gets 200042.
     */
    public static final int JJC_LIBRARY_CT_ID_BASE   = 100_000;
    public static final int JJC_CTS_CT_ID_BASE       = 200_000;

    /**
     * Advancement ids passed as ability requirements; slot 20 abilities normally require domain
     * mastery.
     */
    private static final String ADV_RCT_1 = "jujutsucraft:reverse_cursed_technique_1";
    private static final String ADV_DOMAIN_MASTERY = "jujutsucraft:mastery_domain_expansion";
    /**
     * Technique numbers this class always treats as add-on owned, whether or not the mod is
     * loaded; isNativeTechniqueNumber checks these together with the two sets filled at register
     * time.
     */
    private static final Set<Integer> STATIC_TECHNIQUES = Set.of(
            HOPE_AGITO_TECH, HOPE_YUKA_TECH, HOPE_HAIBARA_TECH,
            ANOM_VENGEFUL_LIMITLESS_TECH, ANOM_PARTIAL_POSSESSION_TECH,
            ANOM_PSYCHO_SPIRIT_TECH, ANOM_AURA_OUTPUT_TECH,
            EXPANSION_TOJI_TECH, EXPANSION_URAUME_TECH, EXPANSION_URO_TECH,
            EXPANSION_GOJO_TECH, EXPANSION_RYU_TECH, EXPANSION_SUKUNA_TECH,
            SLOP_CSM_TECH, JJSNR_KING_TECH, JJA_KENJAKU_TECH);
    /**
     * Maps the four legacy anomaly technique numbers to their fixed CT ids; registerJjcLibrary
     * uses the fixed id only when "anomalies" is also loaded.
     */
    private static final Map<Integer, Integer> LEGACY_ANOMALIES_CT_IDS = Map.of(
            ANOM_VENGEFUL_LIMITLESS_TECH, ANOM_VENGEFUL_LIMITLESS_CT_ID,
            ANOM_PARTIAL_POSSESSION_TECH, ANOM_PARTIAL_POSSESSION_CT_ID,
            ANOM_PSYCHO_SPIRIT_TECH, ANOM_PSYCHO_SPIRIT_CT_ID,
            ANOM_AURA_OUTPUT_TECH, ANOM_AURA_OUTPUT_CT_ID);
    /**
     * Membership set for isCompatCategory; it must list every CATEGORY_* constant.
     */
    private static final Set<String> CATEGORIES = Set.of(CATEGORY_HOPE, CATEGORY_FAITH,
            CATEGORY_REAPER, CATEGORY_ANOMALIES, CATEGORY_JJC_LIBRARY, CATEGORY_EXPANSION,
            CATEGORY_SLOP, CATEGORY_JJSNR, CATEGORY_JUJUTSU_ADDON, CATEGORY_JJC_CTS);

    /**
     * Skill ids claimed by an installed section during the last register; a subset of
     * KNOWN_SKILL_IDS.
     */
    private static final Set<Integer> MANAGED_SKILL_IDS = new HashSet<>();
    /**
     * Every skill id any section mentioned, installed or not, so known-but-unmanaged ids mark
     * abilities of absent add-ons.
     */
    private static final Set<Integer> KNOWN_SKILL_IDS = new HashSet<>();
    /**
     * Filled with the legacy anomaly technique numbers at each register, then with every JJC
     * Library technique that was accepted.
     */
    private static final Set<Integer> JJC_LIBRARY_TECHNIQUES = new HashSet<>();
    private static final Set<Integer> JJC_CTS_TECHNIQUES = new HashSet<>();
    /**
     * Technique numbers for which ct actually put a CTData into the registry.
     */
    private static final Set<Integer> ACTIVE_TECHNIQUES = new HashSet<>();
    /**
     * Category that last claimed each skill id; only claim writes it, together with
     * MANAGED_SKILL_IDS.
     */
    private static final Map<Integer, String> SKILL_OWNER = new HashMap<>();
    /**
     * Mod-loaded test kept from the last register so isCategoryLoaded answers with the same
     * source; before any register it is ModCompat::isLoaded.
     */
    private static Predicate<String> loadedCheck = ModCompat::isLoaded;
    /**
     * Whether the current section's mod is installed; ct, add, patch and restrict do nothing to
     * the registry while this is false.
     */
    private static boolean active;
    /**
     * Category recorded on CTs and claims made while a section is running; null outside register.
     */
    private static String currentCategory;

    private ExternalModRegistry() {}

    /**
     * Production entry point wiring the real mod checks and scanners into the four-argument
     * register.
     */
    public static void init() {
        register(ModCompat::isLoaded, JjcLibraryCompat::scan, JjcLibaryCompat::techniques, JJSKCompat::detect);
    }

    /**
     * Variant that supplies no JJC CTs techniques, so that section registers nothing.
     */
    static synchronized void register(Predicate<String> loaded,
            Supplier<List<JjcLibraryCompat.Technique>> jjcLibrary,
            Supplier<Boolean> jjskPresent) {
        register(loaded, jjcLibrary, List::of, jjskPresent);
    }

    /**
     * Synchronized on the class, so two register calls never interleave their clear-and-rebuild
     * steps. Each call first empties every derived set, so results reflect only this call. CTs
     * placed in the registry by an earlier call stay there and are found again by byTech.
     */
    static synchronized void register(Predicate<String> loaded,
            Supplier<List<JjcLibraryCompat.Technique>> jjcLibrary,
            Supplier<List<JjcLibaryCompat.Technique>> jjcCts,
            Supplier<Boolean> jjskPresent) {
        loadedCheck = loaded;
        MANAGED_SKILL_IDS.clear();
        KNOWN_SKILL_IDS.clear();
        SKILL_OWNER.clear();
        JJC_LIBRARY_TECHNIQUES.clear();
        JJC_CTS_TECHNIQUES.clear();
        // The legacy anomaly numbers count as JJC Library techniques even when that mod reports
        // nothing.
        JJC_LIBRARY_TECHNIQUES.addAll(LEGACY_ANOMALIES_CT_IDS.keySet());
        ACTIVE_TECHNIQUES.clear();

        // Registry size before any section runs; the log below reports the growth. A CT id put
        // again by a repeated register replaces its entry and does not count as new.
        int before = CTRegistry.getDefaultMap().size();

        // Section order decides ownership: a skill id patched by several installed sections ends
        // up with the last one. For example, technique 2 select 9 is patched by Faith, Hope,
        // Reaper and Slop, and with all four installed Slop's "Teleport" wins.
        section(CATEGORY_JUJUTSU_ADDON, loaded.test("jja"));
        // Treats a null result from the JJSK supplier as absent.
        registerJujutsuAddon(Boolean.TRUE.equals(jjskPresent.get()));

        section(CATEGORY_FAITH,  loaded.test("jujutsufaith"));
        registerFaith();

        section(CATEGORY_HOPE,   loaded.test("jujutsuhope"));
        registerHope();

        section(CATEGORY_REAPER, loaded.test("jujutsureaper"));
        registerReaper();

        section(CATEGORY_EXPANSION, loaded.test("tojimod"));
        registerExpansion();

        section(CATEGORY_SLOP, loaded.test("jujutsuslop"));
        registerSlop();

        section(CATEGORY_JJSNR, loaded.test("savev"));
        registerJjsnr();
        // The two JJC sections call section themselves for each accepted technique, so the JJSNR
        // state left behind does not gate them.
        registerJjcLibrary(loaded, jjcLibrary);
        registerJjcCts(loaded, jjcCts);

        // Resets the section state so later stray ct/add/patch calls outside register stay inert.
        active = false;
        currentCategory = null;

        // Logs only when at least one installed section claimed an ability.
        if (!MANAGED_SKILL_IDS.isEmpty()) {
            LOGGER.info("[LanraVan] Addon compat loaded: {} new CTs, {} managed abilities.",
                    CTRegistry.getDefaultMap().size() - before, MANAGED_SKILL_IDS.size());
        }
    }

    /**
     * Must run before each section's register method, because ct, add and patch read these two
     * fields at call time.
     */
    private static void section(String category, boolean installed) {
        currentCategory = category;
        active = installed;
    }

    /**
     * True when some section named this ability but no installed section claimed it, i.e. it
     * belongs to an add-on that is not loaded. An id never mentioned gives false.
     */
    public static boolean isOrphanedAbility(int techniqueNumber, int selectIndex) {
        int id = skillId(techniqueNumber, selectIndex);
        return KNOWN_SKILL_IDS.contains(id) && !MANAGED_SKILL_IDS.contains(id);
    }

    /**
     * Static numbers count even when their mod is absent; JJC numbers count only once a register
     * call has accepted them.
     */
    public static boolean isNativeTechniqueNumber(int techniqueNumber) {
        return STATIC_TECHNIQUES.contains(techniqueNumber)
                || JJC_LIBRARY_TECHNIQUES.contains(techniqueNumber)
                || JJC_CTS_TECHNIQUES.contains(techniqueNumber);
    }

    public static boolean isJjcCtsTechnique(int techniqueNumber) { return JJC_CTS_TECHNIQUES.contains(techniqueNumber); }

    /**
     * Only techniques whose CT was created in the last register, unlike isNativeTechniqueNumber.
     */
    public static boolean isActiveAddonTechniqueNumber(int techniqueNumber) {
        return ACTIVE_TECHNIQUES.contains(techniqueNumber);
    }

    public static boolean isManagedAbility(int techniqueNumber, int selectIndex) {
        return MANAGED_SKILL_IDS.contains(skillId(techniqueNumber, selectIndex));
    }

    /**
     * Returns null for ids no installed section claimed.
     */
    public static String getManagingCategory(int techniqueNumber, int selectIndex) {
        int id = skillId(techniqueNumber, selectIndex);
        return MANAGED_SKILL_IDS.contains(id) ? SKILL_OWNER.get(id) : null;
    }

    /**
     * Read-only view backed by the live set, so it changes when register runs again.
     */
    public static Set<Integer> getKnownSkillIds() { return Collections.unmodifiableSet(KNOWN_SKILL_IDS); }

    public static boolean isJjcLibraryTechnique(int techniqueNumber) {
        return JJC_LIBRARY_TECHNIQUES.contains(techniqueNumber);
    }

    /**
     * Answers from loadedCheck rather than from the last register's results. A null category or
     * any unknown category counts as loaded, so non-add-on CTs are never hidden.
     */
    public static boolean isCategoryLoaded(String category) {
        if (category == null) return true;
        return switch (category) {
            case CATEGORY_HOPE -> loadedCheck.test("jujutsuhope");
            case CATEGORY_FAITH -> loadedCheck.test("jujutsufaith");
            case CATEGORY_REAPER -> loadedCheck.test("jujutsureaper");
            // Anomalies content is only created through the JJC Library scan, so both mods must be
            // present.
            case CATEGORY_ANOMALIES -> loadedCheck.test("anomalies") && loadedCheck.test("jjclibrary");
            case CATEGORY_JJC_LIBRARY -> loadedCheck.test("jjclibrary");
            case CATEGORY_EXPANSION -> loadedCheck.test("tojimod");
            case CATEGORY_SLOP -> loadedCheck.test("jujutsuslop");
            case CATEGORY_JJSNR -> loadedCheck.test("savev");
            case CATEGORY_JUJUTSU_ADDON -> loadedCheck.test("jja");
            case CATEGORY_JJC_CTS -> loadedCheck.test("jjclibary");
            default -> true;
        };
    }

    public static boolean isCompatCategory(String category) {
        return category != null && CATEGORIES.contains(category);
    }

    /**
     * Returns a short display name for each add-on category, and null for null or unknown
     * categories.
     */
    public static String categoryLabel(String category) {
        if (category == null) return null;
        return switch (category) {
            case CATEGORY_HOPE -> "Hope";
            case CATEGORY_FAITH -> "Faith";
            case CATEGORY_REAPER -> "Reaper";
            case CATEGORY_ANOMALIES -> "Anomalies";
            case CATEGORY_JJC_LIBRARY -> "JJC Library";
            case CATEGORY_EXPANSION -> "Expansion";
            case CATEGORY_SLOP -> "Slop";
            case CATEGORY_JJSNR -> "JJSNR";
            case CATEGORY_JUJUTSU_ADDON -> "JujutsuAddon";
            case CATEGORY_JJC_CTS -> "JJC CTs";
            default -> null;
        };
    }

    /**
     * True only for a JujutsuAddon CT whose technique number JJSK also uses, while JJSK is
     * detected. detect runs last, so it is called only after the cheaper checks pass, and it is
     * queried live each time instead of reusing the value passed to register.
     */
    public static boolean conflictsWithJjsk(CTData ct) {
        return ct != null
                && CATEGORY_JUJUTSU_ADDON.equals(ct.getCategory())
                && JJSKRegistry.isNativeTechniqueNumber(ct.getTechniqueNumber())
                && JJSKCompat.detect();
    }

    /**
     * Faith only rewrites abilities of existing techniques; each patch needs a CT with that
     * technique number already in the registry, otherwise the ability is dropped with a warning.
     */
    private static void registerFaith() {
        patch(1, 14, "Waffle Dismantle", 500.0, false, true, SorcererRank.SPECIAL_GRADE, "");
        patch(2, 9, "Teleport Red", 400.0, false, false, null, "");
        patch(2, 10, "Blue V2", 350.0, false, false, null, "");
        patch(2, 11, "Gravity Well", 750.0, false, false, SorcererRank.SPECIAL_GRADE, "");
        patch(5, 16, "Rika Beam", 400.0, false, false, null, "");
        patch(13, 11, "Binding Vow: Overtime", 0.0, false, false, null, "");
        patch(13, 12, "Ratio: Blitz Strike", 500.0, false, false, null, "");
        patch(13, 13, "Overtime: Deadline Rush", 800.0, false, false, null, "");
        patch(19, 8, "24 FPS Vision", 0.0, true, false, null, "");
        patch(19, 11, "Time Dilation Fist", 500.0, false, false, null, "");
        patch(19, 12, "We'll Crush You With Speed", 550.0, false, false, null, "");
        patch(19, 13, "24FPS Beatdown: Juggle Combo", 450.0, false, false, null, "");
        patch(19, 14, "24FPS Speed Output", 0.0, true, false, null, "");
        patch(28, 16, "Divine Smite", 400.0, false, false, null, "");
        patch(28, 17, "Holy Chain Bind", 300.0, false, true, null, "");
        patch(28, 18, "Heaven's Rain", 450.0, false, false, null, "");
        patch(28, 19, "Killing Intent Beam", 300.0, false, false, null, "");
        patch(28, 22, "Sub-Light Speed Kick", 100.0, false, true, null, "");
        patch(28, 23, "Light Waves", 350.0, false, false, null, "");
        patch(38, 15, "Ice Speed Dash", 220.0, false, false, null, "");
        patch(38, 16, "Ice Jump Slam", 250.0, false, false, null, "");
        patch(38, 17, "Ice Breaker Combo", 200.0, false, false, null, "");
        patch(38, 19, "Great Sky Pull", 320.0, false, false, null, "");
        patch(41, 11, "Gravity Vortex", 250.0, false, false, null, "");
        // Passing ADV_RCT_1 gates the ability behind that advancement; an empty string means no
        // advancement is required.
        patch(41, 12, "Gravity Hammer", 300.0, false, false, null, ADV_RCT_1);
        patch(41, 13, "Gravity Crush Fist", 350.0, false, true, null, ADV_RCT_1);
        patch(41, 15, "Gravity Spears", 500.0, false, false, null, "");
    }

    /**
     * Each new CT must be created by ct before its abilities are added, because add finds the
     * target CT by technique number.
     */
    private static void registerHope() {
        ct(HOPE_AGITO_CT_ID, HOPE_AGITO_TECH, "Agito", SorcererRank.GRADE_1, 200.0);
        add(HOPE_AGITO_TECH, 5, "Overhead Attack",   50.0, false, true,  null, "");
        add(HOPE_AGITO_TECH, 6, "Electric Charge", 200.0, false, false, null, "");
        add(HOPE_AGITO_TECH, 7, "Electric Discharge", 200.0, false, false, null, "jujutsuhope:electricchargeadvancement");
        add(HOPE_AGITO_TECH, 8, "Serpent Poison", 250.0, false, false, null, "jujutsuhope:serpentpoison");
        add(HOPE_AGITO_TECH, 9, "Rct Cut Out", 400.0, false, false, null, "jujutsuhope:rctcutout");

        ct(HOPE_HAIBARA_CT_ID, HOPE_HAIBARA_TECH, "Haibara", SorcererRank.GRADE_1, 200.0);
        add(HOPE_HAIBARA_TECH, 5,  "Kanketsusen", 100.0, false, true, null, "");
        add(HOPE_HAIBARA_TECH, 6,  "Speed Attack", 100.0, false, true, null, "");
        add(HOPE_HAIBARA_TECH, 7,  "Jump Attack", 100.0, false, true, null, "");
        add(HOPE_HAIBARA_TECH, 8,  "Point Break Rush", 200.0, false, true, null, "");
        add(HOPE_HAIBARA_TECH, 9,  "Vapor", 50.0, true, false, null, "");
        add(HOPE_HAIBARA_TECH, 10, "Gear 2", 200.0, true, false, null, "");
        add(HOPE_HAIBARA_TECH, 11, "Cancel Effect", 0.0, false, true, null, "");
        add(HOPE_HAIBARA_TECH, 20, "Pressured Steam of the Sauna", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        ct(HOPE_YUKA_CT_ID, HOPE_YUKA_TECH, "Yuka", SorcererRank.GRADE_1, 200.0);
        add(HOPE_YUKA_TECH, 20, "Tenthfold Myth Of The Shadow", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        patch(2, 9, "Divided Blue", 300.0, false, false, null, "jujutsuhope:divided_blues");
        patch(2, 10, "Blue Teleportation", 150.0, false, false, null, "");
        patch(12, 7, "This is so sweet!", 100.0, false, false, null, "");
        // Must follow the patch of the same ability, because patch clears restrictions; an
        // installed Reaper section later patches 12/7 again and so drops this restriction.
        restrict(12, 7, AbilityRestriction.REQUIRES_ZONE);
        patch(13, 9, "Overtime", 150.0, false, false, null, "jujutsuhope:bidingvow_1");
        patch(14, 7, "Flower Garden", 200.0, false, false, null, "");
        patch(14, 8, "Protective Flower", 200.0, false, false, SorcererRank.GRADE_1, "");
        patch(19, 8, "Speed Attack", 50.0, false, true, null, "");
        patch(31, 8, "New Shadow Style: Maculation", 200.0, false, true, null, "");
        patch(41, 6, "Antigravity System: Gravity Zone", 200.0, false, false, SorcererRank.GRADE_3, "");
        patch(41, 7, "Antigravity System: Gravity Coat", 100.0, false, false, SorcererRank.GRADE_1, "");
    }

    /**
     * Runs after Hope, so an installed Reaper overrides Hope's changes to the same skill ids.
     */
    private static void registerReaper() {
        patch(2, 9, "Blue Warp", 100.0, false, false, null, "");
        patch(2, 10, "Mini Blues", 350.0, false, false, null, "jujutsureaper:mini_blues");
        patch(12, 7, "Let's Use Every Last Drop", 2000.0, false, false, SorcererRank.SPECIAL_GRADE, "");
        patch(44, 16, "Nuclear Bomb", 4000.0, false, false, SorcererRank.SPECIAL_GRADE, "");
    }

    /**
     * Ends by patching technique 1 select 9, so this section also changes an existing technique as
     * well as adding six new ones.
     */
    private static void registerExpansion() {
        ct(EXPANSION_TOJI_CT_ID, EXPANSION_TOJI_TECH, "Toji Fushiguro", SorcererRank.GRADE_1, 200.0);
        add(EXPANSION_TOJI_TECH, 5, "Blitz", 0.0, false, true, null, "jujutsucraft:completely_physically_gifted");
        add(EXPANSION_TOJI_TECH, 6, "Feral Response", 0.0, false, true, null, "jujutsucraft:completely_physically_gifted");
        add(EXPANSION_TOJI_TECH, 7, "Ground Reprisal", 0.0, false, true, null, "jujutsucraft:completely_physically_gifted");
        add(EXPANSION_TOJI_TECH, 8, "Berserk Punishment", 0.0, false, true, SorcererRank.GRADE_1, "jujutsucraft:completely_physically_gifted");

        ct(EXPANSION_URAUME_CT_ID, EXPANSION_URAUME_TECH, "Uraume", SorcererRank.GRADE_1, 200.0);
        add(EXPANSION_URAUME_TECH, 5, "Ice Javelin", 250.0, false, false, null, "");
        add(EXPANSION_URAUME_TECH, 6, "Ice Pillars", 300.0, false, false, null, "");
        add(EXPANSION_URAUME_TECH, 7, "Iceberg", 350.0, false, false, null, "");
        add(EXPANSION_URAUME_TECH, 8, "Maximum: Icebound Heaven", 1000.0, false, false, SorcererRank.GRADE_1, "");
        add(EXPANSION_URAUME_TECH, 20, "Domain Expansion", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        ct(EXPANSION_URO_CT_ID, EXPANSION_URO_TECH, "Uro Takako", SorcererRank.GRADE_1, 200.0);
        add(EXPANSION_URO_TECH, 3, "Sky Refraction", 450.0, false, false, SorcererRank.SEMI_GRADE_1, "");
        add(EXPANSION_URO_TECH, 5, "Sky-Coated Fist", 250.0, false, false, null, "");
        add(EXPANSION_URO_TECH, 6, "Spatial Distortion", 300.0, false, false, null, "");
        add(EXPANSION_URO_TECH, 7, "Ground Repulse", 350.0, false, false, SorcererRank.SEMI_GRADE_2, "");
        add(EXPANSION_URO_TECH, 8, "Maximum: Sky Shatter", 1000.0, false, false, SorcererRank.GRADE_1, "");
        add(EXPANSION_URO_TECH, 20, "Domain Expansion", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        ct(EXPANSION_GOJO_CT_ID, EXPANSION_GOJO_TECH, "Gojo Satoru", SorcererRank.SPECIAL_GRADE, 200.0);
        add(EXPANSION_GOJO_TECH, 3, "Kick", 50.0, false, true, null, "");
        add(EXPANSION_GOJO_TECH, 4, "Infinity", 0.0, true, false, null, "");
        add(EXPANSION_GOJO_TECH, 5, "Reversal Red", 400.0, false, false, null, "");
        add(EXPANSION_GOJO_TECH, 6, "Lapse Blue", 250.0, false, false, null, "");
        add(EXPANSION_GOJO_TECH, 7, "Hollow Purple", 700.0, false, false, SorcererRank.GRADE_1, ADV_RCT_1);
        add(EXPANSION_GOJO_TECH, 10, "MAXIMUM OUTPUT: BLUE", 400.0, false, false, null, "");
        add(EXPANSION_GOJO_TECH, 11, "MAXIMUM OUTPUT: RED", 500.0, false, false, SorcererRank.GRADE_1, ADV_RCT_1);
        add(EXPANSION_GOJO_TECH, 12, "200% HOLLOW PURPLE", 1000.0, false, false, SorcererRank.GRADE_1, ADV_RCT_1);
        add(EXPANSION_GOJO_TECH, 13, "HOLLOW NUKE", 1200.0, false, false, SorcererRank.SPECIAL_GRADE, ADV_RCT_1);
        add(EXPANSION_GOJO_TECH, 15, "Maximum technique: Singularity Lapse Blue", 1500.0, false, false, null, "");
        add(EXPANSION_GOJO_TECH, 20, "Domain Expansion: Unlimited Void", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        ct(EXPANSION_RYU_CT_ID, EXPANSION_RYU_TECH, "Ryu Ishigori", SorcererRank.GRADE_1, 200.0);
        add(EXPANSION_RYU_TECH, 4, "Granite Blast", 200.0, false, false, null, "");
        add(EXPANSION_RYU_TECH, 5, "Granite Blast #2", 350.0, false, false, null, "");
        add(EXPANSION_RYU_TECH, 6, "Granite Blast #3", 350.0, false, false, null, "");
        add(EXPANSION_RYU_TECH, 7, "Maximum Output: Granite Blast", 800.0, false, false, null, "");
        add(EXPANSION_RYU_TECH, 20, "Domain Expansion", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        ct(EXPANSION_SUKUNA_CT_ID, EXPANSION_SUKUNA_TECH, "Sukuna", SorcererRank.SPECIAL_GRADE, 200.0);
        add(EXPANSION_SUKUNA_TECH, 3, "Dismantle", 100.0, false, false, null, "");
        add(EXPANSION_SUKUNA_TECH, 4, "Cleave", 300.0, false, false, null, "");
        add(EXPANSION_SUKUNA_TECH, 5, "Web Dismantle", 700.0, false, false, null, "");
        add(EXPANSION_SUKUNA_TECH, 6, "Sukuna Combo", 500.0, false, true, null, "");
        add(EXPANSION_SUKUNA_TECH, 7, "World Cutting Slash", 2000.0, false, false, null, "");
        add(EXPANSION_SUKUNA_TECH, 8, "Divine Flame Arrow", 800.0, false, false, null, "");
        add(EXPANSION_SUKUNA_TECH, 20, "Malevolent Shrine", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);

        patch(1, 9, "World Cutting Slash", 1250.0, false, false, SorcererRank.SPECIAL_GRADE, "jujutsucraft:skill_dismantle_cut_the_world");
    }

    /**
     * Mixes patches to existing techniques with one new CT; the patches come first, and each add
     * requires the ct call that precedes it.
     */
    private static void registerSlop() {
        patch(2, 9, "Teleport", 100.0, false, false, null, "");
        patch(5, 11, "Rika: Partial", 150.0, false, false, null, "");
        patch(5, 12, "Rika: Smash", 200.0, false, true, null, "");
        patch(5, 13, "Rika: Embrace", 200.0, false, true, null, "");
        ct(SLOP_CSM_CT_ID, SLOP_CSM_TECH, "Cursed Spirit Manipulation", SorcererRank.SPECIAL_GRADE, 200.0);
        add(SLOP_CSM_TECH, 3, "Cancel Cursed Technique", 0.0, true, true, null, "");
        add(SLOP_CSM_TECH, 5, "Maximum: Uzumaki", 700.0, true, false, null, "");
        add(SLOP_CSM_TECH, 20, "Womb Profusion", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);
    }

    /**
     * Adds the King CT and its abilities, then patches one ability of technique 40.
     */
    private static void registerJjsnr() {
        ct(JJSNR_KING_CT_ID, JJSNR_KING_TECH, "King", SorcererRank.GRADE_1, 200.0);
        add(JJSNR_KING_TECH, 5, "Wind Scythe", 50.0, false, false, null, "");
        add(JJSNR_KING_TECH, 6, "Dismantle", 100.0, false, false, null, "");
        add(JJSNR_KING_TECH, 7, "Plus Ultra", 600.0, false, false, null, "");
        add(JJSNR_KING_TECH, 12, "True Love Beam", 1000.0, false, false, null, "");
        patch(40, 12, "Cancel Stance", 0.0, false, false, null, "");
    }

    /**
     * Runs first among the sections, so any later installed section that patches the same skill
     * id, such as 12/7, overrides it. When JJSK is present, the Kenjaku CT and its abilities are
     * never created or recorded as known, leaving that technique number to JJSK. The warning is
     * printed only when JujutsuAddon itself is installed.
     */
    private static void registerJujutsuAddon(boolean jjskPresent) {
        patch(2, 16, "Teleport", 0.0, true, false, null, "");
        patch(3, 10, "\"Return\"", 150.0, false, false, null, "");
        patch(6, 16, "Shadow", 0.0, true, false, null, "");
        patch(7, 18, "Nyoi Staff Recall", 0.0, true, true, null, "");
        patch(9, 18, "Garuda Recall", 0.0, true, false, null, "");
        patch(12, 7, "Granite Blast", 100.0, false, false, null, "");
        patch(14, 16, "Flower", 200.0, false, false, null, "");
        patch(15, 17, "Idle Transfiguration: Recovery", 0.0, true, false, null, "");
        patch(18, 14, "Cursed Spirit Attraction", 0.0, true, false, null, "");
        patch(21, 7, "Suppress Sukuna", 0.0, true, true, null, "");
        patch(30, 19, "Dodge", 0.0, true, false, null, "");
        patch(33, 5, "Doll Creation", 200.0, true, false, null, "");
        patch(33, 7, "Doll Summon", 0.0, true, true, null, "");
        patch(33, 16, "Cancel Cursed Technique", 0.0, true, true, null, "");
        patch(34, 10, "Nail Refill", 0.0, true, true, null, "");
        patch(43, 10, "Cancel Cursed Technique", 0.0, true, true, null, "");
        if (jjskPresent) {
            if (active) {
                LOGGER.warn("[LanraVan] JujutsuAddon and JJSK both use technique {}; JujutsuAddon's Kenjaku stays unmanaged so JJSK keeps that technique number.", JJA_KENJAKU_TECH);
            }
            return;
        }
        ct(JJA_KENJAKU_CT_ID, JJA_KENJAKU_TECH, "Kenjaku", SorcererRank.SPECIAL_GRADE, 200.0);
        add(JJA_KENJAKU_TECH, 5, "Body Takeover", 0.0, true, false, null, "");
        add(JJA_KENJAKU_TECH, 20, "Womb Profusion", 1250.0, false, false, null, ADV_DOMAIN_MASTERY);
    }

    /**
     * Each scanned technique becomes its own section, so active is forced true for it regardless
     * of the preceding JJSNR state. Technique numbers that are zero or negative are ignored.
     */
    private static void registerJjcLibrary(Predicate<String> loaded,
            Supplier<List<JjcLibraryCompat.Technique>> jjcLibrary) {
        if (!loaded.test("jjclibrary")) return;
        List<JjcLibraryCompat.Technique> techniques = jjcLibrary.get();
        // A scanner returning null is treated like an empty list.
        if (techniques == null) return;
        boolean anomaliesInstalled = loaded.test("anomalies");
        for (JjcLibraryCompat.Technique technique : techniques) {
            int techniqueNumber = technique.techniqueNumber();
            if (techniqueNumber <= 0) continue;
            // A legacy number with "anomalies" loaded is filed under Anomalies with its fixed CT
            // id. Without it, 2300 for example becomes a JJC Library CT with id 102300.
            Integer legacyCtId = LEGACY_ANOMALIES_CT_IDS.get(techniqueNumber);
            boolean legacy = legacyCtId != null && anomaliesInstalled;
            String category = legacy ? CATEGORY_ANOMALIES : CATEGORY_JJC_LIBRARY;
            int ctId = legacy ? legacyCtId : JJC_LIBRARY_CT_ID_BASE + techniqueNumber;
            // byTech returns the first CT in the registry with this number; if it belongs to
            // another category, such as a built-in technique or an earlier add-on, the scan entry
            // is skipped so it cannot take over that number.
            CTData owner = byTech(techniqueNumber);
            if (owner != null && !category.equals(owner.getCategory())) {
                LOGGER.warn("[LanraVan] JJC Library technique {} ('{}') uses the technique number of '{}'; skipped.",
                        techniqueNumber, technique.name(), owner.getName());
                continue;
            }
            JJC_LIBRARY_TECHNIQUES.add(techniqueNumber);
            section(category, true);
            ct(ctId, techniqueNumber, technique.name(), SorcererRank.GRADE_1, 200.0);
            for (JjcLibraryCompat.Skill skill : technique.skills()) {
                int slot = skill.slot();
                // Only slots 3 to 20 are kept; slot 20 is required to have domain mastery.
                if (slot < 3 || slot > 20) continue;
                String requirement = slot == 20 ? ADV_DOMAIN_MASTERY : "";
                add(techniqueNumber, slot, skill.name(), skill.cost(), skill.passive(), skill.physical(), null, requirement);
            }
        }
    }

    /**
     * Same flow as registerJjcLibrary with its own category and CT id base, and no legacy mapping.
     */
    private static void registerJjcCts(Predicate<String> loaded,
            Supplier<List<JjcLibaryCompat.Technique>> jjcCts) {
        if (!loaded.test("jjclibary")) return;
        List<JjcLibaryCompat.Technique> techniques = jjcCts.get();
        if (techniques == null) return;
        for (JjcLibaryCompat.Technique technique : techniques) {
            int techniqueNumber = technique.id();
            if (techniqueNumber <= 0) continue;
            CTData owner = byTech(techniqueNumber);
            if (owner != null && !CATEGORY_JJC_CTS.equals(owner.getCategory())) {
                LOGGER.warn("[LanraVan] JJC CTs technique {} ('{}') uses the technique number of '{}'; skipped.",
                        techniqueNumber, technique.name(), owner.getName());
                continue;
            }
            JJC_CTS_TECHNIQUES.add(techniqueNumber);
            section(CATEGORY_JJC_CTS, true);
            ct(JJC_CTS_CT_ID_BASE + techniqueNumber, techniqueNumber, technique.name(), SorcererRank.GRADE_1, 200.0);
            for (JjcLibaryCompat.Skill skill : technique.skills()) {
                int slot = skill.slot();
                // Slots above 99 are rejected, because skillId would then reach the next
                // technique's id range, e.g. technique 5 slot 100 would equal technique 6 slot 0.
                // Slot 21 is also skipped.
                if (slot < 3 || slot == 21 || slot > 99) continue;
                // An advancement given by the scan takes priority; otherwise slot 20 requires
                // domain mastery and other slots require nothing.
                String requirement = !skill.advancement().isEmpty() ? skill.advancement()
                        : (slot == 20 ? ADV_DOMAIN_MASTERY : "");
                // Abilities from this source are always registered as not passive.
                add(techniqueNumber, slot, skill.name(), skill.cost(), false, skill.physical(), null, requirement);
            }
        }
    }

    /**
     * Creates or replaces the CT under ctId and marks its technique number active; does nothing
     * when the current section is not installed. ceMaxFormer is handed to
     * setDefaultCeMaxFromFormer unchanged.
     */
    private static void ct(int ctId, int techniqueNumber, String name, SorcererRank rank, double ceMaxFormer) {
        if (!active) return;
        CTData ct = new CTData(ctId, name, currentCategory);
        ct.setRank(rank);
        ct.setTechniqueNumber(techniqueNumber);
        ct.setDefaultCeMaxFromFormer(ceMaxFormer);
        CTRegistry.getDefaultMap().put(ctId, ct);
        ACTIVE_TECHNIQUES.add(techniqueNumber);
    }

    /**
     * Packs technique and select index into one id, e.g. technique 41, select 12 gives 4112; this
     * is unique only while selectIndex stays within 0 to 99.
     */
    static int skillId(int techniqueNumber, int selectIndex) { return techniqueNumber * 100 + selectIndex; }

    /**
     * Half the cost truncated, with a floor of 20: cost 500 gives 250, cost 30 gives 15 and is
     * raised to 20, cost 0 gives 20.
     */
    private static int cooldown(double cost) { return Math.max((int) (cost / 2.0), 20); }

    /**
     * Linear scan of the whole registry; if several CTs share a technique number, whichever the
     * map iterates first is returned.
     */
    private static CTData byTech(int techniqueNumber) {
        for (CTData ct : CTRegistry.getDefaultMap().values()) {
            if (ct.getTechniqueNumber() == techniqueNumber) return ct;
        }
        return null;
    }

    /**
     * Null-tolerant so callers can pass byTech's result directly; matches on the ability's select
     * index for the given technique number.
     */
    private static AbilityData find(CTData ct, int techniqueNumber, int selectIndex) {
        if (ct == null) return null;
        for (AbilityData ability : ct.getAbilities()) {
            if (ability.getSelectIndex(techniqueNumber) == selectIndex) return ability;
        }
        return null;
    }

    /**
     * The ability id is the packed skill id and the cooldown comes from cost; the three 1.0 values
     * and the true flag are fixed for every ability created here.
     */
    private static AbilityData create(int techniqueNumber, int selectIndex, String name, double cost,
            boolean passive, boolean physical, SorcererRank requiredRank, String requiredAdvancement) {
        return new AbilityData(skillId(techniqueNumber, selectIndex), name, cost,
                cooldown(cost), 1.0, 1.0, 1.0, true, passive, physical, requiredRank, requiredAdvancement);
    }

    /**
     * Last writer wins: ownership moves to the current category, with an info log when a different
     * installed section had already claimed the same id.
     */
    private static void claim(int techniqueNumber, int selectIndex, String name) {
        int id = skillId(techniqueNumber, selectIndex);
        String previous = SKILL_OWNER.get(id);
        if (previous != null && !previous.equals(currentCategory) && MANAGED_SKILL_IDS.contains(id)) {
            LOGGER.info("[LanraVan] Skill {} is claimed by {} and {}; using {} ('{}').",
                    id, previous, currentCategory, currentCategory, name);
        }
        MANAGED_SKILL_IDS.add(id);
        SKILL_OWNER.put(id, currentCategory);
    }

    /**
     * Replaces any ability at this select index with a freshly built one, so nothing from the
     * previous object is kept. The id is recorded as known even when the section is not installed,
     * which is what makes it detectable as orphaned later.
     */
    private static void add(int techniqueNumber, int selectIndex, String name, double cost,
            boolean passive, boolean physical, SorcererRank requiredRank, String requiredAdvancement) {
        KNOWN_SKILL_IDS.add(skillId(techniqueNumber, selectIndex));
        CTData ct = active ? byTech(techniqueNumber) : null;
        if (ct == null) {
            warnMissingTechnique(techniqueNumber, selectIndex, name);
            return;
        }
        AbilityData existing = find(ct, techniqueNumber, selectIndex);
        // Removing before claim and addAbility keeps a single ability per select index within the
        // CT.
        if (existing != null) ct.getAbilities().remove(existing);
        claim(techniqueNumber, selectIndex, name);
        ct.addAbility(create(techniqueNumber, selectIndex, name, cost, passive, physical, requiredRank, requiredAdvancement));
    }

    /**
     * Silent for uninstalled sections, so missing add-ons produce no warnings; only an installed
     * section whose target CT is absent logs.
     */
    private static void warnMissingTechnique(int techniqueNumber, int selectIndex, String name) {
        if (active) LOGGER.warn("[LanraVan] Addon compat: no CT for technique {}, dropping '{}' (select {})", techniqueNumber, name, selectIndex);
    }

    /**
     * Rewrites an existing ability in place, keeping the same object, or creates one if the CT
     * lacks that select index; like add, it records the id as known even when inactive.
     */
    private static void patch(int techniqueNumber, int selectIndex, String name, double cost,
            boolean passive, boolean physical, SorcererRank requiredRank, String requiredAdvancement) {
        KNOWN_SKILL_IDS.add(skillId(techniqueNumber, selectIndex));
        CTData ct = active ? byTech(techniqueNumber) : null;
        if (ct == null) {
            warnMissingTechnique(techniqueNumber, selectIndex, name);
            return;
        }
        claim(techniqueNumber, selectIndex, name);
        AbilityData ability = find(ct, techniqueNumber, selectIndex);
        if (ability == null) {
            ct.addAbility(create(techniqueNumber, selectIndex, name, cost, passive, physical, requiredRank, requiredAdvancement));
            return;
        }
        // Both ids are reset to the packed skill id, so an ability that previously had different
        // ids is renumbered.
        ability.setSkillId(skillId(techniqueNumber, selectIndex));
        ability.setAbilityId(skillId(techniqueNumber, selectIndex));
        ability.setName(name);
        ability.setCost(cost);
        ability.setCooldownTicks(cooldown(cost));
        ability.setEnabled(true);
        ability.setPassive(passive);
        ability.setPhysical(physical);
        ability.setRequiredRank(requiredRank);
        ability.setRequiredAdvancement(requiredAdvancement);
        // Clears every restriction, so any restrict call must come after the last patch of that
        // ability.
        ability.setRestrictions(null);
    }

    /**
     * Inactive sections are skipped; a missing CT or ability is ignored without logging.
     */
    private static void restrict(int techniqueNumber, int selectIndex, AbilityRestriction restriction) {
        if (!active) return;
        AbilityData ability = find(byTech(techniqueNumber), techniqueNumber, selectIndex);
        if (ability != null) ability.addRestriction(restriction);
    }
}
