package com.lanravan.shukuchi;

/**
 * Tunable parameters for the Shukuchi/SpeedStar technique implementation.
 *
 * Adjust here if balance changes.
 */
public final class ShukuchiConstants {

    private ShukuchiConstants() {}

    // --- Technique identity (Shukuchi = technique 52) ---
    public static final int TECHNIQUE_NUMBER = 52;
    /**
     * Separate from TECHNIQUE_NUMBER; both identify the technique in different systems.
     */
    public static final int CT_ID = 80;
    /**
     * Skill IDs follow TECHNIQUE_NUMBER * 100 + slot, so these mean slots 5, 6 and 7 of technique
     * 52.
     */
    public static final int SKILL_ACCEL      = 5205;
    public static final int SKILL_TEMPORAL   = 5206;
    public static final int SKILL_AFTERIMAGES = 5207;

    // --- CE costs ---
    public static final double COST_ACCEL_START  = 50.0;
    /**
     * Costs are in cursed energy units of the base mod.
     */
    public static final double COST_TEMPORAL     = 80.0;
    public static final double COST_AFTERIMAGES  = 120.0;

    // --- Cooldowns (ticks) ---
    public static final int COOLDOWN_ACCEL      = 10;
    /**
     * At 20 ticks per second, 25 ticks is 1.25 s and 110 ticks is 5.5 s.
     */
    public static final int COOLDOWN_TEMPORAL   = 25;
    public static final int COOLDOWN_AFTERIMAGES = 110;

    // --- Accel side-stepping ---
    public static final double ACCEL_SPEED_MULT     = 2.6;    // +160% max speed
    public static final double ACCEL_CE_PER_TICK    = 0.5;
    /**
     * Potion amplifiers are zero-based, so 2 means level III.
     */
    public static final int    ACCEL_SPEED_AMP      = 2;      // vanilla Speed III
    public static final int    ACCEL_HASTE_AMP      = 3;      // vanilla Haste IV
    public static final int    ACCEL_JUMP_AMP       = 2;      // vanilla Jump Boost III

    // --- Temporal Distortion ---
    public static final double TEMPORAL_RANGE       = 9.0;
    public static final double TEMPORAL_HEIGHT      = 5.0;
    public static final double TEMPORAL_DMG         = 7.0;
    /**
     * 20 ticks per second: 100 ticks is 5 s, and 6 stacks total 30 s.
     */
    public static final int    TEMPORAL_SLOW_TICKS  = 100;    // 5 s per stack
    public static final int    TEMPORAL_MAX_STACKS  = 6;      // 6 stacks = 30 s
    public static final int    TEMPORAL_FIELD_TICKS = 120;    // 6 s
    public static final double TEMPORAL_FIELD_RADIUS = 16.0;
    /**
     * Fraction of speed a projectile keeps once slowed inside the field.
     */
    public static final double PROJECTILE_SLOW_FACTOR = 0.2;

    // --- Afterimages ---
    public static final int    AFTERIMAGES_TICKS    = 70;     // 3.5 s
    public static final int    AFTERIMAGES_CLONES   = 6;
    public static final double AFTERIMAGES_RANGE    = 18.0;
    public static final double AFTERIMAGES_DMG      = 4.0;
    /**
     * At 70 ticks per cast, a 7-tick period allows up to 10 hit rounds.
     */
    public static final int    AFTERIMAGES_HIT_PERIOD = 7;    // ticks

    // --- Domain ---
    public static final double DOMAIN_RADIUS = 24.0;

    // --- Sonic Burst VFX duration (ticks) ---
    public static final int SONIC_FX_TICKS = 16;

    // --- Persistent NBT keys (per-entity) ---
    public static final String NBT_ACCEL_ACTIVE        = "jjr_shukuchi_accel_active";
    public static final String NBT_AFTERIMAGE_ACTIVE   = "jjr_shukuchi_afterimage_active";
    public static final String NBT_AFTERIMAGE_UNTIL_TICK = "jjr_shukuchi_afterimage_until";
    public static final String NBT_TEMPORAL_FIELD_UNTIL = "jjr_shukuchi_temporal_field_until";
    public static final String NBT_HOLO_UNTIL = "jjr_shukuchi_holo_until";
    public static final String NBT_AFTERIMAGES_UNTIL = "jjr_shukuchi_afterimages_until";
    /**
     * Stack keys are stored on the affected target, not the caster.
     */
    public static final String NBT_TEMPORAL_STACKS     = "jjr_temporal_stacks";
    public static final String NBT_TEMPORAL_STACK_UNTIL = "jjr_temporal_stack_until";

    /** Per-projectile flag: set when temporal distortion slowed it. */
    public static final String NBT_PROJECTILE_SLOWED = "jjr_td_slowed";
}
