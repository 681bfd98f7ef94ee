/*
 * Reads technique and skill data, plus clash power values, from the jjclibary mod through
 * reflection. The two clashPower methods are looked up once and cached. techniques() reads the
 * mod's entries again on every call and maps each entry and move into the Skill and Technique
 * records. Display names come from the providing mod's English language file. Failures produce 0
 * or an empty list instead of an exception.
 */
package com.lanravan.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JjcLibaryCompat {

    public static final String MOD_ID = "jjclibary";

    private static final String TECHNIQUES = "com.almirion.jjclibary.technique.Techniques";

    /**
     * The advancement component holds the move's skill value as text, or an empty string when the
     * move's grade is null.
     */
    public record Skill(int slot, String name, double cost, boolean physical, String advancement) {}

    public record Technique(int id, String name, List<Skill> skills) {}

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static boolean resolved;
    private static Method clashPower;
    private static Method clashPowerOfCt;

    private JjcLibaryCompat() {}

    public static boolean isLoaded() {
        return ModCompat.isLoaded(MOD_ID);
    }

    private static synchronized void resolve() {
        // resolved is set first, so failed lookups are not retried. The two methods are looked up
        // separately, so either can be present without the other.
        if (resolved) return;
        resolved = true;
        if (!isLoaded()) return;
        try {
            Class<?> techniques = Class.forName(TECHNIQUES);
            clashPower = techniques.getMethod("clashPower", Entity.class);
        } catch (Throwable t) {
            LOGGER.warn("[LanraVan] JJCLibary is present but Techniques.clashPower is not readable; its domain clash minimums will not apply: {}", t.toString());
        }
        // A failure here is silent: clashPowerOfCt stays null and clashPower(int) returns 0.
        try {
            clashPowerOfCt = Class.forName(TECHNIQUES).getMethod("clashPower", int.class);
        } catch (Throwable ignored) {
        }
    }

    public static int clashPower(Entity entity) {
        resolve();
        // Returns 0 when the method is missing, the entity is null or the call throws.
        if (clashPower == null || entity == null) return 0;
        try {
            return ((Number) clashPower.invoke(null, entity)).intValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static int clashPower(int techniqueId) {
        resolve();
        if (clashPowerOfCt == null) return 0;
        try {
            return ((Number) clashPowerOfCt.invoke(null, techniqueId)).intValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    public static List<Technique> techniques() {
        if (!isLoaded()) return List.of();
        try {
            List<?> entries = (List<?>) Class.forName(TECHNIQUES).getMethod("entries").invoke(null);
            List<Technique> out = new ArrayList<>();
            for (Object entry : entries) {
                Class<?> e = entry.getClass();
                int id = ((Number) e.getMethod("id").invoke(entry)).intValue();
                String key = (String) e.getMethod("key").invoke(entry);

                List<Skill> skills = new ArrayList<>();
                for (Object move : (Object[]) e.getMethod("moves").invoke(entry)) {
                    Class<?> m = move.getClass();
                    String grade = (String) m.getMethod("grade").invoke(move);
                    // String.valueOf turns a null skill value into the text null. A null grade
                    // skips that call and stores an empty string.
                    skills.add(new Skill(
                            ((Number) m.getMethod("slot").invoke(move)).intValue(),
                            translate((String) m.getMethod("key").invoke(move)),
                            ((Number) m.getMethod("cost").invoke(move)).doubleValue(),
                            (Boolean) m.getMethod("physical").invoke(move),
                            grade == null ? "" : String.valueOf(m.getMethod("skill").invoke(move))));
                }
                // Each skill list is stored as an unmodifiable copy, while the returned outer list
                // stays mutable.
                out.add(new Technique(id, translate(key), List.copyOf(skills)));
            }
            return out;
        } catch (Throwable t) {
            // One unreadable entry or move aborts the whole read, so no technique is returned at
            // all.
            LOGGER.warn("[LanraVan] Could not read the JJCLibary techniques; JJC CTs are not editable: {}", t.toString());
            return List.of();
        }
    }

    /**
     * Turns a key into a display name. For a key mymod.move.black_flash missing from mymod's file,
     * the fallback gives Black flash: underscores become spaces, the first letter is upper case
     * and the rest lower case. A null or empty key gives an empty string.
     */
    private static String translate(String key) {
        if (key == null || key.isEmpty()) return "";
        // Names come from the English language file of the mod named by the key's first segment.
        int dot = key.indexOf('.');
        // dot > 0 also treats a key with a leading dot, or with no dot, as its own namespace.
        String namespace = dot > 0 ? key.substring(0, dot) : key;
        // Each namespace's file is read at most once. An unreadable file caches an empty map, so
        // the fallback is used from then on.
        String name = LANG.computeIfAbsent(namespace, JjcLibaryCompat::loadEnglish).get(key);
        if (name != null) return name;
        // Fallback: the last key segment, capitalized.
        String last = key.substring(key.lastIndexOf('.') + 1).replace('_', ' ');
        return last.isEmpty() ? key : Character.toUpperCase(last.charAt(0)) + last.substring(1).toLowerCase(Locale.ROOT);
    }

    // English names cached per mod namespace.
    private static final Map<String, Map<String, String>> LANG = new HashMap<>();

    /**
     * Reads assets/<namespace>/lang/en_us.json from the mod's own file. Only primitive JSON values
     * are kept, through getAsString, and nested objects and arrays are skipped. A missing mod, a
     * missing file or a parse error gives an empty map.
     */
    private static Map<String, String> loadEnglish(String namespace) {
        try {
            IModFileInfo file = ModList.get().getModFileById(namespace);
            if (file == null) return Map.of();
            Path lang = file.getFile().findResource("assets", namespace, "lang", "en_us.json");
            if (!Files.exists(lang)) return Map.of();
            try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                Map<String, String> names = new HashMap<>();
                for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader)
                        .getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) names.put(e.getKey(), e.getValue().getAsString());
                }
                return names;
            }
        } catch (Throwable t) {
            return Map.of();
        }
    }
}
