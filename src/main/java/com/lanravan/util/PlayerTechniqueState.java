package com.lanravan.util;

/** Primary and secondary techniques of one player's JJK capability. */
public record PlayerTechniqueState(int primary, int secondary) {
    /**
     * While a foreign swap is active, the stored original technique replaces the slot it
     * was taken from (slot 2 is the secondary, anything else the primary).
     */
    public static PlayerTechniqueState resolve(double primary, double secondary, boolean foreignSwap,
                                               int originalSlot, double originalTechnique) {
        // An original technique of 0 or below leaves both slots as given.
        if (foreignSwap && originalTechnique > 0) {
            if (originalSlot == 2) secondary = originalTechnique;
            else primary = originalTechnique;
        }
        // The cast truncates toward zero, so 5.9 becomes 5.
        return new PlayerTechniqueState((int) primary, (int) secondary);
    }

    public boolean hasTechnique(int technique) {
        return primary == technique || secondary == technique;
    }
}
