package com.lanravan;

/**
 * How health follows an attribute override.
 */
public final class EntityHealthPolicy {

    private EntityHealthPolicy() {
    }

    /**
     * What health should be once the new attributes are in place.
     *
     * <p>An entity not loaded from disk and at full health takes the new maximum;
     * otherwise health is capped at the new maximum, so an entity loaded from disk
     * keeps its deficit.
     */
    public static float afterOverride(float health, double oldMax, double newMax, boolean loadedFromDisk) {
        // With old max 20 and new max 40, a fresh entity at 20 gets 40, and one at 15 keeps 15. A
        // loaded entity at 20 also keeps 20.
        if (!loadedFromDisk && health >= oldMax) {
            return (float) newMax;
        }
        return (float) Math.min(health, newMax);
    }
}
