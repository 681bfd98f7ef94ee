/*
 * Keeps a concurrent map of per-entity overrides keyed by entity id and answers stat lookups by
 * preferring an override and falling back to EntityDefaults. Changes go through update,
 * clearOverride and resetAll. Overrides that end up equal to the defaults are dropped, and each
 * change bumps a version counter so readers can notice it. load reads entities.json from the Forge
 * config directory, keeps only ids EntityDefaults knows, rewrites outdated clashing power values
 * and saves the file if any changed. save writes the map back, and serializeToJson and
 * replaceConfigFromJson move the same JSON shape around as a string.
 */
package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads/saves per-entity overrides for max health, damage multipliers and clashing power.
 */
public final class EntityConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Pretty printing keeps both the saved file and the serialized string readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Overrides that differ from the entity defaults. */
    private static final Map<String, EntityConfig> OVERRIDES = new ConcurrentHashMap<>();

    /** Bumped every time overrides are mutated. */
    private static volatile int configVersion = 0;

    /**
     * Until this runs the map is empty, so every lookup answers from the defaults.
     */
    public static void init() {
        load();
    }

    /**
     * Everything lives in a lanravan folder inside the Forge config directory; save creates that
     * folder when it is missing.
     */
    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve("lanravan");
    }

    private static Path getConfigFile() {
        return getConfigDir().resolve("entities.json");
    }

    public static int getConfigVersion() {
        return configVersion;
    }

    /**
     * Returns the override's max health if there is one, otherwise the default, or 0 when
     * EntityDefaults doesn't know the id.
     */
    public static double getEffectiveMaxHealth(String entityId) {
        EntityConfig override = OVERRIDES.get(entityId);
        if (override != null) return override.getMaxHealth();
        EntityDefaults def = EntityDefaults.get(entityId);
        return def != null ? def.getDefaultMaxHealth() : 0;
    }

    /**
     * Returns exactly what getEffectiveDamageMultiplier does, so callers get a multiplier (1.0 for
     * an unknown id), not a damage amount.
     */
    public static double getEffectiveAttackDamage(String entityId) {
        return getEffectiveDamageMultiplier(entityId);
    }

    public static double getEffectiveDamageMultiplier(String entityId) {
        EntityConfig override = OVERRIDES.get(entityId);
        if (override != null) return override.getDamageMultiplier();
        EntityDefaults def = EntityDefaults.get(entityId);
        return def != null ? def.getDefaultDamageMultiplier() : 1.0;
    }

    /**
     * Unlike the other lookups, an override wins here only when it carries its own clashing power;
     * -1.0 is returned for an id with no defaults.
     */
    public static double getEffectiveClashingPower(String entityId) {
        EntityConfig override = OVERRIDES.get(entityId);
        if (override != null && override.hasClashingPowerOverride()) return override.getClashingPower();
        EntityDefaults def = EntityDefaults.get(entityId);
        return def != null ? def.getDefaultClashingPower() : -1.0;
    }

    public static boolean hasOverride(String entityId) {
        return OVERRIDES.containsKey(entityId);
    }

    public static EntityConfig getOverride(String entityId) {
        return OVERRIDES.get(entityId);
    }

    /**
     * This is a live view of the map's values, so it reflects later changes and has no fixed
     * order.
     */
    public static Collection<EntityConfig> getAllOverrides() {
        return OVERRIDES.values();
    }

    /**
     * Passes in the current effective clashing power, so changing health and damage keeps whatever
     * clashing power the entity has now, whether it comes from an override or the default.
     */
    public static void update(String entityId, double maxHealth, double damageMultiplier) {
        update(entityId, maxHealth, damageMultiplier, getEffectiveClashingPower(entityId));
    }

    /**
     * Unknown ids are logged and ignored without bumping the version. Values are compared exactly
     * with Double.compare, so setting all three back to their defaults deletes the entry instead
     * of storing a copy of the defaults.
     */
    public static void update(String entityId, double maxHealth, double damageMultiplier,
                              double clashingPower) {
        EntityDefaults def = EntityDefaults.get(entityId);
        if (def == null) {
            LOGGER.warn("[LanraVan] Tried to override unknown entity '{}'", entityId);
            return;
        }

        boolean isDefault =
                Double.compare(maxHealth, def.getDefaultMaxHealth()) == 0
                && Double.compare(damageMultiplier, def.getDefaultDamageMultiplier()) == 0
                && Double.compare(clashingPower, def.getDefaultClashingPower()) == 0;

        if (isDefault) {
            OVERRIDES.remove(entityId);
        } else {
            // A new object replaces any earlier override, so a caller still holding the old one
            // from getOverride won't see this change.
            EntityConfig cfg = new EntityConfig(entityId, maxHealth, damageMultiplier);
            cfg.setClashingPower(clashingPower);
            OVERRIDES.put(entityId, cfg);
        }

        // The version is bumped in both branches, even when the stored state ends up the same.
        configVersion++;
    }

    public static void clearOverride(String entityId) {
        // Only an actual removal counts as a change.
        if (OVERRIDES.remove(entityId) != null) {
            configVersion++;
        }
    }

    public static void resetAll() {
        OVERRIDES.clear();
        configVersion++;
    }

    /**
     * Clearing first means a missing or unreadable file leaves no overrides. Entries read before a
     * failure partway through the file do stay in the map.
     */
    public static void load() {
        Path configFile = getConfigFile();
        OVERRIDES.clear();
        if (!Files.exists(configFile)) {
            LOGGER.info("[LanraVan] No entity overrides file (using defaults).");
            configVersion++;
            return;
        }
        boolean migrated = false;
        try (Reader reader = new InputStreamReader(new FileInputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing entities array is read as no overrides. Ids EntityDefaults doesn't know
            // are dropped, and when an id repeats, the later entry wins.
            if (root.has("entities")) {
                JsonArray arr = root.getAsJsonArray("entities");
                for (JsonElement el : arr) {
                    EntityConfig cfg = EntityConfig.fromJson(el.getAsJsonObject());
                    if (EntityDefaults.contains(cfg.getEntityId())) {
                        OVERRIDES.put(cfg.getEntityId(), cfg);
                    }
                }
            }
            // Migration runs only after the whole array has parsed. An exception skips it, so
            // migrated stays false and nothing is saved over the broken file.
            migrated = migrateLegacyClashingPowerDefaults();
            LOGGER.info("[LanraVan] Loaded {} entity overrides.", OVERRIDES.size());
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to load entity overrides", e);
        }
        // The version is bumped on every path, whether the load succeeded or failed.
        configVersion++;
        // Saving here writes the rewritten clashing power values to the file.
        if (migrated) {
            save();
        }
    }

    /**
     * Runs the check below for each listed id and old value, and reports whether any of them
     * changed an override. The non-short-circuit OR-assignment makes every call run even after an
     * earlier one has returned true.
     */
    private static boolean migrateLegacyClashingPowerDefaults() {
        boolean migrated = false;
        migrated |= migrateLegacyClashingPowerDefault("sukuna", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("mahito", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("jogo", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("dagon", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("yorozu", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("hanami", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("hakari_kinji", 44.0D);
        migrated |= migrateLegacyClashingPowerDefault("higuruma_hiromi", 33.0D);
        migrated |= migrateLegacyClashingPowerDefault("mei_mei", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("miguel", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_naoya", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("rozetsu", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("itadori_yuji", 17.0D);
        migrated |= migrateLegacyClashingPowerDefault("itadori_yuji_shibuya", 20.0D);
        migrated |= migrateLegacyClashingPowerDefault("itadori_yuji_shinjuku", 28.0D);
        migrated |= migrateLegacyClashingPowerDefault("fushiguro_megumi", 17.0D);
        migrated |= migrateLegacyClashingPowerDefault("nobara_kugisaki", 14.0D);
        migrated |= migrateLegacyClashingPowerDefault("inumaki_toge", 19.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_maki", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_maki_culling_game", 34.0D);
        migrated |= migrateLegacyClashingPowerDefault("hoshi_kirara", 15.0D);
        migrated |= migrateLegacyClashingPowerDefault("yaga_masamichi", 20.0D);
        migrated |= migrateLegacyClashingPowerDefault("kusakabe_atsuya", 23.0D);
        migrated |= migrateLegacyClashingPowerDefault("miwa_kasumi", 14.0D);
        migrated |= migrateLegacyClashingPowerDefault("nishimiya_momo", 15.0D);
        migrated |= migrateLegacyClashingPowerDefault("kamo_noritoshi", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("mechamaru", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("geto_suguru", 23.0D);
        migrated |= migrateLegacyClashingPowerDefault("geto_suguru_curse_user", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("gojo_satoru_school_days", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("mei_mei", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("nanami_kento", 20.0D);
        migrated |= migrateLegacyClashingPowerDefault("ino_takuma", 19.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_naobito", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_naoya", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_jinichi", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_ogi", 20.0D);
        migrated |= migrateLegacyClashingPowerDefault("yoshino_junpei", 14.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_ranta", 20.0D);
        migrated |= migrateLegacyClashingPowerDefault("kukuru", 13.0D);
        migrated |= migrateLegacyClashingPowerDefault("fushiguro_toji", 35.0D);
        migrated |= migrateLegacyClashingPowerDefault("fushiguro_toji_bug", 35.0D);
        migrated |= migrateLegacyClashingPowerDefault("q", 14.0D);
        migrated |= migrateLegacyClashingPowerDefault("mimiko", 12.0D);
        migrated |= migrateLegacyClashingPowerDefault("nanako", 12.0D);
        migrated |= migrateLegacyClashingPowerDefault("negi_toshihisa", 14.0D);
        migrated |= migrateLegacyClashingPowerDefault("larue", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("miguel", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("miguel_dancer", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("kumiya_juzo", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("awasaka_jiro", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("eso", 19.0D);
        migrated |= migrateLegacyClashingPowerDefault("kechizu", 19.0D);
        migrated |= migrateLegacyClashingPowerDefault("choso", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("haba", 12.0D);
        migrated |= migrateLegacyClashingPowerDefault("hanyu", 12.0D);
        migrated |= migrateLegacyClashingPowerDefault("charles_bernard", 16.0D);
        migrated |= migrateLegacyClashingPowerDefault("kashimo_hajime", 29.0D);
        migrated |= migrateLegacyClashingPowerDefault("kurusu_hana", 17.0D);
        migrated |= migrateLegacyClashingPowerDefault("hazenoki", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("reggie_star", 22.0D);
        migrated |= migrateLegacyClashingPowerDefault("daido_hagane", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("miyo_rokujushi", 26.0D);
        migrated |= migrateLegacyClashingPowerDefault("shigemo_haruta", 12.0D);
        migrated |= migrateLegacyClashingPowerDefault("suda_manami", 15.0D);
        migrated |= migrateLegacyClashingPowerDefault("bayer", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_nobuaki", 18.0D);
        migrated |= migrateLegacyClashingPowerDefault("zenin_chojuro", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("todo_aoi", 21.0D);
        migrated |= migrateLegacyClashingPowerDefault("panda_normal", 16.0D);
        migrated |= migrateLegacyClashingPowerDefault("rika", 30.0D);
        migrated |= migrateLegacyClashingPowerDefault("rika_2", 26.0D);
        return migrated;
    }

    /**
     * Touches only an existing override for a known id whose clashing power equals oldValue
     * exactly. That override gets the current default clashing power, and if its health and
     * multiplier also equal the defaults, the whole override is removed. For example, an override
     * holding the default health and multiplier plus the old value becomes pure defaults and
     * disappears. Both cases return true so that load saves the file.
     */
    private static boolean migrateLegacyClashingPowerDefault(String entityId, double oldValue) {
        EntityConfig cfg = OVERRIDES.get(entityId);
        EntityDefaults def = EntityDefaults.get(entityId);
        if (cfg == null || def == null) {
            return false;
        }
        if (Double.compare(cfg.getClashingPower(), oldValue) != 0) {
            return false;
        }

        cfg.setClashingPower(def.getDefaultClashingPower());
        if (Double.compare(cfg.getMaxHealth(), def.getDefaultMaxHealth()) == 0
                && Double.compare(cfg.getDamageMultiplier(), def.getDefaultDamageMultiplier()) == 0
                && Double.compare(cfg.getClashingPower(), def.getDefaultClashingPower()) == 0) {
            OVERRIDES.remove(entityId);
        }
        return true;
    }

    /**
     * Errors, including a failed directory creation or write, are logged rather than thrown, so
     * callers can't tell whether the file changed. Entries are written in the map's iteration
     * order, which ConcurrentHashMap leaves unspecified.
     */
    public static void save() {
        Path configDir = getConfigDir();
        Path configFile = getConfigFile();
        try {
            Files.createDirectories(configDir);
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (EntityConfig cfg : OVERRIDES.values()) {
                arr.add(cfg.toJson());
            }
            root.add("entities", arr);
            // Opening the FileOutputStream truncates the existing file before Gson writes to it.
            try (Writer writer = new OutputStreamWriter(
                    new FileOutputStream(configFile.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("[LanraVan] Saved {} entity overrides.", OVERRIDES.size());
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to save entity overrides", e);
        }
    }

    /**
     * Builds the same root object with an entities array that save writes, but returns it as a
     * string; replaceConfigFromJson reads this shape.
     */
    public static String serializeToJson() {
        JsonObject root = new JsonObject();
        JsonArray arr = new JsonArray();
        for (EntityConfig cfg : OVERRIDES.values()) {
            arr.add(cfg.toJson());
        }
        root.add("entities", arr);
        return GSON.toJson(root);
    }

    /**
     * Parsing into a separate map first means malformed input throws before OVERRIDES is touched,
     * so a failed sync keeps the current overrides. Unknown ids are dropped as in load, but no
     * legacy migration or save happens here.
     */
    public static void replaceConfigFromJson(String json) {
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            Map<String, EntityConfig> next = new LinkedHashMap<>();
            if (root.has("entities")) {
                JsonArray arr = root.getAsJsonArray("entities");
                for (JsonElement el : arr) {
                    EntityConfig cfg = EntityConfig.fromJson(el.getAsJsonObject());
                    if (EntityDefaults.contains(cfg.getEntityId())) {
                        next.put(cfg.getEntityId(), cfg);
                    }
                }
            }
            // Clearing and then adding replaces the whole set, so any id absent from the input
            // loses its override.
            OVERRIDES.clear();
            OVERRIDES.putAll(next);
            configVersion++;
            LOGGER.info("[LanraVan] Synced {} entity overrides from server.", OVERRIDES.size());
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to apply synced entity overrides", e);
        }
    }
}
