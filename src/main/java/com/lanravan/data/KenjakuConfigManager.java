/*
 * Holds the Kenjaku targeting config as one shared instance and keeps it in step with a JSON file
 * under the Forge config directory and with JSON text received from the server. Every path that
 * installs a new config (disk load, server sync, update, reset, defaults) first runs
 * ensureKnownTechniqueWeights, which pins the grade and distance factors and reshapes the
 * technique weight map. configVersion is bumped on each of these paths, though not when a load or
 * sync throws. scorePlayer then reads the active config to rank a player by technique weight,
 * grade and distance.
 */
package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads, saves, and syncs the active {@link KenjakuConfig}.
 * Stored in {@code <gameDir>/config/lanravan/kenjaku.json}.
 */
public final class KenjakuConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Pretty printing is shared by save and serializeToJson, so the file and the synced text have
     * the same layout.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    // Fixed values forced onto every config by normalizeAutomaticTargeting.
    public static final double AUTOMATIC_GRADE_WEIGHT = 12.0;
    public static final double AUTOMATIC_DISTANCE_PENALTY = 0.35;

    /**
     * The whole object is swapped rather than edited, and volatile lets other threads see the new
     * reference at once.
     */
    private static volatile KenjakuConfig ACTIVE_CONFIG = new KenjakuConfig();

    /**
     * Monotonically increasing counter bumped every time the config data
     * changes (loaded from disk, synced from the server, updated or reset).
     */
    private static volatile int configVersion = 0;

    private KenjakuConfigManager() {}

    public static void init() {
        load();
    }

    // -------------------------------------------------------------------------
    // Accessors
    // -------------------------------------------------------------------------

    public static KenjakuConfig getConfig() {
        // This hands out the shared instance itself, so edits made through it bypass configVersion
        // and are not saved.
        return ACTIVE_CONFIG;
    }

    public static KenjakuConfig copyConfig() {
        return ACTIVE_CONFIG.copy();
    }

    /** Returns the current monotonic version (changes when config data changes). */
    public static int getConfigVersion() {
        return configVersion;
    }

    // -------------------------------------------------------------------------
    // Path helpers
    // -------------------------------------------------------------------------

    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("lanravan");
    }

    private static Path getConfigFile() {
        return getConfigDir().resolve("kenjaku.json");
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    public static void load() {
        // A missing file is replaced with defaults that are written straight away. A file that
        // fails to parse is left on disk while defaults are used only in memory.
        Path configFile = getConfigFile();
        if (Files.exists(configFile)) {
            try (Reader reader = new InputStreamReader(
                    new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                // The weights are normalised only after fromJson, so values read from disk are
                // reshaped before anything can score with them.
                ACTIVE_CONFIG = KenjakuConfig.fromJson(root.getAsJsonObject("kenjaku"));
                ensureKnownTechniqueWeights(ACTIVE_CONFIG);
                LOGGER.info("[LanraVan] Kenjaku config loaded.");
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to load Kenjaku config, using defaults", e);
                ACTIVE_CONFIG = defaultConfig();
            }
        } else {
            LOGGER.info("[LanraVan] No Kenjaku config found, generating defaults...");
            ACTIVE_CONFIG = defaultConfig();
            save();
        }
        // Reached on all three paths, so the version changes even when the load fell back to
        // defaults.
        configVersion++;
    }

    public static void save() {
        Path configDir = getConfigDir();
        Path configFile = getConfigFile();
        try {
            // The lanravan subdirectory may not exist yet on a first run.
            Files.createDirectories(configDir);
            JsonObject root = new JsonObject();
            root.add("kenjaku", ACTIVE_CONFIG.toJson());
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                // FileOutputStream truncates any existing file, so the whole file is replaced by
                // the current config.
                GSON.toJson(root, writer);
            }
            LOGGER.info("[LanraVan] Kenjaku config saved.");
        } catch (Exception e) {
            // Errors are only logged. Callers keep the in-memory config even when the write fails.
            LOGGER.error("[LanraVan] Failed to save Kenjaku config", e);
        }
    }

    /**
     * Replaces the active config and persists it to disk.
     * Bumps {@link #configVersion}.
     */
    public static void updateConfig(KenjakuConfig config) {
        // The caller's object is changed in place before it becomes the active config.
        ensureKnownTechniqueWeights(config);
        ACTIVE_CONFIG = config;
        configVersion++;
        save();
    }

    // -------------------------------------------------------------------------
    // Server sync
    // -------------------------------------------------------------------------

    /** Applies a config synced from the server. Does NOT persist. */
    public static void replaceConfigFromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Without a kenjaku key, the active config and configVersion stay as they were, but
            // the info line below is still logged.
            if (root.has("kenjaku")) {
                KenjakuConfig config = KenjakuConfig.fromJson(root.getAsJsonObject("kenjaku"));
                ensureKnownTechniqueWeights(config);
                ACTIVE_CONFIG = config;
                configVersion++;
            }
            LOGGER.info("[LanraVan] Kenjaku config synced from server.");
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to apply synced Kenjaku config", e);
        }
    }

    public static String serializeToJson() {
        return serializeToJson(ACTIVE_CONFIG);
    }

    public static String serializeToJson(KenjakuConfig config) {
        JsonObject root = new JsonObject();
        root.add("kenjaku", config.toJson());
        return GSON.toJson(root);
    }

    public static KenjakuConfig defaultConfig() {
        KenjakuConfig config = new KenjakuConfig();
        ensureKnownTechniqueWeights(config);
        return config;
    }

    /**
     * Resets the active config to the hardcoded defaults and saves.
     */
    public static void resetToDefaults() {
        ACTIVE_CONFIG = defaultConfig();
        configVersion++;
        save();
    }

    public static void ensureKnownTechniqueWeights(KenjakuConfig config) {
        // Force the automatic targeting values regardless of what the config contains,
        // drop weights for non-preferred techniques and add defaults for missing ones.
        normalizeAutomaticTargeting(config);
        // Removing keys first means a weight for a number outside the preferred list never
        // survives, even if the file set it.
        config.getCtWeights().entrySet().removeIf(entry -> !isPreferredTechniqueNumber(entry.getKey()));
        // Only techniques known to CTConfigManager get defaults, and number 0 is skipped, which
        // matches getWeight treating 0 as no technique.
        List<CTData> techniques = CTConfigManager.getAll().stream()
                .filter(ct -> ct.getTechniqueNumber() != 0)
                .filter(KenjakuConfigManager::isPreferredTechnique)
                .toList();
        for (CTData ct : techniques) {
            // putIfAbsent keeps weights already in the config. For example, {2: 50, 3: 10} becomes
            // {2: 50}, and then 1 is added at 115 if CTConfigManager lists technique 1.
            config.getCtWeights().putIfAbsent(ct.getTechniqueNumber(), defaultWeightFor(ct));
        }
    }

    public static boolean isPreferredTechnique(CTData ct) {
        return ct != null && isPreferredTechniqueNumber(ct.getTechniqueNumber());
    }

    public static boolean isPreferredTechniqueNumber(int technique) {
        return switch (technique) {
            case 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                 19, 20, 21, 22, 28, 29, 30, 31, 32, 35, 38, 39,
                 40, 41, 45, 71, 72, 84, 96, 115, 125 -> true;
            default -> false;
        };
    }

    public static double defaultWeightFor(CTData ct) {
        // Every number accepted by isPreferredTechniqueNumber has a nonzero case here, so the 0.0
        // default is only reached by numbers that ensureKnownTechniqueWeights never inserts.
        // Technique 2 ranks highest at 125, followed by 5 at 120.
        return switch (ct.getTechniqueNumber()) {
            case 2 -> 125.0;
            case 1 -> 115.0;
            case 5 -> 120.0;
            case 115 -> 112.0;
            case 96 -> 108.0;
            case 16 -> 104.0;
            case 20 -> 100.0;
            case 29 -> 98.0;
            case 10, 71, 72 -> 92.0;
            case 39 -> 92.0;
            case 84 -> 96.0;
            case 7, 9, 15, 38, 41 -> 86.0;
            case 125 -> 86.0;
            case 6, 8, 11, 13, 19, 30 -> 72.0;
            case 12, 14, 45, 40 -> 62.0;
            case 21, 22 -> 62.0;
            case 35 -> 62.0;
            case 28 -> 62.0;
            case 31 -> 62.0;
            case 32 -> 62.0;
            default -> 0.0;
        };
    }

    /**
     * Returns the configured weight for a given technique number.
     */
    public static double getWeight(int techniqueNumber) {
        // Technique 0 scores nothing even if a weight were stored for it. Numbers absent from the
        // map also give 0.0.
        if (techniqueNumber == 0) return 0;
        return ACTIVE_CONFIG.getCtWeights().getOrDefault(techniqueNumber, 0.0);
    }

    /**
     * Computes the targeting score for a player: the higher technique weight
     * plus a grade bonus, minus a penalty for the distance to Kenjaku.
     */
    public static double scorePlayer(Player player, Entity kenjaku) {
        double[] values = readPlayerValues(player);
        int ct1 = (int) values[0];
        int ct2 = (int) values[1];
        double level = values[2];

        // Only the better of the two techniques counts, so a second technique never lowers the
        // score.
        double ctWeight = Math.max(getWeight(ct1), getWeight(ct2));
        SorcererRank rank = SorcererRank.fromPlayerLevel(level);
        // With no kenjaku entity the distance term is zero. Otherwise the m_20280_ result is
        // clamped at zero before the square root, so sqrt never sees a negative value.
        double distance = kenjaku == null ? 0 : Math.sqrt(Math.max(0, kenjaku.m_20280_(player)));
        // With grade weight 12 and penalty 0.35, a player with technique 2 (125), rank ordinal 3
        // and an m_20280_ result of 100 scores 125 + 36 - 3.5 = 157.5.
        return ctWeight + (rank.ordinal() * ACTIVE_CONFIG.getGradeWeight()) - (distance * ACTIVE_CONFIG.getDistancePenalty());
    }

    private static void normalizeAutomaticTargeting(KenjakuConfig config) {
        // The stored grade and distance values are overwritten each time, so what the file holds
        // for them never takes effect.
        config.setGradeWeight(AUTOMATIC_GRADE_WEIGHT);
        config.setDistancePenalty(AUTOMATIC_DISTANCE_PENALTY);
    }

    private static double[] readPlayerValues(Player player) {
        // Technique 1, technique 2, player level; level defaults to 1 without the capability.
        double[] values = { 0, 0, 1 };
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(vars -> {
                    // The values are held as doubles here and truncated back to int in
                    // scorePlayer.
                    values[0] = vars.PlayerCurseTechnique;
                    values[1] = vars.PlayerCurseTechnique2;
                    values[2] = vars.PlayerLevel;
                });
        return values;
    }
}
