/*
 * Answers whether the JujutsuAlm mod is loaded and whether a technique or skill id belongs to one
 * of the two technique ids it handles. Before init() runs, isAlmLoaded queries ModList on every
 * call. After init(), it returns the flag cached there.
 */
package com.lanravan.compat;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JujutsuAlmCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    // Technique IDs handled by JujutsuAlm (skill IDs are technique * 100 + index)
    public static final int ALM_CT_ID  = 50;
    public static final int SOUND_CT_ID = 51;

    private static boolean initialized = false;
    private static boolean almLoaded   = false;

    public static boolean isAlmLoaded() {
        // Until init() has run, each call asks ModList again instead of reading almLoaded.
        return initialized ? almLoaded : ModList.get().isLoaded("jujutsualm");
    }

    public static boolean isAlmManagedTechnique(int technique) {
        return isAlmLoaded() && (technique == ALM_CT_ID || technique == SOUND_CT_ID);
    }

    public static boolean isAlmManagedSkill(int skill) {
        // Integer division gives the technique id: for example, skill 5103 / 100 = 51, which is
        // SOUND_CT_ID. Zero and negative skill ids are never treated as managed.
        return skill > 0 && isAlmManagedTechnique(skill / 100);
    }

    /** Caches whether JujutsuAlm is loaded and logs it once. */
    public static void init() {
        // Repeat calls return early, so the detection log line appears at most once.
        if (initialized) return;
        initialized = true;
        almLoaded = ModList.get().isLoaded("jujutsualm");
        if (almLoaded) {
            LOGGER.info("[LanraVan] JujutsuAlm detected; leaving techniques {} and {} to it.", ALM_CT_ID, SOUND_CT_ID);
        }
    }
}
