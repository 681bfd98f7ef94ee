package com.lanravan.client.data;

import com.lanravan.data.CTData;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of the local player's CT override.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientPlayerCTOverrideCache {

    /**
     * Null means no override; volatile makes a set() visible to readers on other threads.
     */
    private static volatile CTData override = null;

    private ClientPlayerCTOverrideCache() {}

    public static void set(CTData ct) { override = ct; }

    public static CTData get() { return override; }

    /** @return the cached override if {@code override.getTechniqueNumber() == techniqueNumber}, else null. */
    public static CTData getOverrideForTechnique(int techniqueNumber) {
        // Read once into a local so a concurrent set() cannot change it between the null check and
        // the comparison.
        CTData ov = override;
        if (ov == null) return null;
        return ov.getTechniqueNumber() == techniqueNumber ? ov : null;
    }
}
