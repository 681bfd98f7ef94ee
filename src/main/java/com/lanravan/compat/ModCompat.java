/*
 * Detects optional mods by id and caches each answer, so later checks skip ModList. The constants
 * are the mod ids behind the one-line getters. JujutsuAddonCompat, for example, tests
 * isJujutsuAddonLoaded before any reflective access.
 */
package com.lanravan.compat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.ModList;

/**
 * Central soft-dependency detection. Integrations check a mod id through here,
 * so a missing mod is simply inactive. Results are cached per mod id.
 */
public final class ModCompat {

    public static final String HOPE = "jujutsuhope";
    public static final String FAITH = "jujutsufaith";
    public static final String REAPER = "jujutsureaper";
    public static final String ANOMALIES = "anomalies";
    public static final String JJC_LIBRARY = "jjclibrary";
    public static final String EXPANSION = "tojimod";
    public static final String SLOP = "jujutsuslop";
    public static final String JJSNR = "savev";
    public static final String JUJUTSU_ADDON = "jja";

    /**
     * Holds only answers read from a live ModList, so a cached true or false is never recomputed.
     * Two threads asking about the same uncached id at once may both query ModList and store the
     * same result.
     */
    private static final Map<String, Boolean> LOADED = new ConcurrentHashMap<>();

    private ModCompat() {}

    public static boolean isLoaded(String modId) {
        // A missing entry means the id was never resolved, or the query came before ModList
        // existed.
        Boolean cached = LOADED.get(modId);
        if (cached != null) return cached;
        ModList list = ModList.get();
        if (list == null) return false; // too-early query: don't cache, re-check later
        boolean loaded = list.isLoaded(modId);
        // The result is cached only after ModList was available, so a null ModList never leaves a
        // stale false behind.
        LOADED.put(modId, loaded);
        return loaded;
    }

    public static boolean isHopeLoaded() { return isLoaded(HOPE); }
    public static boolean isFaithLoaded() { return isLoaded(FAITH); }
    public static boolean isReaperLoaded() { return isLoaded(REAPER); }
    public static boolean isAnomaliesLoaded() { return isLoaded(ANOMALIES); }
    public static boolean isJjcLibraryLoaded() { return isLoaded(JJC_LIBRARY); }
    public static boolean isExpansionLoaded() { return isLoaded(EXPANSION); }
    public static boolean isSlopLoaded() { return isLoaded(SLOP); }
    public static boolean isJjsnrLoaded() { return isLoaded(JJSNR); }
    public static boolean isJujutsuAddonLoaded() { return isLoaded(JUJUTSU_ADDON); }
}
