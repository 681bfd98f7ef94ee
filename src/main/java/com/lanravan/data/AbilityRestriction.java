package com.lanravan.data;

/**
 * Restriction flags for abilities.
 * Abilities without flags are unrestricted.
 */
public enum AbilityRestriction {

    /**
     * Ability cannot be used inside a zone.
     */
    BLOCKED_BY_ZONE,

    /**
     * Ability can only be used inside a zone.
     */
    REQUIRES_ZONE
}
