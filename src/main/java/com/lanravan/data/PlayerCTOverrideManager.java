package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores per-player CT overrides keyed by UUID, plus per-player finger counts
 * and CT2 technique-number overrides. Each is backed by its own JSON file in
 * the world save.
 */
public class PlayerCTOverrideManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "jjrb_player_ct_overrides.json";
    // Per-player finger counts. Separate file so the (UUID → CT spec) overrides
    // format stays unchanged. Stored as {uuid: int}.
    private static final String FINGERS_FILE_NAME = "jjrb_player_fingers.json";
    // Per-player CT2 technique-number overrides. {uuid: techniqueNumber}.
    // Absent / ≤0 → no override.
    private static final String CT2_FILE_NAME = "jjrb_player_ct2.json";
    /**
     * Reserved top-level key for the data version in the overrides file. Load skips it before UUID
     * parsing, and save always writes 51.
     */
    private static final String JJC_DATA_VERSION = "_jjcDataVersion";

    /**
     * ConcurrentHashMap lets the save loops iterate while another thread edits. load() clears and
     * refills each map.
     */
    private static final Map<UUID, CTData> OVERRIDES = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> FINGERS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> CT2_OVERRIDES = new ConcurrentHashMap<>();
    /**
     * These paths stay null until load() runs. Every save method returns early on null, so edits
     * made before load stay in memory only.
     */
    private static Path storagePath;
    private static Path fingersPath;
    private static Path ct2Path;

    /** Whether any loaded/edited override carries a passive CE drain. */
    private static boolean passiveCeDrainEnabled;

    /**
     * Whether any enabled player override has an ability with a passive CE
     * drain. Recomputed on load and on every save.
     */
    public static boolean hasPassiveCeDrain() {
        return passiveCeDrainEnabled;
    }

    /**
     * Checks both variants of getEffectivePassiveCeDrain (false and true). Disabled overrides
     * never turn the flag on.
     */
    private static void refreshPassiveCeDrain() {
        passiveCeDrainEnabled = OVERRIDES.values().stream()
                .filter(CTData::isEnabled)
                .flatMap(ct -> ct.getAbilities().stream())
                .anyMatch(a -> a.getEffectivePassiveCeDrain(false) > 0
                        || a.getEffectivePassiveCeDrain(true) > 0);
    }

    /**
     * Loads overrides from storage.
     * @param server The Minecraft server.
     */
    public static void load(MinecraftServer server) {
        // All state is reset first, so a reload never keeps entries from the previous world. A
        // missing file leaves the matching map empty.
        OVERRIDES.clear();
        FINGERS.clear();
        CT2_OVERRIDES.clear();
        passiveCeDrainEnabled = false;
        storagePath = server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);

        // Fingers and CT2 files live in the same world root.
        fingersPath = server.m_129843_(LevelResource.f_78182_).resolve(FINGERS_FILE_NAME);

        ct2Path = server.m_129843_(LevelResource.f_78182_).resolve(CT2_FILE_NAME);

        if (Files.exists(storagePath)) {
            try {
                String json = Files.readString(storagePath, StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                // A file without the version key counts as version 0, so it is treated as older
                // than 51 and migrated.
                int dataVersion = root.has(JJC_DATA_VERSION)
                        ? root.get(JJC_DATA_VERSION).getAsInt() : 0;
                boolean migrated = dataVersion < 51;
                // The backup is written only once. An existing backup from an earlier load is left
                // untouched, and a failed copy only logs a warning before loading continues.
                Path backup = storagePath.resolveSibling("jjrb_player_ct_overrides.pre-jjc51.json");
                if (migrated && !Files.exists(backup)) {
                    try {
                        Files.copy(storagePath, backup);
                    } catch (IOException e) {
                        LOGGER.warn("Could not back up player overrides before JJC 51 migration", e);
                    }
                }
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    // Skip the version marker. Every other key must parse as a UUID.
                    if (JJC_DATA_VERSION.equals(entry.getKey())) continue;
                    try {
                        UUID uuid = UUID.fromString(entry.getKey());
                        CTData ct = CTData.fromJson(entry.getValue().getAsJsonObject());
                        // Retired built-in techniques are dropped instead of loaded. Setting
                        // migrated forces a save, so they also disappear from the file.
                        if (Jjc51Migration.isRetiredBuiltin(ct)) { migrated = true; continue; }
                        // Only pre-51 files get new skills merged from the registry default. A CT
                        // id with no default is kept as it is.
                        if (dataVersion < 51) {
                            CTData defaults = CTRegistry.getDefault(ct.getCtId());
                            if (defaults != null) Jjc51Migration.addNewSkills(ct, defaults);
                        }
                        OVERRIDES.put(uuid, ct);
                    } catch (Exception e) {
                        LOGGER.warn("[LanraVan] Skipping bad override for {}: {}", entry.getKey(), e.getMessage());
                    }
                }
                LOGGER.info("[LanraVan] Loaded {} player CT overrides", OVERRIDES.size());
                // Assign custom ability IDs to legacy overrides that lack them.
                for (CTData ct : OVERRIDES.values()) {
                    // Runs over every loaded override, not only the migrated ones. Any override
                    // lacking custom ability IDs therefore causes a rewrite.
                    if (CTConfigManager.normalizeOverrideAbilityIds(ct)) migrated = true;
                }
                // The rewrite stamps version 51, so the migration and backup run once per file.
                if (migrated) {
                    LOGGER.info("[LanraVan] Migrated legacy player CT overrides (assigned custom ability IDs)");
                    save();
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.error("[LanraVan] Failed to read player CT overrides file", e);
            }
        }

        // Load CT2 technique-number overrides.
        if (Files.exists(ct2Path)) {
            try {
                String json = Files.readString(ct2Path, StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    try {
                        UUID uuid = UUID.fromString(entry.getKey());
                        int ct = entry.getValue().getAsInt();
                        // Values of 0 or below mean no override and are dropped, the same rule
                        // setCt2Override applies.
                        if (ct > 0) CT2_OVERRIDES.put(uuid, ct);
                    } catch (Exception e) {
                        LOGGER.warn("[LanraVan] Skipping bad CT2 entry for {}: {}", entry.getKey(), e.getMessage());
                    }
                }
                LOGGER.info("[LanraVan] Loaded {} player CT2 overrides", CT2_OVERRIDES.size());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("[LanraVan] Failed to read player CT2 file", e);
            }
        }

        // Load fingers separately.
        if (Files.exists(fingersPath)) {
            try {
                String json = Files.readString(fingersPath, StandardCharsets.UTF_8);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    try {
                        UUID uuid = UUID.fromString(entry.getKey());
                        int fingers = entry.getValue().getAsInt();
                        // Non-positive counts are dropped, the same rule setFingers applies, so
                        // the map never holds a zero.
                        if (fingers > 0) FINGERS.put(uuid, fingers);
                    } catch (Exception e) {
                        LOGGER.warn("[LanraVan] Skipping bad fingers entry for {}: {}", entry.getKey(), e.getMessage());
                    }
                }
                LOGGER.info("[LanraVan] Loaded {} player finger counts", FINGERS.size());
            } catch (IOException | RuntimeException e) {
                LOGGER.error("[LanraVan] Failed to read player fingers file", e);
            }
        }
        // Computed after all maps are filled. A missing or unreadable overrides file leaves it
        // false.
        refreshPassiveCeDrain();
    }

    /**
     * Persists overrides to storage.
     */
    public static void save() {
        // Refreshed before the null-path check, so edits made before load still update the drain
        // flag.
        refreshPassiveCeDrain();
        if (storagePath == null) return;
        JsonObject root = new JsonObject();
        // Always stamps the current version, so the next load skips the pre-51 migration.
        root.addProperty(JJC_DATA_VERSION, 51);
        for (Map.Entry<UUID, CTData> e : OVERRIDES.entrySet()) {
            root.add(e.getKey().toString(), e.getValue().toJson());
        }
        try {
            Files.createDirectories(storagePath.getParent());
            // The whole file is rewritten on every change. A failed write is only logged, and the
            // in-memory maps keep the edit.
            Files.writeString(storagePath, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[LanraVan] Failed to write player CT overrides file", e);
        }
    }

    /** Persists per-player finger counts to a separate file. */
    public static void saveFingers() {
        if (fingersPath == null) return;
        JsonObject root = new JsonObject();
        for (Map.Entry<UUID, Integer> e : FINGERS.entrySet()) {
            root.addProperty(e.getKey().toString(), e.getValue());
        }
        try {
            Files.createDirectories(fingersPath.getParent());
            Files.writeString(fingersPath, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[LanraVan] Failed to write player fingers file", e);
        }
    }

    /**
     * @return The override for the given player, or {@code null} if none.
     */
    public static CTData getOverride(UUID uuid) {
        // A null UUID returns null instead of reaching ConcurrentHashMap.get, which rejects null
        // keys.
        return uuid == null ? null : OVERRIDES.get(uuid);
    }

    /**
     * Returns the override for {@code uuid} ONLY when its technique number
     * matches the given one.
     *
     * @param uuid            The player's UUID.
     * @param techniqueNumber The technique number the override must have.
     * @return The technique-matching override, or {@code null}.
     */
    public static CTData getOverrideForTechnique(UUID uuid, int techniqueNumber) {
        CTData ov = getOverride(uuid);
        if (ov == null) return null;
        // An override for a different technique counts as none. For example, an override with
        // technique 3 queried for 5 gives null.
        return ov.getTechniqueNumber() == techniqueNumber ? ov : null;
    }

    public static void setOverride(UUID uuid, CTData data) {
        // Null arguments are ignored, since ConcurrentHashMap rejects null keys and values.
        if (uuid == null || data == null) return;
        OVERRIDES.put(uuid, data);
        save();
    }

    public static void removeOverride(UUID uuid) {
        if (uuid == null) return;
        OVERRIDES.remove(uuid);
        save();
    }

    /**
     * @return A snapshot of all current overrides.
     */
    public static Map<UUID, CTData> snapshot() {
        // Copies only the map. The CTData values are the same objects stored here.
        return new HashMap<>(OVERRIDES);
    }

    /**
     * Finger count for the given player, 0 if none granted.
     */
    public static int getFingers(UUID uuid) {
        if (uuid == null) return 0;
        Integer v = FINGERS.get(uuid);
        return v == null ? 0 : v;
    }

    /**
     * Sets the finger count for the given player. A count of 0 (or less)
     * removes the entry so the file stays tidy. Persists immediately.
     */
    public static void setFingers(UUID uuid, int count) {
        if (uuid == null) return;
        // Negative counts clamp to 0, so -3 removes the entry instead of storing it.
        int clamped = Math.max(0, count);
        if (clamped == 0) {
            FINGERS.remove(uuid);
        } else {
            FINGERS.put(uuid, clamped);
        }
        saveFingers();
    }

    /**
     * Persists CT2 overrides to a separate file. Each entry is
     * {uuid: techniqueNumber}.
     */
    public static void saveCt2() {
        if (ct2Path == null) return;
        JsonObject root = new JsonObject();
        for (Map.Entry<UUID, Integer> e : CT2_OVERRIDES.entrySet()) {
            root.addProperty(e.getKey().toString(), e.getValue());
        }
        try {
            Files.createDirectories(ct2Path.getParent());
            Files.writeString(ct2Path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[LanraVan] Failed to write player CT2 file", e);
        }
    }

    /**
     * Returns the CT2 technique-number override for a player, or 0 if none is
     * set.
     *
     * @param uuid The player's UUID.
     * @return The chosen CT2 technique number, or 0 if none.
     */
    public static int getCt2Override(UUID uuid) {
        if (uuid == null) return 0;
        Integer v = CT2_OVERRIDES.get(uuid);
        return v == null ? 0 : v;
    }

    /**
     * Sets or clears the player's CT2 technique-number override. A value
     * ≤0 removes the entry. Persists immediately.
     *
     * @param uuid            The player's UUID.
     * @param techniqueNumber 0 to clear; a CT technique number to lock.
     */
    public static void setCt2Override(UUID uuid, int techniqueNumber) {
        if (uuid == null) return;
        if (techniqueNumber <= 0) {
            CT2_OVERRIDES.remove(uuid);
        } else {
            CT2_OVERRIDES.put(uuid, techniqueNumber);
        }
        saveCt2();
    }

    /**
     * Drops the CT2 override for a player. Persists immediately.
     *
     * @param uuid The player's UUID.
     */
    public static void removeCt2Override(UUID uuid) {
        if (uuid == null) return;
        CT2_OVERRIDES.remove(uuid);
        saveCt2();
    }

    /**
     * Snapshot of all CT2 overrides.
     *
     * @return A copy of the CT2 override map.
     */
    public static Map<UUID, Integer> snapshotCt2() {
        return new HashMap<>(CT2_OVERRIDES);
    }

    /** Convenience: adds {@code delta} to the finger count, clamped at 0, and persists. */
    public static int incrementFingers(UUID uuid, int delta) {
        if (uuid == null) return 0;
        int current = getFingers(uuid);
        // Clamped at 0: with 2 fingers and a delta of -5 the result is 0, and the entry is
        // removed.
        int next = Math.max(0, current + delta);
        if (next == 0) {
            FINGERS.remove(uuid);
        } else {
            FINGERS.put(uuid, next);
        }
        saveFingers();
        return next;
    }
}
