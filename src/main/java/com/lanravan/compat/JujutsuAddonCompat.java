package com.lanravan.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges {@code LanraVan}'s technique wheel to {@code JujutsuAddon}'s
 * empty wheel slots. We ask JJA for the companion technique it would give a given
 * slot, and only slots it reports as filled by such a candidate are used.
 *
 * <p>Soft dependency: every JJA reference is reflective. When the mod is absent
 * {@link ModCompat#isJujutsuAddonLoaded()} is false and {@link #emptySlotCandidate}
 * returns {@code null} without loading JJA's classes.
 */
public final class JujutsuAddonCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final String INJECTOR_CLASS =
        "com.arf8vhg7.jja.jujutsu.ct.selection.TechniqueSelectionAddonInjector";

    // Name of an empty slot; passed as both the current skill and the equipped option.
    private static final String EMPTY_NAME = "-----";

    /** A companion technique JJA would inject into an empty slot. */
    public record Candidate(String name, double cost, boolean passive, boolean physical) {}

    private static Method resolveMethod;
    private static Method isEmptyMethod;
    private static Method nameMethod;
    private static Method costMethod;
    private static Method passiveMethod;
    private static Method physicalMethod;

    /** Set once JJA refuses or returns something we cannot read; we then stop probing. */
    private static boolean unavailable;

    private JujutsuAddonCompat() {}

    /**
     * The companion technique JJA would place in {@code slot} of {@code technique},
     * or {@code null} when JJA is absent, leaves the slot empty, or declines it.
     */
    public static Candidate emptySlotCandidate(Entity caster, int technique, int slot) {
        // A null caster returns null without disabling later probes.
        if (caster == null || unavailable || !ModCompat.isJujutsuAddonLoaded()) return null;
        try {
            // Looked up lazily, so JJA's class is only loaded once the mod is present and a slot
            // is first asked about.
            if (resolveMethod == null) {
                Class<?> injector = Class.forName(INJECTOR_CLASS);
                resolveMethod = injector.getMethod("resolveEmptySlotCandidate",
                    Entity.class, String.class, Object.class, double.class, double.class);
            }
            // Technique and slot are passed as doubles to match the double parameters of the
            // looked-up method.
            Object candidate = resolveMethod.invoke(null, caster, EMPTY_NAME, EMPTY_NAME,
                (double) technique, (double) slot);
            if (candidate == null) return null;

            // Accessors come from the candidate's runtime class, since the resolver's return type
            // is not referenced here.
            bindCandidateAccessors(candidate.getClass());
            if ((boolean) isEmptyMethod.invoke(candidate)) return null;

            String name = (String) nameMethod.invoke(candidate);
            // These casts unbox, so a null or differently typed result throws and is caught below.
            double cost = (double) costMethod.invoke(candidate);
            boolean passive = (boolean) passiveMethod.invoke(candidate);
            boolean physical = (boolean) physicalMethod.invoke(candidate);
            return new Candidate(name, cost, passive, physical);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Any failure disables probing for the rest of the run; nothing resets this flag.
            unavailable = true;
            LOGGER.warn("[LanraVan] JujutsuAddon technique selection is not readable, "
                + "its extra wheel slots stay hidden: {}", e.toString());
            return null;
        }
    }

    /** Binds the candidate's accessors from its <em>runtime</em> class. */
    private static void bindCandidateAccessors(Class<?> cls) throws NoSuchMethodException {
        // Cached accessors are reused while the new candidate's class is the cached declaring
        // class or a subtype of it; otherwise all five are rebound.
        if (isEmptyMethod != null && isEmptyMethod.getDeclaringClass().isAssignableFrom(cls)) return;
        isEmptyMethod = cls.getMethod("isEmpty");
        nameMethod = cls.getMethod("name");
        costMethod = cls.getMethod("cost");
        passiveMethod = cls.getMethod("passive");
        physicalMethod = cls.getMethod("physical");
    }

    /**
     * Whether {@code slot} of {@code technique} may be filled, per JJA's candidate
     * for it.
     *
     * <p>Conservative on failure: once the probe has failed, the slot is treated as
     * available. {@code false} when JJA is not installed at all.
     */
    public static boolean isSlotAvailable(Entity caster, int technique, int slot) {
        if (!ModCompat.isJujutsuAddonLoaded()) return false;
        if (unavailable) return true;
        // The trailing check makes a failure during this very call count as available, matching
        // the early return above.
        return emptySlotCandidate(caster, technique, slot) != null || unavailable;
    }
}
