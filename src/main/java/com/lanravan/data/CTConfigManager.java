/*
 * Keeps the cursed-technique (CT) balance config in static maps keyed by CT id. It fills them from
 * a JSON file in the config directory or from `CTRegistry` defaults, then runs `normalizeAll`, a
 * fixed chain of repair passes, and writes the result back. Every entry point (`load`, `update`,
 * `refreshAddonDefaults`, `replaceConfigFromJson`, `resetToDefaults`) ends by rebuilding the
 * derived lookup maps and bumping `configVersion`, either directly or through `save`. Two ledger
 * sets record which addon CTs and abilities were already merged, so a user's later deletion is not
 * undone; they travel in the file and in the sync payload. CTs whose addon is absent are set aside
 * in a hidden map that lookups ignore but `save` still writes. `CTRegistry.init` must run before
 * loading, and `SlotAllocator.rebuild` after.
 */
package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.compat.JJSKCompat;
import com.lanravan.util.AbilityDisplayName;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages loading, saving, and caching of CT balance configuration.
 * Provides fast lookups for ability data.
 */
public class CTConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Pretty-printing instance shared by the file writer in `save` and the network string in
     * `serializeToJson`.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The live CT table keyed by ctId. Insertion order is kept, so iteration order decides which
     * entry wins ties in `rebuildLookups` and in id normalization. `getAll` and `getConfigMap`
     * hand out this map itself.
     */
    private static final Map<Integer, CTData> ACTIVE_CONFIG = new LinkedHashMap<>();
    /**
     * CTs read from disk or sync that `shouldHideCompatCt` rejects. They skip every normalization
     * pass and lookup, but `save` writes them back so the file keeps them until their addon is
     * present.
     */
    private static final Map<Integer, CTData> HIDDEN_COMPAT_CONFIG = new LinkedHashMap<>();
    /** CT ids of addon CTs already present (and therefore deliberately left alone). */
    private static final Set<Integer> SEEN_ADDON_CTS = new LinkedHashSet<>();
    /** "ctId:skillId" keys of addon abilities already present in persisted data. */
    private static final Set<String> SEEN_ADDON_ABILITIES = new LinkedHashSet<>();
    /**
     * The five maps below are derived only by `rebuildLookups` and are cleared and refilled as a
     * group, so they reflect `ACTIVE_CONFIG` as of the last rebuild.
     */
    private static final Map<Integer, AbilityData> ABILITY_LOOKUP = new LinkedHashMap<>();
    private static final Map<Integer, CTData> ABILITY_TO_CT = new LinkedHashMap<>();
    private static final Map<Integer, AbilityData> SKILL_LOOKUP = new LinkedHashMap<>();
    private static final Map<Integer, CTData> SKILL_TO_CT = new LinkedHashMap<>();
    private static final Map<Integer, CTData> TECHNIQUE_NUM_TO_CT = new LinkedHashMap<>();

    /** Incremented on every config change. */
    private static volatile int configVersion = 0;
    /**
     * Data-set version that `save` writes. A stored value below it sends the config through
     * `migrateJjc51Defaults` once, after which the field is raised to this value.
     */
    private static final int DEFAULT_JJC_DATA_VERSION = 51;
    /** Version of the JJC data set this config was migrated for. */
    private static int jjcDataVersion = DEFAULT_JJC_DATA_VERSION;
    /**
     * Recomputed on every `rebuildLookups`: true when any ability of an enabled CT reports a
     * positive passive drain for either argument of `getEffectivePassiveCeDrain`.
     */
    private static boolean passiveCeDrainEnabled = false;

    public static boolean hasPassiveCeDrain() {
        return passiveCeDrainEnabled;
    }

    /**
     * Loads config from disk or generates defaults.
     */
    public static void init() {
        // Defaults must exist before `load`, because `load` clones them and the normalization
        // passes compare stored CTs against them.
        CTRegistry.init();
        load();
        // Rebuild slot allocation AFTER config is loaded
        SlotAllocator.rebuild();
    }

    /**
     * Re-applies addon-provided CT/ability defaults to the active config.
     * New defaults are merged by id/technique/select-index without overwriting user edits.
     */
    public static void refreshAddonDefaults() {
        CTRegistry.init();
        // Passing false keeps to the narrow repairs plus the addon merge, so user-edited technique
        // numbers and base attacks are not rewritten on a refresh.
        boolean changed = normalizeAll(false);
        // `save` itself rebuilds lookups and bumps the version, so both branches leave the maps
        // fresh and the version incremented exactly once.
        if (changed) {
            save();
        } else {
            rebuildLookups();
            configVersion++;
        }
        SlotAllocator.rebuild();
    }

    /**
     * Returns the live object. Edits made to it reach the lookup maps only after `update`, `save`
     * or a reload rebuilds them.
     */
    public static CTData get(int ctId) {
        return ACTIVE_CONFIG.get(ctId);
    }

    public static java.util.Collection<CTData> getAll() {
        return ACTIVE_CONFIG.values();
    }

    public static Map<Integer, CTData> getConfigMap() {
        return ACTIVE_CONFIG;
    }

    /** Look up ability by its ability id. */
    public static AbilityData getAbilityByAbilityId(int abilityId) {
        return ABILITY_LOOKUP.get(abilityId);
    }

    /** Get CT that owns ability by its ability id. */
    public static CTData getCtByAbilityId(int abilityId) {
        return ABILITY_TO_CT.get(abilityId);
    }

    /** Look up ability by current or legacy skillId. */
    public static AbilityData getAbilityBySkillId(int skillId) {
        return SKILL_LOOKUP.get(skillId);
    }

    /** Get CT that owns ability by current or legacy skillId. */
    public static CTData getCtBySkillId(int skillId) {
        return SKILL_TO_CT.get(skillId);
    }

    /** Resolve an ability by ability id, falling back to current or legacy skillId. */
    public static AbilityData getAbilityByReference(int abilityRef) {
        AbilityData byAbilityId = getAbilityByAbilityId(abilityRef);
        if (byAbilityId != null) {
            return byAbilityId;
        }
        return getAbilityBySkillId(abilityRef);
    }

    /** Resolve CT by ability id, falling back to current or legacy skillId. */
    public static CTData getCtByAbilityReference(int abilityRef) {
        CTData byAbilityId = getCtByAbilityId(abilityRef);
        if (byAbilityId != null) {
            return byAbilityId;
        }
        return getCtBySkillId(abilityRef);
    }

    /** Get CT by technique number. */
    public static CTData getCtByTechniqueNumber(int techniqueNumber) {
        // When two CTs share a technique number, this returns the one inserted first, because
        // `rebuildLookups` uses `putIfAbsent`.
        return TECHNIQUE_NUM_TO_CT.get(techniqueNumber);
    }

    /** Update a CT config entry and rebuild lookups. */
    public static void update(CTData data) {
        // Replaces any entry with the same ctId. Normalization runs afterwards and may renumber
        // the CT just stored, for example on a technique-number collision, so callers should
        // re-read it. Nothing is written to disk here.
        ACTIVE_CONFIG.put(data.getCtId(), data);
        // The narrow mode skips base-attack creation, restriction sync and item backfill, which
        // run only on fresh defaults or `resetToDefaults`.
        boolean changed = normalizeAll(false);
        rebuildLookups();
        SlotAllocator.rebuild();
        configVersion++;
        if (changed) {
            LOGGER.info("[LanraVan] Normalized CT data for '{}'", data.getName());
        }
    }

    // ========== PERSISTENCE ==========

    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("lanravan");
    }

    private static Path getConfigFile() {
        return getConfigDir().resolve("ct_balance.json");
    }

    public static void load() {
        // All four collections are emptied first so a reload never mixes old entries or old ledger
        // keys with the file's contents.
        ACTIVE_CONFIG.clear();
        HIDDEN_COMPAT_CONFIG.clear();
        SEEN_ADDON_CTS.clear();
        SEEN_ADDON_ABILITIES.clear();

        Path configFile = getConfigFile();
        boolean configExists = Files.exists(configFile);
        // A missing file must be written out after defaults are generated, so it starts as needing
        // a save.
        boolean needsSave = !configExists;
        boolean needsMigrationSave = false;
        // Legacy (pre-versioning) configs sit at version 0; fresh installs need no migration.
        jjcDataVersion = configExists ? 0 : DEFAULT_JJC_DATA_VERSION;

        if (configExists) {
            try (Reader reader = new InputStreamReader(new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // A file without the key counts as version 0 and is migrated below.
                jjcDataVersion = root.has("jjcDataVersion") ? root.get("jjcDataVersion").getAsInt() : 0;
                // The ledger is read before any CT so that `mergeExternalCompatDefaults`, run
                // later in `normalizeAll`, respects deletions recorded in the file.
                readSeenAddonEntries(root);

                if (root.has("cursedTechniques")) {
                    JsonArray ctArray = root.getAsJsonArray("cursedTechniques");
                    for (int i = 0; i < ctArray.size(); i++) {
                        CTData loaded = CTData.fromJson(ctArray.get(i).getAsJsonObject());
                        // `putLoadedCt` returns false only for dropped JujutsuAlm entries. Saving
                        // then rewrites the file without them.
                        if (!putLoadedCt(loaded)) {
                            needsMigrationSave = true;
                        }
                    }
                }
                LOGGER.info("Loaded CT balance config with {} entries", ACTIVE_CONFIG.size());
            } catch (Exception e) {
                LOGGER.error("Failed to load CT balance config, using defaults", e);
                // Keep the unreadable file so hand edits can be recovered after defaults are saved.
                try {
                    Files.copy(configFile, configFile.resolveSibling("ct_balance.unreadable.json"),
                            StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException copyError) {
                    LOGGER.warn("Could not back up unreadable CT config", copyError);
                }
                // The registry defaults are snapshotted and each CT is cloned, so later edits to
                // the active config never change the registry's default objects.
                for (CTData def : List.copyOf(CTRegistry.getAllDefaults())) {
                    ACTIVE_CONFIG.put(def.getCtId(), cloneCT(def));
                }
                needsSave = true;
            }
        } else {
            LOGGER.info("No CT balance config found, generating defaults...");
            for (CTData def : List.copyOf(CTRegistry.getAllDefaults())) {
                ACTIVE_CONFIG.put(def.getCtId(), cloneCT(def));
            }
        }

        // Fresh installs start at the current version and skip this step. Legacy files, and
        // unreadable files whose version could not be read, are at 0 and migrate.
        if (jjcDataVersion < DEFAULT_JJC_DATA_VERSION) {
            // Keep the user's pre-migration numbers recoverable before defaults change.
            Path backup = configFile.resolveSibling("ct_balance.pre-jjc51.json");
            // The backup is made only if none exists. A second run therefore keeps the first
            // pre-migration copy instead of overwriting it with already-migrated numbers.
            if (configExists && !Files.exists(backup)) {
                try {
                    Files.copy(configFile, backup);
                } catch (IOException e) {
                    LOGGER.warn("Could not back up CT config before JJC 51 migration", e);
                }
            }
            migrateJjc51Defaults();
            jjcDataVersion = DEFAULT_JJC_DATA_VERSION;
            needsSave = true;
        }

        // Broad default repair happens only when the config was just generated. An existing file
        // gets the narrow path, so deliberate edits to technique numbers and base attacks survive
        // a restart.
        if (normalizeAll(!configExists)) {
            needsSave = true;
        }

        // Either branch ends with lookups rebuilt and the version bumped once, because `save` does
        // both itself.
        if (needsSave || needsMigrationSave) {
            save();
        } else {
            rebuildLookups();
            configVersion++;
        }
    }

    /**
     * Runs the repair passes in a fixed order and ORs their results, so a true return means
     * something persisted should be saved. Technique numbers are settled first because every later
     * pass derives select indexes from them. Clone and source repairs come before restriction and
     * item passes, which read those sources. Ability ids are assigned last, after foreign
     * abilities have moved. The final reorder is not counted, so a reorder alone never triggers a
     * save.
     */
    private static boolean normalizeAll(boolean allowDefaultRepair) {
        boolean changed = false;
        if (allowDefaultRepair) {
            changed |= refreshLegacyJjskDefaults();
            // Repair configs where a native CT sits on the wrong number,
            // but do not change a user's intentionally edited custom CT.
            changed |= restoreNativeTechniqueNumbers();
        } else {
            // Targeted fix for the legacy Maki technique number only. Keep this narrow:
            // broad native restoration here would migrate addon/custom CT numbers again.
            changed |= restoreLegacyMakiTechniqueNumber();
        }
        // Runs in both modes after the restores, so a CT just restored to its native number is
        // checked against the rest and renumbered only if it still collides.
        changed |= normalizeTechniqueNumbers(ACTIVE_CONFIG.values());
        changed |= normalizeLegacyClashingPowerValues();
        if (allowDefaultRepair) {
            changed |= ensureBaseAttacks();
        }
        changed |= repairCloneMappings();
        changed |= flattenForeignAbilitySources();
        if (allowDefaultRepair) {
            changed |= syncAbilityRestrictions();
            changed |= backfillMissingAbilityItems();
        }
        // Runs after `backfillMissingAbilityItems`. An item requirement that the backfill copied
        // from a source is still cleared within the same pass.
        changed |= removeLegacyOgiItemRequirements();
        changed |= mergeExternalCompatDefaults();
        changed |= syncOriginalAbilityNames();
        changed |= moveForeignAbilitiesIntoVisibleSlots();
        // Must follow `moveForeignAbilitiesIntoVisibleSlots`, because native ability ids are set
        // equal to skill ids, which that pass may have just changed.
        changed |= normalizeAbilityIds();
        // Addon-added abilities can land at the end of an entry's list; move base attacks back to the front.
        ensureBaseAttacksFirst();
        return changed;
    }

    /**
     * Adds newly shipped compat CTs and external ability defaults without
     * resurrecting content the user intentionally removed.
     */
    private static boolean mergeExternalCompatDefaults() {
        boolean changed = false;

        // Walks every registry default. Only compat-category defaults can add a whole CT, while
        // abilities are merged for any CT whose stored technique number still matches its default.
        for (CTData def : List.copyOf(CTRegistry.getAllDefaults())) {
            int techniqueNumber = def.getTechniqueNumber();
            boolean compatCt = ExternalModRegistry.isCompatCategory(def.getCategory());
            CTData current = ACTIVE_CONFIG.get(def.getCtId());

            // A default missing from the active config is added only if it is a compat CT, not
            // hidden, and not yet in the ledger. A ledger hit means the user deleted it once, and
            // non-compat defaults are never re-added here.
            if (current == null) {
                boolean fillCtId = compatCt
                        && !HIDDEN_COMPAT_CONFIG.containsKey(def.getCtId())
                        && !SEEN_ADDON_CTS.contains(def.getCtId());
                if (fillCtId) {
                    CTData added = cloneCT(def);
                    ACTIVE_CONFIG.put(added.getCtId(), added);
                    ensureBaseAttacks(added);
                    // The CT and every ability it ships with are recorded at once, so deleting one
                    // of those abilities later is respected instead of being merged back.
                    SEEN_ADDON_CTS.add(added.getCtId());
                    for (AbilityData ability : def.getAbilities()) {
                        // Keys use the default's skill ids, e.g. CT 50 with skill 5003 gives
                        // "50:5003".
                        SEEN_ADDON_ABILITIES.add(abilityKey(added.getCtId(), ability.getSkillId()));
                    }
                    LOGGER.info("[LanraVan] Added addon CT '{}' (id={}, technique={})",
                            added.getName(), added.getCtId(), techniqueNumber);
                    changed = true;
                }
                continue;
            }

            if (compatCt && current.getTechniqueNumber() == techniqueNumber) {
                // Recording the CT counts as a change only the first time, which makes the caller
                // save so the ledger entry reaches disk.
                changed |= SEEN_ADDON_CTS.add(current.getCtId());
            }

            // On a number mismatch, select indexes computed from the default would address
            // different slots, so no abilities are merged into this CT.
            if (current.getTechniqueNumber() != techniqueNumber) {
                if (compatCt) {
                    LOGGER.warn("[LanraVan] Addon CT '{}' cannot use id {} - '{}' already holds it (technique {} instead of {}). Give one of them a different id.",
                            def.getName(), def.getCtId(), current.getName(), current.getTechniqueNumber(), techniqueNumber);
                }
                continue;
            }

            for (AbilityData defAbility : def.getAbilities()) {
                int selectIndex = defAbility.getSelectIndex(techniqueNumber);
                // Only select indexes the external registry marks as managed are merged. Other
                // default abilities are left to the native passes.
                if (!ExternalModRegistry.isManagedAbility(techniqueNumber, selectIndex)) {
                    continue;
                }

                String key = abilityKey(current.getCtId(), defAbility.getSkillId());
                // Presence is judged by slot rather than skill id or name, so a retuned ability in
                // the same select index still counts as present.
                AbilityData existingAbility = findAbilityBySelectIndex(current, selectIndex);
                if (existingAbility != null) {
                    // Already present: remember it so a later deletion is respected.
                    changed |= SEEN_ADDON_ABILITIES.add(key);
                    continue;
                }

                // In the ledger but absent from the CT: the user removed it after an earlier
                // merge, so it stays removed.
                if (SEEN_ADDON_ABILITIES.contains(key)) {
                    continue; // user deleted it after it was once merged in
                }

                // A clone is inserted so the registry default stays untouched, placed by select
                // index to keep the list ordered.
                insertBySelectIndex(current, cloneAbility(defAbility));
                SEEN_ADDON_ABILITIES.add(key);
                LOGGER.info("[LanraVan] Added addon ability '{}' to '{}' (technique={}, select={})",
                        defAbility.getName(), current.getName(), techniqueNumber, selectIndex);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Restores the original ability name from the defaults whenever it differs from what's
     * persisted. Foreign abilities are skipped.
     */
    private static boolean syncOriginalAbilityNames() {
        // Runs in both modes, so a rename of a native ability is reverted on every normalization
        // whenever the CT's number still matches its default. Foreign abilities keep their names.
        boolean changed = false;
        for (CTData current : List.copyOf(ACTIVE_CONFIG.values())) {
            CTData def = CTRegistry.getDefault(current.getCtId());
            if (def == null || def.getTechniqueNumber() != current.getTechniqueNumber()) {
                continue; // no matching default to restore from
            }
            for (AbilityData ability : current.getAbilities()) {
                if (ability.isForeignAbility()) {
                    continue;
                }
                AbilityData defAbility = findAbilityBySelectIndex(def, ability.getSelectIndex(def.getTechniqueNumber()));
                if (defAbility != null && !defAbility.getName().equals(ability.getName())) {
                    LOGGER.info("[LanraVan] Restored original name for '{}' -> '{}'",
                            ability.getName(), defAbility.getName());
                    ability.setName(defAbility.getName());
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Builds ledger keys such as `abilityKey(27, 2705)` giving "27:2705". The same pair always
     * yields the same string, which keeps set membership stable across saves.
     */
    static String abilityKey(int ctId, int skillId) {
        return ctId + ":" + skillId;
    }

    /**
     * Keys that are missing or not arrays leave the sets as they are. An element of the wrong type
     * throws, and in `load` that reaches the unreadable-file fallback.
     */
    private static void readSeenAddonEntries(JsonObject root) {
        if (root.has("addonSeenCts") && root.get("addonSeenCts").isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray("addonSeenCts")) {
                SEEN_ADDON_CTS.add(e.getAsInt());
            }
        }
        if (root.has("addonSeenAbilities") && root.get("addonSeenAbilities").isJsonArray()) {
            for (JsonElement e : root.getAsJsonArray("addonSeenAbilities")) {
                SEEN_ADDON_ABILITIES.add(e.getAsString());
            }
        }
    }

    /**
     * Both arrays are always written, even when empty. A client receiving this payload therefore
     * always replaces its ledger rather than keeping a stale one.
     */
    private static void writeSeenAddonEntries(JsonObject root) {
        JsonArray cts = new JsonArray();
        for (int ctId : SEEN_ADDON_CTS) {
            cts.add(ctId);
        }
        root.add("addonSeenCts", cts);

        JsonArray abilities = new JsonArray();
        for (String key : SEEN_ADDON_ABILITIES) {
            abilities.add(key);
        }
        root.add("addonSeenAbilities", abilities);
    }

    /**
     * Inserts an ability into its CT right after the nearest lower selectIndex, otherwise
     * before the first higher one, otherwise at the end.
     */
    static void insertBySelectIndex(CTData ct, AbilityData ability) {
        int t = ct.getTechniqueNumber();
        int select = ability.getSelectIndex(t);
        List<AbilityData> abilities = ct.getAbilities();

        int lowerNeighbour = -1;
        int lowerSelect = Integer.MIN_VALUE;
        int firstHigher = -1;
        for (int i = 0; i < abilities.size(); i++) {
            int current = abilities.get(i).getSelectIndex(t);
            // Using `>=` means that among several entries sharing the highest lower select, the
            // new ability lands after the last of them.
            if (current < select && current >= lowerSelect) {
                lowerSelect = current;
                lowerNeighbour = i;
            } else if (current > select && firstHigher < 0) {
                firstHigher = i;
            }
        }
        if (lowerNeighbour >= 0) {
            abilities.add(lowerNeighbour + 1, ability);
        } else if (firstHigher >= 0) {
            abilities.add(firstHigher, ability);
        } else {
            abilities.add(ability);
        }
    }

    private static boolean normalizeLegacyClashingPowerValues() {
        boolean changed = false;

        // Each call replaces one exact stored value on one CT id with -1.0. Any other value,
        // including one differing in the last decimal, is left as the user set it.
        changed |= replaceLegacyClashingPower(23, 16.0D, -1.0D);
        changed |= replaceLegacyClashingPower(28, 27.0D, -1.0D);
        changed |= replaceLegacyClashingPower(28, 33.0D, -1.0D);
        changed |= replaceLegacyClashingPower(30, 30.0D, -1.0D);
        changed |= replaceLegacyClashingPower(30, 44.0D, -1.0D);

        return changed;
    }

    private static boolean replaceLegacyClashingPower(int ctId, double legacyValue, double replacementValue) {
        CTData ct = ACTIVE_CONFIG.get(ctId);
        if (ct == null) {
            return false;
        }
        // `Double.compare` is used for the exact match, so 16.0 matches only 16.0.
        if (Double.compare(ct.getClashingPower(), legacyValue) != 0) {
            return false;
        }
        ct.setClashingPower(replacementValue);
        return true;
    }

    private static boolean normalizeTechniqueNumbers(Collection<CTData> techniques) {
        boolean changed = false;
        // Iterates a snapshot while collision checks read the live collection, so earlier remaps
        // are visible later. Example: CTs A and B both on 60, A first: A collides and moves to a
        // free custom number, and then B no longer collides and keeps 60.
        for (CTData ct : List.copyOf(techniques)) {
            int currentTechnique = ct.getTechniqueNumber();
            boolean invalid = !isSupportedTechniqueNumber(ct, currentTechnique);
            boolean collision = isTechniqueNumberCollision(techniques, ct);
            boolean reserved = usesReservedTechniqueNumber(ct, currentTechnique);
            // Only a CT that is unsupported, colliding, or a custom CT outside the custom range is
            // renumbered. All others keep their number.
            if (!invalid && !collision && !reserved) {
                continue;
            }

            int replacement = nextCustomTechniqueNumber(techniques, ct.getCtId());
            // Allocator exhaustion is signalled by a negative value. The CT then keeps its
            // problematic number and only a warning is logged.
            if (replacement < 0) {
                LOGGER.warn("[LanraVan] No free custom technique numbers left for '{}'", ct.getName());
                continue;
            }

            remapTechniqueNumber(ct, currentTechnique, replacement);
            changed = true;
            LOGGER.warn("[LanraVan] Remapped '{}' technique {} -> {} to stay within custom runtime range {}",
                    ct.getName(), currentTechnique, replacement, "52-69, 75-79");
        }
        return changed;
    }

    private static boolean restoreNativeTechniqueNumbers() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            // Only CTs with a registry default are touched, and only JJSK defaults or non-custom
            // CTs whose default is negative. Abilities' skill ids follow through
            // `remapTechniqueNumber`.
            CTData def = CTRegistry.getDefault(ct.getCtId());
            if (def == null) {
                continue;
            }

            boolean restoreJjsk = def.isJjskCategory();
            boolean restoreNativeNegative = def.getTechniqueNumber() < 0 && !ct.isCustomCategory();
            if (!restoreJjsk && !restoreNativeNegative) {
                continue;
            }

            int expectedTechnique = def.getTechniqueNumber();
            int currentTechnique = ct.getTechniqueNumber();
            if (currentTechnique == expectedTechnique) {
                continue;
            }

            remapTechniqueNumber(ct, currentTechnique, expectedTechnique);
            changed = true;
            LOGGER.info("[LanraVan] Restored native technique '{}' from {} back to {}",
                    ct.getName(), currentTechnique, expectedTechnique);
        }
        return changed;
    }

    private static boolean restoreLegacyMakiTechniqueNumber() {
        // Touches only CT id 3, and only when both a stored entry and a default exist.
        CTData maki = ACTIVE_CONFIG.get(3);
        CTData def = CTRegistry.getDefault(3);
        if (maki == null || def == null) {
            return false;
        }
        int expectedTechnique = def.getTechniqueNumber();
        int currentTechnique = maki.getTechniqueNumber();
        // Proceeds only when the default number is -1 and the stored number differs from it.
        if (expectedTechnique != -1 || currentTechnique == expectedTechnique) {
            return false;
        }

        // Only migrate a custom-range value. A native number is user configuration and must win.
        if (!TechniqueNumberAllocator.isCustomTechniqueNumber(currentTechnique)) {
            return false;
        }
        remapTechniqueNumber(maki, currentTechnique, expectedTechnique);
        LOGGER.info("[LanraVan] Restored Maki technique '{}' from {} back to {}",
                maki.getName(), currentTechnique, expectedTechnique);
        return true;
    }

    private static boolean refreshLegacyJjskDefaults() {
        boolean changed = false;
        // Each JJSK CT whose default is also JJSK and whose stored data looks like old placeholder
        // data gets its name, category, rank, number and ability list reset from the default. Its
        // ctId and any fields not set here keep their stored values.
        for (CTData current : List.copyOf(ACTIVE_CONFIG.values())) {
            if (!current.isJjskCategory()) {
                continue;
            }

            CTData def = CTRegistry.getDefault(current.getCtId());
            if (def == null || !def.isJjskCategory()) {
                continue;
            }

            if (!looksLikeLegacyJjskDefaults(current)) {
                continue;
            }

            current.setName(def.getName());
            current.setCategory(def.getCategory());
            current.setRank(def.getRank());
            current.setTechniqueNumber(def.getTechniqueNumber());
            // The list is cleared and refilled with clones, so none of the default's ability
            // objects end up shared with the active config.
            current.getAbilities().clear();
            for (AbilityData ability : def.getAbilities()) {
                current.addAbility(cloneAbility(ability));
            }
            changed = true;
            LOGGER.info("[LanraVan] Refreshed legacy JJSK defaults for '{}'", current.getName());
        }
        return changed;
    }

    private static boolean looksLikeLegacyJjskDefaults(CTData ct) {
        String name = ct.getName();
        // A CT counts as legacy if its name is one of these exact strings, or if any ability name
        // contains a matching phrase. With `.*` on both ends, a name such as "Special Beam"
        // matches too.
        if ("Hanu".equals(name) || "Sharles".equals(name) || "Hanaco".equals(name) || "Uiui".equals(name) || "TeruTeru".equals(name)) {
            return true;
        }

        for (AbilityData ability : ct.getAbilities()) {
            String abilityName = ability.getName();
            if (abilityName != null
                    && !abilityName.isEmpty()
                    && abilityName.matches(".*(Attack \\d+|Skill( \\d+)?|Ultimate|Special).*")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTechniqueNumberCollision(Collection<CTData> techniques, CTData target) {
        int techniqueNumber = target.getTechniqueNumber();
        // Unsupported numbers are reported by the invalid check in `normalizeTechniqueNumbers`, so
        // they are not also treated as collisions here.
        if (!isSupportedTechniqueNumber(target, techniqueNumber)) {
            return false;
        }

        // Compat-category CTs are never treated as colliding, so they are never renumbered.
        if (ExternalModRegistry.isCompatCategory(target.getCategory())) {
            return false;
        }

        for (CTData other : techniques) {
            // An entry with the same ctId is not a collision, so a CT is never compared against
            // itself even through a different instance.
            if (other == target || other.getCtId() == target.getCtId()) {
                continue;
            }
            if (other.getTechniqueNumber() == techniqueNumber) {
                return true;
            }
        }
        return false;
    }

    private static boolean usesReservedTechniqueNumber(CTData ct, int techniqueNumber) {
        // Only custom-category CTs are held to the custom range. Native and addon CTs may use any
        // supported number.
        if (!ct.isCustomCategory()) {
            return false;
        }
        return !TechniqueNumberAllocator.isCustomTechniqueNumber(techniqueNumber);
    }

    private static int nextCustomTechniqueNumber(Collection<CTData> techniques, int skipCtId) {
        // Excluding the CT being renumbered means its own current number does not count as taken
        // by itself.
        List<CTData> filtered = new ArrayList<>();
        for (CTData ct : techniques) {
            if (ct.getCtId() != skipCtId) {
                filtered.add(ct);
            }
        }
        return TechniqueNumberAllocator.nextCustomTechniqueNumber(filtered);
    }

    private static void remapTechniqueNumber(CTData ct, int oldTechniqueNumber, int newTechniqueNumber) {
        // Each ability's select index is recovered from its old skill id. With a positive old
        // number it is skill − number×100, otherwise skill % 100. Example: old 12, skill 1205
        // gives select 5. A skill outside the old block, such as 4507 under 12 (result 3307),
        // falls back to `floorMod(4507, 100)`, which is 7.
        ct.setTechniqueNumber(newTechniqueNumber);
        for (AbilityData ability : ct.getAbilities()) {
            int oldSkillId = ability.getSkillId();
            int selectIndex = oldTechniqueNumber > 0
                    ? oldSkillId - (oldTechniqueNumber * 100)
                    : oldSkillId % 100;
            if (selectIndex < 0 || selectIndex > 99) {
                selectIndex = Math.floorMod(oldSkillId, 100);
            }

            ability.setSkillId(TechniqueNumberAllocator.toSkillId(newTechniqueNumber, selectIndex));
            // The legacy id is set only once, so after repeated remaps lookups still find the
            // ability under its very first skill id.
            if (oldSkillId != ability.getSkillId() && ability.getLegacySkillId() <= 0) {
                ability.setLegacySkillId(oldSkillId);
            }
            // The source technique is rewritten only when it pointed at this CT's old number.
            // Abilities sourced from other CTs keep their sources.
            if (ability.getSourceTechniqueNumber() == oldTechniqueNumber) {
                ability.setSourceTechniqueNumber(newTechniqueNumber);
            }
        }
    }

    private static boolean ensureBaseAttacks() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            changed |= ensureBaseAttacks(ct);
        }
        return changed;
    }

    private static boolean ensureBaseAttacks(CTData ct) {
        // Skips custom CTs and unsupported numbers. When base attacks are disabled, selects 0-2
        // are removed. Otherwise each of the three slots is created or forced to canonical name,
        // skill id, physical, non-passive and zero cost.
        int techniqueNumber = ct.getTechniqueNumber();
        if (!isSupportedTechniqueNumber(ct, techniqueNumber)) {
            return false;
        }

        if (ct.isCustomCategory()) {
            return false;
        }

        if (!ct.isBaseAttacksEnabled()) {
            return removeBaseAttacks(ct, techniqueNumber);
        }

        boolean changed = false;
        // Selects 0, 1 and 2 are the base-attack slots everywhere in this class.
        for (int selectIndex = 0; selectIndex <= 2; selectIndex++) {
            AbilityData existing = findAbilityBySelectIndex(ct, selectIndex);
            int skillId = TechniqueNumberAllocator.toSkillId(techniqueNumber, selectIndex);

            String canonicalName = getBaseAttackName(selectIndex);
            if (existing == null) {
                ct.addAbility(createBaseAttack(skillId, selectIndex));
                changed = true;
                continue;
            }

            if (existing.getSkillId() != skillId) {
                existing.setSkillId(skillId);
                changed = true;
            }
            if (!canonicalName.equals(existing.getName())) {
                existing.setName(canonicalName);
                changed = true;
            }
            if (!existing.isPhysical()) {
                existing.setPhysical(true);
                changed = true;
            }
            if (existing.isPassive()) {
                existing.setPassive(false);
                changed = true;
            }
            if (existing.getCost() != 0.0D) {
                existing.setCost(0.0D);
                changed = true;
            }
            int canonicalCooldown = getBaseAttackCooldown(selectIndex);
            // Only a cooldown of exactly 20 on select 0 or 1 is reset, to 10 or 15. Any other
            // value the user chose is kept, and select 2's cooldown is never touched.
            if ((selectIndex == 0 || selectIndex == 1) && existing.getCooldownTicks() == 20) {
                existing.setCooldownTicks(canonicalCooldown);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean removeBaseAttacks(CTData ct, int techniqueNumber) {
        boolean changed = false;
        // An explicit iterator is needed because entries are removed from the live list while it
        // is walked.
        Iterator<AbilityData> iterator = ct.getAbilities().iterator();
        while (iterator.hasNext()) {
            AbilityData ability = iterator.next();
            int selectIndex = ability.getSelectIndex(techniqueNumber);
            if (selectIndex >= 0 && selectIndex <= 2) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    private static AbilityData createBaseAttack(int skillId, int selectIndex) {
        // Name and cooldown come from the same helpers used to reset existing base attacks, so a
        // new base attack and a repaired one agree on them.
        return new AbilityData(
                skillId,
                getBaseAttackName(selectIndex),
                0.0D,
                getBaseAttackCooldown(selectIndex),
                1.0D,
                1.0D,
                1.0D,
                true,
                false,
                true,
                null,
                ""
        );
    }

    private static String getBaseAttackName(int selectIndex) {
        // A select outside 0-2 falls back to select 0's name.
        return switch (selectIndex) {
            case 0 -> AbilityDisplayName.baseAttack(0);
            case 1 -> AbilityDisplayName.baseAttack(1);
            case 2 -> AbilityDisplayName.baseAttack(2);
            default -> AbilityDisplayName.baseAttack(0);
        };
    }

    private static int getBaseAttackCooldown(int selectIndex) {
        // Canonical cooldowns: 10, 15 and 20 for selects 0-2, and 10 for any other value.
        return switch (selectIndex) {
            case 0 -> 10;
            case 1 -> 15;
            case 2 -> 20;
            default -> 10;
        };
    }

    private static void ensureBaseAttacksFirst() {
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            int t = ct.getTechniqueNumber();
            if (!isSupportedTechniqueNumber(ct, t)) {
                continue;
            }

            // Stable partition of the list. Base attacks are sorted by select and everything else
            // keeps its relative order. Example: selects [5,1,0,7,2] become [0,1,2,5,7]. The list
            // is rewritten in place on every call, changed or not.
            List<AbilityData> abilities = ct.getAbilities();
            List<AbilityData> base = new ArrayList<>();
            List<AbilityData> rest = new ArrayList<>();
            for (AbilityData ability : abilities) {
                int selectIndex = ability.getSelectIndex(t);
                if (selectIndex >= 0 && selectIndex <= 2) {
                    base.add(ability);
                } else {
                    rest.add(ability);
                }
            }
            base.sort(Comparator.comparingInt(a -> a.getSelectIndex(t)));
            abilities.clear();
            abilities.addAll(base);
            abilities.addAll(rest);
        }
    }

    private static boolean repairCloneMappings() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            changed |= repairCloneMappings(ct);
        }
        return changed;
    }

    /**
     * A non-foreign ability above select 21 is treated as a copy of a slot 0-21 ability when
     * exactly one such slot has an identical template. It is then pointed at that slot as its
     * source.
     */
    private static boolean repairCloneMappings(CTData ct) {
        int techniqueNumber = ct.getTechniqueNumber();
        if (!isSupportedTechniqueNumber(ct, techniqueNumber)) {
            return false;
        }

        boolean changed = false;
        for (AbilityData ability : ct.getAbilities()) {
            int selectIndex = ability.getSelectIndex(techniqueNumber);
            if (selectIndex <= 21 || ability.isForeignAbility()) {
                continue;
            }

            AbilityData exactMatch = null;
            for (AbilityData candidate : ct.getAbilities()) {
                if (candidate == ability) {
                    continue;
                }
                int candidateSelect = candidate.getSelectIndex(techniqueNumber);
                if (candidateSelect < 0 || candidateSelect > 21) {
                    continue;
                }
                if (!sameAbilityTemplate(ability, candidate)) {
                    continue;
                }
                // A second match makes the source ambiguous, so the search stops and no mapping is
                // written.
                if (exactMatch != null) {
                    exactMatch = null;
                    break;
                }
                exactMatch = candidate;
            }

            if (exactMatch == null) {
                continue;
            }

            ability.setSourceTechniqueNumber(techniqueNumber);
            ability.setSourceSelectIndex(exactMatch.getSelectIndex(techniqueNumber));
            changed = true;
            LOGGER.info("[LanraVan] Repaired clone mapping for '{}' in '{}' -> source slot {}",
                    ability.getDisplayName(), ct.getName(), ability.getSourceSelectIndex());
        }
        return changed;
    }

    private static boolean flattenForeignAbilitySources() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            for (AbilityData ability : ct.getAbilities()) {
                changed |= flattenForeignAbilitySource(ability);
            }
        }
        return changed;
    }

    /**
     * Follows the source chain through foreign abilities until it reaches a non-foreign or missing
     * source, then stores that end point. Example: A points at (12,5), which is foreign and points
     * at (30,7), which is native, so A is set to (30,7). The seen set stops at the first repeated
     * pair if the chain loops.
     */
    private static boolean flattenForeignAbilitySource(AbilityData ability) {
        if (ability == null || !ability.isForeignAbility()) {
            return false;
        }

        int sourceTechnique = ability.getSourceTechniqueNumber();
        int sourceSelect = ability.getSourceSelectIndex();
        Set<Integer> seen = new LinkedHashSet<>();

        while (sourceTechnique >= 0 && sourceSelect >= 0 && seen.add(sourceTechnique * 100 + sourceSelect)) {
            // The active config is searched before native registry data, so a stored CT's current
            // state decides whether a link is itself foreign.
            AbilityData sourceAbility = findAbilityInActiveConfig(sourceTechnique * 100 + sourceSelect);
            if (sourceAbility == null) {
                sourceAbility = CTRegistry.getNativeAbilityByTechnique(sourceTechnique, sourceSelect);
            }
            if (sourceAbility == null || !sourceAbility.isForeignAbility()) {
                break;
            }
            sourceTechnique = sourceAbility.getSourceTechniqueNumber();
            sourceSelect = sourceAbility.getSourceSelectIndex();
        }

        // Returns false when the chain ended where the ability already pointed, so unchanged data
        // does not trigger a save.
        if (sourceTechnique == ability.getSourceTechniqueNumber()
                && sourceSelect == ability.getSourceSelectIndex()) {
            return false;
        }

        ability.setSourceTechniqueNumber(sourceTechnique);
        ability.setSourceSelectIndex(sourceSelect);
        return true;
    }

    private static boolean normalizeAbilityIds() {
        boolean changed = false;
        // Abilities that keep native ids get their skill id as ability id. Custom abilities keep
        // an id only if it is in the custom range and not already claimed earlier in iteration
        // order. Example: two abilities both on 14000 leave the first on 14000, and the second
        // takes the lowest id from 14000-19999 not yet claimed.
        Set<Integer> usedCustomIds = new LinkedHashSet<>();

        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            for (AbilityData ability : ct.getAbilities()) {
                if (!needsCustomAbilityId(ct, ability)) {
                    int nativeId = ability.getSkillId();
                    if (ability.getAbilityId() != nativeId) {
                        ability.setAbilityId(nativeId);
                        changed = true;
                    }
                    continue;
                }

                int currentAbilityId = ability.getAbilityId();
                // Only ids seen so far count as claimed. An id chosen here may belong to an
                // ability visited later, and that later ability is then reassigned in turn.
                if (!AbilityIdAllocator.isCustomAbilityId(currentAbilityId) || usedCustomIds.contains(currentAbilityId)) {
                    int nextAbilityId = nextCustomAbilityId(usedCustomIds);
                    // With the range exhausted, the ability keeps its current id and is not added
                    // to the claimed set.
                    if (nextAbilityId < 0) {
                        LOGGER.warn("[LanraVan] No free custom ability IDs left for '{}'", ability.getDisplayName());
                        continue;
                    }
                    ability.setAbilityId(nextAbilityId);
                    currentAbilityId = nextAbilityId;
                    changed = true;
                }
                usedCustomIds.add(currentAbilityId);
            }
        }

        return changed;
    }

    /**
     * Moves foreign abilities whose select index lies outside 0-21 into the first free
     * select slot between 3 and 19.
     */
    private static boolean moveForeignAbilitiesIntoVisibleSlots() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            if (ct.isCustomCategory()) {
                continue;
            }
            int techniqueNumber = ct.getTechniqueNumber();
            if (!isSupportedTechniqueNumber(ct, techniqueNumber)) {
                continue;
            }

            // Occupied visible slots are collected before any moves so that a moved ability never
            // lands on an existing one, and each move is added to the set.
            Set<Integer> used = new LinkedHashSet<>();
            for (AbilityData ability : ct.getAbilities()) {
                int selectIndex = ability.getSelectIndex(techniqueNumber);
                if (selectIndex >= 0 && selectIndex <= 21) {
                    used.add(selectIndex);
                }
            }

            for (AbilityData ability : ct.getAbilities()) {
                int currentSelect = ability.getSelectIndex(techniqueNumber);
                // Only foreign abilities outside 0-21 move. When no slot in 3-19 is free, the
                // ability stays where it is.
                if (!ability.isForeignAbility() || (currentSelect >= 0 && currentSelect <= 21)) {
                    continue;
                }
                int newSelect = nextVisibleForeignSlot(used);
                if (newSelect < 0) {
                    continue;
                }
                int oldSkillId = ability.getSkillId();
                ability.setSkillId(TechniqueNumberAllocator.toSkillId(techniqueNumber, newSelect));
                // The original skill id is kept as the legacy id only if none was set, so older
                // references still resolve through `rebuildLookups`.
                if (ability.getLegacySkillId() <= 0) {
                    ability.setLegacySkillId(oldSkillId);
                }
                used.add(newSelect);
                changed = true;
                LOGGER.info("[LanraVan] Moved foreign ability '{}' in '{}' from select {} to visible select {}",
                        ability.getDisplayName(), ct.getName(), currentSelect, newSelect);
            }
        }
        return changed;
    }

    private static int nextVisibleForeignSlot(Set<Integer> used) {
        // Returns the lowest unused select in 3-19, or -1 when all 17 are taken.
        for (int selectIndex = 3; selectIndex <= 19; selectIndex++) {
            if (!used.contains(selectIndex)) {
                return selectIndex;
            }
        }
        return -1;
    }

    private static boolean syncAbilityRestrictions() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            int techniqueNumber = ct.getTechniqueNumber();
            if (!isSupportedTechniqueNumber(ct, techniqueNumber)) {
                continue;
            }

            for (AbilityData ability : ct.getAbilities()) {
                // A null result means no source governs this ability, so its restrictions are left
                // as stored.
                Set<AbilityRestriction> desiredRestrictions = resolveDesiredRestrictions(ct, ability);
                if (desiredRestrictions == null) {
                    continue;
                }
                if (ability.getRestrictions().equals(desiredRestrictions)) {
                    continue;
                }
                ability.setRestrictions(desiredRestrictions);
                changed = true;
            }
        }
        return changed;
    }

    private static boolean backfillMissingAbilityItems() {
        boolean changed = false;
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            for (AbilityData ability : ct.getAbilities()) {
                // Skips abilities with no source or that are their own source. Blank required
                // items are filled from the source, and a non-empty stored value is never
                // overwritten.
                AbilityData source = resolveRequirementSource(ct, ability);
                if (source == null || source == ability) {
                    continue;
                }

                String requiredItem = source.getRequiredItem();
                if ((ability.getRequiredItem() == null || ability.getRequiredItem().isEmpty())
                        && requiredItem != null && !requiredItem.isEmpty()) {
                    ability.setRequiredItem(requiredItem);
                    changed = true;
                }

                String shiftRequiredItem = source.getShiftRequiredItem();
                if ((ability.getShiftRequiredItem() == null || ability.getShiftRequiredItem().isEmpty())
                        && shiftRequiredItem != null && !shiftRequiredItem.isEmpty()) {
                    ability.setShiftRequiredItem(shiftRequiredItem);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private static boolean removeLegacyOgiItemRequirements() {
        // Applies only to CT id 27, and only to selects 5, 11-15 and 19.
        CTData ogi = ACTIVE_CONFIG.get(27);
        if (ogi == null) {
            return false;
        }

        boolean changed = false;
        for (AbilityData ability : ogi.getAbilities()) {
            int selectIndex = ability.getSelectIndex(ogi.getTechniqueNumber());
            if (selectIndex != 5 && (selectIndex < 11 || selectIndex > 15) && selectIndex != 19) {
                continue;
            }

            // Only these two exact strings are cleared. Any other requirement the user set on
            // those slots stays.
            if (isLegacyOgiItemRequirement(ability.getRequiredItem())) {
                ability.setRequiredItem("");
                changed = true;
            }
            if (isLegacyOgiItemRequirement(ability.getShiftRequiredItem())) {
                ability.setShiftRequiredItem("");
                changed = true;
            }
        }
        return changed;
    }

    private static boolean isLegacyOgiItemRequirement(String requiredItem) {
        return "jujutsucraft:sword_ogi".equals(requiredItem)
                || "jujutsucraft:sword_ogi|jujutsucraft:blazing_courage".equals(requiredItem);
    }

    private static Set<AbilityRestriction> resolveDesiredRestrictions(CTData ct, AbilityData ability) {
        AbilityData source = resolveRequirementSource(ct, ability);
        // Foreign abilities copy their resolved source's restrictions. An unresolved source, or
        // one that is the ability itself, leaves them alone.
        if (ability.isForeignAbility()) {
            return source != null && source != ability ? source.getRestrictions() : null;
        }

        int selectIndex = ability.getSelectIndex(ct.getTechniqueNumber());
        if (!CTRegistry.isNativeAbility(ct.getCtId(), selectIndex)) {
            return null;
        }

        // A native slot with no registry ability is given an empty restriction set.
        if (source == null) {
            return EnumSet.noneOf(AbilityRestriction.class);
        }
        return source.getRestrictions();
    }

    private static AbilityData resolveRequirementSource(CTData ct, AbilityData ability) {
        if (ability.isForeignAbility()) {
            // Native registry data is tried first. Only when it has no ability there is the active
            // config searched by skill id technique×100+select, e.g. (30,7) gives 3007.
            AbilityData sourceAbility = CTRegistry.getNativeAbilityByTechnique(ability.getSourceTechniqueNumber(), ability.getSourceSelectIndex());
            if (sourceAbility == null) {
                int sourceSkillId = ability.getSourceTechniqueNumber() * 100 + ability.getSourceSelectIndex();
                sourceAbility = findAbilityInActiveConfig(sourceSkillId);
            }
            return sourceAbility;
        }

        int selectIndex = ability.getSelectIndex(ct.getTechniqueNumber());
        // A non-foreign ability has a source only when the registry marks its slot as native for
        // this CT id.
        if (!CTRegistry.isNativeAbility(ct.getCtId(), selectIndex)) {
            return null;
        }
        return CTRegistry.getNativeAbility(ct.getCtId(), selectIndex);
    }

    private static int nextCustomAbilityId(Set<Integer> usedCustomIds) {
        // Linear scan of 14000-19999, returning the lowest unclaimed id, or -1 once all 6000 are
        // claimed.
        for (int abilityId = 14000; abilityId <= 19999; abilityId++) {
            if (!usedCustomIds.contains(abilityId)) {
                return abilityId;
            }
        }
        return -1;
    }

    /**
     * Fixes ability IDs inside an override CTData: preserves native IDs, reassigns
     * custom/negative IDs so they don't collide with base config or other overrides.
     *
     * @return true if any ability ID was changed.
     */
    public static boolean normalizeOverrideAbilityIds(CTData override) {
        if (override == null) return false;

        // Build set of all custom AbilityIds already used in the MAIN config
        Set<Integer> usedCustomIds = new LinkedHashSet<>();
        // Custom ids held by the main config count as taken. An override copied from a base CT
        // that holds 14003 therefore has its copy moved to a free id.
        for (CTData ct : ACTIVE_CONFIG.values()) {
            for (AbilityData ab : ct.getAbilities()) {
                int id = ab.getAbilityId();
                if (AbilityIdAllocator.isCustomAbilityId(id)) {
                    usedCustomIds.add(id);
                }
            }
        }

        // Also scan other player overrides for collision detection
        for (CTData other : PlayerCTOverrideManager.snapshot().values()) {
            // Only the same instance is skipped. A separate copy of a stored override still counts
            // as another override whose ids are taken.
            if (other == override) continue;
            for (AbilityData ab : other.getAbilities()) {
                int id = ab.getAbilityId();
                if (AbilityIdAllocator.isCustomAbilityId(id)) {
                    usedCustomIds.add(id);
                }
            }
        }

        boolean changed = false;
        Set<Integer> usedInThisCt = new LinkedHashSet<>();
        for (AbilityData ability : override.getAbilities()) {
            if (!needsCustomAbilityId(override, ability)) {
                // Native ability: ID should equal its skillId
                int nativeId = ability.getSkillId();
                if (ability.getAbilityId() != nativeId) {
                    ability.setAbilityId(nativeId);
                    changed = true;
                }
                continue;
            }
            int currentId = ability.getAbilityId();
            if (!AbilityIdAllocator.isCustomAbilityId(currentId)
                    || usedCustomIds.contains(currentId)
                    || usedInThisCt.contains(currentId)) {
                int nextId = nextCustomAbilityId(usedCustomIds);
                if (nextId < 0) {
                    LOGGER.warn("[LanraVan] No free custom ability IDs left for override '{}'", ability.getDisplayName());
                    continue;
                }
                ability.setAbilityId(nextId);
                currentId = nextId;
                changed = true;
            }
            usedInThisCt.add(currentId);
            // Each assigned id joins the shared set too, so the next reassignment in this override
            // cannot reuse it.
            usedCustomIds.add(currentId);
        }
        return changed;
    }

    private static boolean needsCustomAbilityId(CTData ct, AbilityData ability) {
        // Checks run in order: custom CT, unsupported number, select outside 0-99 and foreign
        // ability each force a custom id. Non-custom CTs then keep native ids for selects 0-2, 20
        // and 21, and for registry-native slots. Example: select 7 on a native CT with no registry
        // ability at 7 needs a custom id.
        if (ct.isCustomCategory()) {
            return true;
        }
        int techniqueNumber = ct.getTechniqueNumber();
        if (!isSupportedTechniqueNumber(ct, techniqueNumber)) {
            return true;
        }
        int selectIndex = ability.getSelectIndex(techniqueNumber);
        if (selectIndex < 0 || selectIndex > 99) {
            return true;
        }
        if (ability.isForeignAbility()) {
            return true;
        }
        if (selectIndex <= 2 || selectIndex == 20 || selectIndex == 21) {
            // Base attacks (0-2) and selects 20-21 keep their native id.
            return false;
        }
        return !CTRegistry.isNativeAbility(ct.getCtId(), selectIndex);
    }

    private static boolean sameAbilityTemplate(AbilityData left, AbilityData right) {
        // Compares the balance fields only. Skill id, ability id and source coordinates are left
        // out, so a copy sitting in another slot still matches.
        return left.getName().equals(right.getName())
                && left.isPassive() == right.isPassive()
                && left.isPhysical() == right.isPhysical()
                && Double.compare(left.getCost(), right.getCost()) == 0
                && left.getCooldownTicks() == right.getCooldownTicks()
                && Double.compare(left.getDamageMultiplier(), right.getDamageMultiplier()) == 0
                && Double.compare(left.getRangeMultiplier(), right.getRangeMultiplier()) == 0
                && Double.compare(left.getChargeTimeMultiplier(), right.getChargeTimeMultiplier()) == 0
                && left.getRequiredRank() == right.getRequiredRank()
                && Objects.equals(left.getRequiredAdvancement(), right.getRequiredAdvancement())
                && Objects.equals(left.getRequiredItem(), right.getRequiredItem())
                && Objects.equals(left.getRequiredEffect(), right.getRequiredEffect())
                && Objects.equals(left.getShiftRequiredEffect(), right.getShiftRequiredEffect())
                && left.getRestrictions().equals(right.getRestrictions());
    }

    /**
     * Linear scan returning the first ability with this skill id, or null.
     */
    private static AbilityData findAbilityBySkillId(CTData ct, int skillId) {
        for (AbilityData ability : ct.getAbilities()) {
            if (ability.getSkillId() == skillId) {
                return ability;
            }
        }
        return null;
    }

    private static AbilityData findAbilityBySelectIndex(CTData ct, int selectIndex) {
        int techniqueNumber = ct.getTechniqueNumber();
        for (AbilityData ability : ct.getAbilities()) {
            if (ability.getSelectIndex(techniqueNumber) == selectIndex) {
                return ability;
            }
        }
        return null;
    }

    /**
     * Searches CTs in insertion order and returns the first hit. Hidden compat CTs are not
     * searched.
     */
    private static AbilityData findAbilityInActiveConfig(int skillId) {
        for (CTData ct : ACTIVE_CONFIG.values()) {
            AbilityData ability = findAbilityBySkillId(ct, skillId);
            if (ability != null) {
                return ability;
            }
        }
        return null;
    }

    public static void save() {
        Path configDir = getConfigDir();
        Path configFile = getConfigFile();

        // Opening the output stream truncates the existing file before the new content is written.
        try {
            Files.createDirectories(configDir);

            JsonObject root = new JsonObject();
            root.addProperty("version", "1.0.0");
            root.addProperty("jjcDataVersion", jjcDataVersion);

            JsonArray ctArray = new JsonArray();
            // Active CTs are written first, then hidden ones, so CTs whose addon is absent stay in
            // the file across saves.
            for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
                ctArray.add(ct.toJson());
            }
            for (CTData ct : List.copyOf(HIDDEN_COMPAT_CONFIG.values())) {
                ctArray.add(ct.toJson());
            }
            root.add("cursedTechniques", ctArray);
            writeSeenAddonEntries(root);

            try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("Saved CT balance config with {} entries", ACTIVE_CONFIG.size() + HIDDEN_COMPAT_CONFIG.size());
        } catch (Exception e) {
            LOGGER.error("Failed to save CT balance config", e);
        }

        rebuildLookups();
        configVersion++;
    }

    // ========== SYNC / VERSIONING ==========

    /** Serializes the active config to a JSON string for network sync. */
    public static String serializeToJson() {
        // Builds the same shape as the file but without hidden CTs, which the receiving side
        // reclassifies with its own `shouldHideCompatCt` check.
        JsonObject root = new JsonObject();
        root.addProperty("version", "1.0.0");
        root.addProperty("jjcDataVersion", jjcDataVersion);

        JsonArray ctArray = new JsonArray();
        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            ctArray.add(ct.toJson());
        }
        root.add("cursedTechniques", ctArray);
        writeSeenAddonEntries(root);

        return GSON.toJson(root);
    }

    /** Replaces the in-memory config from a JSON string (client-side sync). */
    public static void replaceConfigFromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Entries are parsed into temporary maps first, so a payload that fails to parse
            // leaves the current tables untouched.
            Map<Integer, CTData> newConfig = new LinkedHashMap<>();
            Map<Integer, CTData> hiddenConfig = new LinkedHashMap<>();

            if (root.has("cursedTechniques")) {
                JsonArray ctArray = root.getAsJsonArray("cursedTechniques");
                for (int i = 0; i < ctArray.size(); i++) {
                    CTData loaded = CTData.fromJson(ctArray.get(i).getAsJsonObject());
                    // Hiding is decided by the mods present on this side, not by what the sender
                    // had.
                    if (shouldHideCompatCt(loaded)) {
                        hiddenConfig.put(loaded.getCtId(), loaded);
                    } else {
                        newConfig.put(loaded.getCtId(), loaded);
                    }
                }
            }

            ACTIVE_CONFIG.clear();
            HIDDEN_COMPAT_CONFIG.clear();
            ACTIVE_CONFIG.putAll(newConfig);
            HIDDEN_COMPAT_CONFIG.putAll(hiddenConfig);
            // Server-authoritative merge ledger (absent on older servers: stays conservative).
            if (root.has("addonSeenCts") || root.has("addonSeenAbilities")) {
                SEEN_ADDON_CTS.clear();
                SEEN_ADDON_ABILITIES.clear();
                readSeenAddonEntries(root);
            }
            // A missing version counts as 0, which runs the migration locally. The result is kept
            // in memory only, since nothing here saves.
            jjcDataVersion = root.has("jjcDataVersion") ? root.get("jjcDataVersion").getAsInt() : 0;
            if (jjcDataVersion < DEFAULT_JJC_DATA_VERSION) {
                // Older servers do not know JJC 51 CT ids; repair synced data locally.
                migrateJjc51Defaults();
                jjcDataVersion = DEFAULT_JJC_DATA_VERSION;
            }
            // Only narrow repairs run on synced data, so the sender's technique numbers and
            // base-attack choices are kept apart from the targeted fixes.
            normalizeAll(false);
            rebuildLookups();
            SlotAllocator.rebuild();
            configVersion++;
            LOGGER.info("[LanraVan] Config synced from server: {} entries", ACTIVE_CONFIG.size());
        } catch (Exception e) {
            // Keep the last-known-good config - a malformed or newer-format payload must
            // never strand the client with an empty CT table.
            LOGGER.error("[LanraVan] Failed to apply synced config, keeping previous config", e);
        }
    }

    public static int getConfigVersion() {
        // Incremented once per rebuild. Callers can compare it with a stored value to tell when
        // cached derived data is stale.
        return configVersion;
    }

    /** Applies the JJC 51 default migration and gives CT 50 its base attacks when it is newly added. */
    private static void migrateJjc51Defaults() {
        // Decided before `apply`, which may insert or replace CT 50. Base attacks are then added
        // only when CT 50 was missing or was the retired built-in, not when a user's own CT 50 was
        // kept.
        boolean addDabura = !ACTIVE_CONFIG.containsKey(50) || Jjc51Migration.isRetiredBuiltin(ACTIVE_CONFIG.get(50));
        Jjc51Migration.apply(ACTIVE_CONFIG, CTRegistry.getDefaultMap());
        if (addDabura && ACTIVE_CONFIG.get(50) != null) {
            ensureBaseAttacks(ACTIVE_CONFIG.get(50));
        }
    }

    /** Resets the active config back to the internal defaults and saves it. */
    public static void resetToDefaults() {
        // The ledger sets are cleared as well, so addon CTs and abilities the user had deleted
        // return with the defaults.
        jjcDataVersion = DEFAULT_JJC_DATA_VERSION;
        ACTIVE_CONFIG.clear();
        HIDDEN_COMPAT_CONFIG.clear();
        SEEN_ADDON_CTS.clear();
        SEEN_ADDON_ABILITIES.clear();
        CTRegistry.init();
        for (CTData def : List.copyOf(CTRegistry.getAllDefaults())) {
            ACTIVE_CONFIG.put(def.getCtId(), cloneCT(def));
        }
        // Broad repair mode is used because the data is pure defaults, with no user edits to
        // protect.
        normalizeAll(true);
        save();
        SlotAllocator.rebuild();
    }

    // ========== HELPERS ==========

    private static void rebuildLookups() {
        passiveCeDrainEnabled = false;
        ABILITY_LOOKUP.clear();
        ABILITY_TO_CT.clear();
        SKILL_LOOKUP.clear();
        SKILL_TO_CT.clear();
        TECHNIQUE_NUM_TO_CT.clear();

        for (CTData ct : List.copyOf(ACTIVE_CONFIG.values())) {
            // Entries are processed in insertion order, so the first CT wins ties for technique
            // numbers and ability ids.
            TECHNIQUE_NUM_TO_CT.putIfAbsent(ct.getTechniqueNumber(), ct);

            for (AbilityData ability : ct.getAbilities()) {
                passiveCeDrainEnabled |= ct.isEnabled() && (ability.getEffectivePassiveCeDrain(false) > 0.0D
                        || ability.getEffectivePassiveCeDrain(true) > 0.0D);
                int abilityId = ability.getAbilityId();
                // Ability ids of 0 or below are not registered. The first ability holding an id
                // keeps it.
                if (abilityId > 0 && !ABILITY_LOOKUP.containsKey(abilityId)) {
                    ABILITY_LOOKUP.put(abilityId, ability);
                    ABILITY_TO_CT.put(abilityId, ct);
                }

                int skillId = ability.getSkillId();
                // Integer division gives the technique a skill id belongs to, e.g. 5503 / 100 =
                // 55.
                int encodedTechnique = skillId / 100;
                int legacySkillId = ability.getLegacySkillId();

                if (SKILL_LOOKUP.containsKey(skillId)) {
                    // COLLISION: two different CTs computed the same skillId
                    // Only keep the one where the encoded technique matches
                    if (ct.getTechniqueNumber() == encodedTechnique) {
                        SKILL_LOOKUP.put(skillId, ability);
                        SKILL_TO_CT.put(skillId, ct);
                    } else {
                        // Keep existing, log collision
                        LOGGER.debug("[LanraVan] SkillId {} collision: CT '{}' (t{}) vs existing. Keeping match for t{}.",
                                skillId, ct.getName(), ct.getTechniqueNumber(), encodedTechnique);
                    }
                } else {
                    SKILL_LOOKUP.put(skillId, ability);
                    SKILL_TO_CT.put(skillId, ct);
                }

                // Also register under legacySkillId. put-if-absent so it never overwrites
                // the encoded skillId or another ability's legacySkillId
                if (legacySkillId > 0 && !SKILL_LOOKUP.containsKey(legacySkillId)) {
                    SKILL_LOOKUP.put(legacySkillId, ability);
                    SKILL_TO_CT.put(legacySkillId, ct);
                }
            }
        }
    }

    /** Returns the next free custom CT ID. */
    public static int getNextCtId() {
        // The scan starts from the highest non-reserved id in use, at least 999, searches up to
        // 99999, and then reuses gaps from 2000 upward. Example: only ids up to 60 give 999, so
        // the scan passes the reserved 1000-1999 and returns 2000 if it is free.
        int maxId = 999; // Start above 999
        for (int id : ACTIVE_CONFIG.keySet()) {
            if (!isReservedAddonCtId(id)) {
                maxId = Math.max(maxId, id); // Ignore reserved batch-addon ranges
            }
        }
        for (int candidate = maxId + 1; candidate < 100000; candidate++) {
            if (isFreeCustomCtId(candidate)) {
                return candidate;
            }
        }
        // Nothing free above maxId: reuse free ids from 2000 up to maxId.
        for (int candidate = 2000; candidate <= maxId; candidate++) {
            if (isFreeCustomCtId(candidate)) {
                return candidate;
            }
        }
        // Reached only when every candidate in both scans was taken. This value is returned
        // without being checked.
        return maxId + 1;
    }

    private static boolean isFreeCustomCtId(int ctId) {
        // Registry default ids are excluded as well, so the id of a deleted built-in is never
        // handed to a new custom CT.
        return !isReservedAddonCtId(ctId)
                && !ACTIVE_CONFIG.containsKey(ctId)
                && !HIDDEN_COMPAT_CONFIG.containsKey(ctId)
                && CTRegistry.getDefault(ctId) == null;
    }

    /**
     * CT ids 1000-1999 and 100000 and above are reserved for batch addons; the general
     * custom-id allocation must step around them even for ids nobody owns (yet).
     */
    static boolean isReservedAddonCtId(int ctId) {
        return (ctId >= 1000 && ctId <= 1999) || ctId >= 100000;
    }

    /** Returns the next available custom technique number. */
    public static int getNextCustomTechniqueNumber() {
        return TechniqueNumberAllocator.nextCustomTechniqueNumber(ACTIVE_CONFIG.values());
    }

    public static int getNextCustomAbilityId() {
        return AbilityIdAllocator.nextCustomAbilityId(ACTIVE_CONFIG.values());
    }

    public static boolean isTechniqueNumberInUse(int techniqueNumber) {
        // Reads the lookup map, so it reflects the last rebuild and ignores hidden CTs.
        return TECHNIQUE_NUM_TO_CT.containsKey(techniqueNumber);
    }

    public static boolean isTechniqueNumberValid(int techniqueNumber) {
        return TechniqueNumberAllocator.isValidTechniqueNumber(techniqueNumber);
    }

    /**
     * Removes a custom (user-created) CT from the active config and lookup maps.
     * Built-in defaults cannot be removed here.
     *
     * @return true if the CT was found and removed, false if not found or not custom
     */
    public static boolean removeCustomCT(int ctId) {
        // Non-custom entries are refused. Removal affects memory and lookups only, and persisting
        // it needs a later `save`.
        CTData current = ACTIVE_CONFIG.get(ctId);
        if (current == null || !current.isCustomCategory()) {
            return false;
        }
        ACTIVE_CONFIG.remove(ctId);
        rebuildLookups();
        return true;
    }

    private static boolean isSupportedTechniqueNumber(CTData ct, int techniqueNumber) {
        // A number is accepted if the allocator calls it valid, if it equals the CT's registry
        // default, if it is positive on a compat-category CT, or if it is a JJSK native number on
        // a JJSK CT.
        if (TechniqueNumberAllocator.isValidTechniqueNumber(techniqueNumber)) {
            return true;
        }

        CTData def = ct != null ? CTRegistry.getDefault(ct.getCtId()) : null;
        if (def != null && def.getTechniqueNumber() == techniqueNumber) {
            return true;
        }
        // Compat-category CTs accept any positive technique number.
        if (ct != null && techniqueNumber > 0 && ExternalModRegistry.isCompatCategory(ct.getCategory())) {
            return true;
        }

        return ct != null && ct.isJjskCategory() && JJSKRegistry.isNativeTechniqueNumber(techniqueNumber);
    }

    /**
     * Returns false only when an entry is dropped, which tells `load` to rewrite the file. Hidden
     * and active entries both return true.
     */
    private static boolean putLoadedCt(CTData loaded) {
        if ("[JujutsuAlm]".equals(loaded.getCategory())) {
            // Leftover JujutsuAlm entries are dropped on load.
            LOGGER.info("[LanraVan] Dropped leftover JujutsuAlm CT '{}' (technique {})",
                    loaded.getName(), loaded.getTechniqueNumber());
            return false;
        }
        if (shouldHideCompatCt(loaded)) {
            HIDDEN_COMPAT_CONFIG.put(loaded.getCtId(), loaded);
            return true;
        }
        ACTIVE_CONFIG.put(loaded.getCtId(), loaded);
        return true;
    }

    private static boolean shouldHideCompatCt(CTData ct) {
        // Hidden when JJSK content is loaded without JJSK present, when a compat category's addon
        // is not loaded, or when the external registry reports a JJSK conflict.
        return ct != null && (
                (ct.isJjskCategory() && !JJSKCompat.detect())
                        || (ExternalModRegistry.isCompatCategory(ct.getCategory()) && !ExternalModRegistry.isCategoryLoaded(ct.getCategory()))
                        || ExternalModRegistry.conflictsWithJjsk(ct)
        );
    }

    private static CTData cloneCT(CTData source) {
        // The copy is rebuilt from a JSON round trip, so it carries exactly what `toJson` writes,
        // and later edits to it never reach the source.
        return CTData.fromJson(source.toJson());
    }

    private static AbilityData cloneAbility(AbilityData source) {
        // Same JSON round trip as `cloneCT`, applied to a single ability so merged defaults stay
        // separate from registry data.
        return AbilityData.fromJson(source.toJson());
    }
}
