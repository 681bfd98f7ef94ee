package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Consumer;

import net.minecraftforge.fml.ModList;

/**
 * Bundles all server-config domains (ct, entity, overall, misc, kenjaku) into a
 * single JSON blob, stamped with the mod version that wrote it.
 */
public final class ConfigBundle {

    /** Key of the mod-version stamp recorded on every export. */
    public static final String VERSION_KEY = "jjrbBundleVersion";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Serialize all config domains into one bundle JSON. */
    public static String serialize() {
        JsonObject root = new JsonObject();
        // The version stamp is only written, never checked, when a bundle is applied.
        root.addProperty(VERSION_KEY, modVersion());

        // Each manager's JSON is re-parsed so it nests as an object rather than an escaped string.
        root.add("ct", parse(CTConfigManager.serializeToJson()));
        root.add("entity", parse(EntityConfigManager.serializeToJson()));
        root.add("overall", parse(OverallConfigManager.serializeToJson()));
        root.add("misc", parse(MiscConfigManager.serializeToJson()));
        root.add("kenjaku", parse(KenjakuConfigManager.serializeToJson()));

        return GSON.toJson(root);
    }

    /**
     * Apply a bundle, replacing and saving every config domain present in it.
     */
    public static void applyOnServer(String bundleJson) {
        // Throws if the input is not a JSON object. No section has been applied at that point.
        JsonObject root = JsonParser.parseString(bundleJson).getAsJsonObject();

        // Sections are applied in order and each one is saved at once. A failure partway through
        // leaves earlier domains replaced and saved.
        applySection(root, "ct", CTConfigManager::replaceConfigFromJson, CTConfigManager::save);
        applySection(root, "entity", EntityConfigManager::replaceConfigFromJson, EntityConfigManager::save);
        applySection(root, "overall", OverallConfigManager::replaceConfigFromJson, OverallConfigManager::save);
        applySection(root, "misc", MiscConfigManager::replaceConfigFromJson, MiscConfigManager::save);
        applySection(root, "kenjaku", KenjakuConfigManager::replaceConfigFromJson, KenjakuConfigManager::save);
    }

    private static void applySection(JsonObject root, String key,
                                     Consumer<String> apply, Runnable save) {
        // A missing or non-object section leaves that domain unchanged and unsaved.
        if (root.has(key) && root.get(key).isJsonObject()) {
            apply.accept(GSON.toJson(root.get(key)));
            save.run();
        }
    }

    private static JsonElement parse(String json) {
        return JsonParser.parseString(json);
    }

    /** Mod version stamp for the bundle. */
    private static String modVersion() {
        try {
            return ModList.get()
                    .getModContainerById("lanravan")
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("unknown");
        } catch (Throwable t) {
            return "unknown";
        }
    }

    private ConfigBundle() {}
}
