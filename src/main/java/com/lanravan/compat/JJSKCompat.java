/*
 * Checks once whether the mod with id jujutsucrafts is loaded, through Forge's ModList, keeps the
 * answer in two static flags and logs it when init runs. isJjskLoaded only reads the stored flag,
 * so it reports false until detect or init has been called.
 */
package com.lanravan.compat;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JJSKCompat {

    public static final String MODID = "jujutsucrafts";
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static boolean initialized = false;
    private static boolean jjskLoaded = false;

    public static boolean isJjskLoaded() {
        return jjskLoaded;
    }

    public static boolean detect() {
        // initialized is set before the query, so ModList is asked at most once and later calls
        // just return the stored answer.
        if (initialized) return jjskLoaded;
        initialized = true;
        jjskLoaded = ModList.get().isLoaded(MODID);
        return jjskLoaded;
    }

    /**
     * Initialise la compat JJSK.
     * Détecte le mod et logue le résultat de la détection.
     */
    public static void init() {
        detect();
        if (!jjskLoaded) {
            LOGGER.info("[LanraVan] JJSK not detected, skipping JJSK registry.");
            return;
        }
        LOGGER.info("[LanraVan] JJSK detected, loading JJSK CTs/abilities.");
    }
}
