/*
 * Keeps one process-wide MiscConfig in a volatile static field and moves it between that field, a
 * pretty-printed misc.json inside a lanravan folder of the Forge config directory, and JSON
 * strings. Every read and write uses the same shape, a root object holding the config under a
 * "misc" key. load falls back to defaults when the file cannot be read, and it writes a default
 * file when none exists. updateConfig swaps the object and then writes it to disk, while
 * replaceConfigFromJson only changes memory.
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

public class MiscConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Volatile, so a reference swapped by load, updateConfig or replaceConfigFromJson is seen by
     * other threads; it starts as defaults so getConfig has a value before init runs.
     */
    private static volatile MiscConfig ACTIVE_CONFIG = new MiscConfig();

    public static void init() {
        load();
    }

    public static MiscConfig getConfig() {
        return ACTIVE_CONFIG;
    }

    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("lanravan");
    }

    private static Path getConfigFile() {
        return getConfigDir().resolve("misc.json");
    }

    public static void load() {
        Path configFile = getConfigFile();
        if (Files.exists(configFile)) {
            try (Reader reader = new InputStreamReader(new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                if (root.has("misc")) {
                    // A root without "misc" keeps the current config and is still logged as
                    // loaded; a root that is not an object, such as an array, throws into the
                    // catch.
                    ACTIVE_CONFIG = MiscConfig.fromJson(root.getAsJsonObject("misc"));
                }
                LOGGER.info("[LanraVan] Misc config loaded.");
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Failed to load misc config, using defaults", e);
                // Resets to defaults but does not rewrite the file, so the unreadable file stays
                // on disk until the next save.
                ACTIVE_CONFIG = new MiscConfig();
            }
        } else {
            LOGGER.info("[LanraVan] No misc config found, generating defaults...");
            ACTIVE_CONFIG = new MiscConfig();
            // Writes the fresh defaults so the file exists for later runs.
            save(); 
        }
    }

    public static void save() {
        Path configDir = getConfigDir();
        Path configFile = getConfigFile();
        try {
            Files.createDirectories(configDir);
            JsonObject root = new JsonObject();
            root.add("misc", ACTIVE_CONFIG.toJson());
            
            // FileOutputStream replaces the file's whole contents.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("[LanraVan] Misc config saved.");
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to save misc config", e);
        }
    }

    public static void updateConfig(MiscConfig config) {
        ACTIVE_CONFIG = config;
        // The active config is swapped before writing, so it stays in use even if save fails.
        save();
    }

    public static String serializeToJson() {
        JsonObject root = new JsonObject();
        root.add("misc", ACTIVE_CONFIG.toJson());
        return GSON.toJson(root);
    }

    public static void replaceConfigFromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (root.has("misc")) {
                // Parse errors are only logged and leave the active config unchanged, unlike load,
                // which resets to defaults.
                ACTIVE_CONFIG = MiscConfig.fromJson(root.getAsJsonObject("misc"));
            }
            LOGGER.info("[LanraVan] Misc config synced from server.");
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to apply synced misc config", e);
        }
    }
}
