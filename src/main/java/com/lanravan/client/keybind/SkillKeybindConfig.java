/*
 * Stores a map from integer ability ids to input keys, read lazily from a JSON file under the game
 * config folder on the first get() call and rewritten after every change. Keys are written as
 * their string names and parsed back on load. Insertion order is kept, so the file lists bindings
 * in the order they were set. Every public method synchronizes on the single shared instance.
 */
package com.lanravan.client.keybind;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Persistent storage for ability keybinds (ability id -> key).
 * File is stored under config/lanravan/skill_keybinds.json.
 */
public final class SkillKeybindConfig {
    private static final String FILE_NAME = "skill_keybinds.json";

    private static final SkillKeybindConfig INSTANCE = new SkillKeybindConfig();

    private final Map<Integer, InputConstants.Key> bindings = new LinkedHashMap<>();
    /**
     * This is set before the file is read, so a load that fails is not retried on later get()
     * calls.
     */
    private boolean loaded = false;

    private SkillKeybindConfig() {
    }

    public static SkillKeybindConfig get() {
        if (!INSTANCE.loaded) INSTANCE.load();
        return INSTANCE;
    }

    public synchronized Map<Integer, InputConstants.Key> getAll() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(bindings));
    }

    public synchronized InputConstants.Key getBinding(int abilityId) {
        // An unbound id yields InputConstants.f_84822_ instead of null. setBinding treats that
        // same value as clearing a binding.
        return bindings.getOrDefault(abilityId, InputConstants.f_84822_);
    }

    public synchronized boolean isBound(int abilityId) {
        InputConstants.Key k = bindings.get(abilityId);
        return k != null && k != InputConstants.f_84822_;
    }

    public synchronized void setBinding(int abilityId, InputConstants.Key key) {
        if (key == null || key == InputConstants.f_84822_) {
            bindings.remove(abilityId);
        } else {
            // Each key stays tied to at most one ability. For example, if ability 3 holds a key
            // and setBinding(5, sameKey) runs, ability 3 loses the key and only ability 5 keeps
            // it.
            bindings.entrySet().removeIf(e -> e.getValue().equals(key));
            bindings.put(abilityId, key);
        }
        save();
    }

    public synchronized void clearBinding(int abilityId) {
        // The file is written only when an entry was actually removed.
        if (bindings.remove(abilityId) != null) save();
    }

    public synchronized Integer findAbilityForKey(InputConstants.Key key) {
        if (key == null || key == InputConstants.f_84822_) return null;
        for (Map.Entry<Integer, InputConstants.Key> e : bindings.entrySet()) {
            if (e.getValue().equals(key)) return e.getKey();
        }
        return null;
    }

    private Path file() {
        Path dir = FMLPaths.CONFIGDIR.get().resolve("lanravan");
        // A failure here is ignored. The later write then fails and is logged by save().
        try { Files.createDirectories(dir); } catch (IOException ignored) {}
        return dir.resolve(FILE_NAME);
    }

    private synchronized void load() {
        loaded = true;
        bindings.clear();
        Path p = file();
        if (!Files.exists(p)) return;
        try {
            String json = Files.readString(p);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                // A non-numeric property name throws here. That exception bypasses the per-key
                // catch and reaches the outer catch, so the remaining entries are not loaded.
                int abilityId = Integer.parseInt(entry.getKey());
                String keyDesc = entry.getValue().getAsString();
                InputConstants.Key key;
                try {
                    key = InputConstants.m_84851_(keyDesc);
                } catch (Exception ignored) {
                    // A key description that cannot be parsed drops only that entry.
                    continue;
                }
                if (key != InputConstants.f_84822_) bindings.put(abilityId, key);
            }
        } catch (Exception e) {
            LanraVanMain.LOGGER.warn("[LanraVan] Failed to load skill keybinds: {}", e.toString());
        }
    }

    public synchronized void save() {
        JsonObject root = new JsonObject();
        for (Map.Entry<Integer, InputConstants.Key> e : bindings.entrySet()) {
            root.addProperty(String.valueOf(e.getKey()), e.getValue().m_84874_());
        }
        try {
            // This overwrites the whole file with the current map, one property per ability id,
            // with the key's name as the value.
            Files.writeString(file(), root.toString());
        } catch (IOException e) {
            LanraVanMain.LOGGER.warn("[LanraVan] Failed to save skill keybinds: {}", e.toString());
        }
    }
}
