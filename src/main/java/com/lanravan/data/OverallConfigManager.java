/*
 * Keeps one process-wide OverallConfig and moves it between memory, config/lanravan/overall.json
 * under the Forge config directory, and JSON strings used for syncing. In both the file and the
 * sync string, the config sits under an "overall" key. load reads the file, or writes defaults
 * when the file is absent. save, updateConfig and the two JSON helpers all work on the same static
 * reference, which they replace whole rather than mutate.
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

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the active "Overall Abilities" config and persists it to
 * {@code config/lanravan/overall.json}.
 */
public class OverallConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * volatile so a reference swapped in by load, updateConfig or replaceConfigFromJson is seen by
     * other threads calling getConfig.
     */
    private static volatile OverallConfig ACTIVE_CONFIG = new OverallConfig();

    public static void init() {
        load();
    }

    public static OverallConfig getConfig() {
        return ACTIVE_CONFIG;
    }

    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("lanravan");
    }

    private static Path getConfigFile() {
        return getConfigDir().resolve("overall.json");
    }

    public static void load() {
        Path configFile = getConfigFile();
        // On first run the file is absent, so defaults are written to disk to create it.
        if (!Files.exists(configFile)) {
            LOGGER.info("[LanraVan] No overall config found, generating defaults...");
            ACTIVE_CONFIG = new OverallConfig();
            save();
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A root without "overall" leaves the current config untouched rather than resetting
            // it.
            if (root.has("overall")) {
                ACTIVE_CONFIG = OverallConfig.fromJson(root.getAsJsonObject("overall"));
            }
            LOGGER.info("[LanraVan] Overall config loaded.");
        } catch (Exception e) {
            // The broken file is not rewritten here; it stays on disk until the next save replaces
            // it.
            LOGGER.error("[LanraVan] Failed to load overall config, using defaults", e);
            ACTIVE_CONFIG = new OverallConfig();
        }
    }

    public static void save() {
        Path configDir  = getConfigDir();
        Path configFile = getConfigFile();
        try {
            // Creates config/lanravan if it is absent, so the first save can write the file.
            Files.createDirectories(configDir);
            JsonObject root = new JsonObject();
            root.add("overall", ACTIVE_CONFIG.toJson());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("[LanraVan] Overall config saved.");
        } catch (Exception e) {
            // Failures are only logged, so callers such as updateConfig cannot tell that the write
            // failed.
            LOGGER.error("[LanraVan] Failed to save overall config", e);
        }
    }

    /**
     * The caller's object becomes the active config by reference, so later changes made through
     * that object show up without another save.
     */
    public static void updateConfig(OverallConfig config) {
        ACTIVE_CONFIG = config;
        save();
    }

    /* ----------------------------------------------------------------
       Sync helpers — package/apply config as JSON.
       ---------------------------------------------------------------- */

    /** Serialises the current active config to JSON for transmission. */
    public static String serializeToJson() {
        JsonObject root = new JsonObject();
        root.add("overall", ACTIVE_CONFIG.toJson());
        return GSON.toJson(root);
    }

    /** Replaces the active config from a JSON string received from the server.
     *  Does NOT write the file — purely an in-memory overwrite. */
    public static void replaceConfigFromJson(String json) {
        // Any parse or shape error is logged and leaves the previous active config in place.
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("overall")) {
                ACTIVE_CONFIG = OverallConfig.fromJson(root.getAsJsonObject("overall"));
            }
            LOGGER.info("[LanraVan] Overall config synced from server.");
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to apply synced overall config", e);
        }
    }
}
