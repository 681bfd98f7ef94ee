/*
 * Resolves a player's technique data, abilities and combat stats by putting per-player overrides
 * from PlayerCTOverrideManager ahead of CTConfigManager entries, and returns nothing for
 * techniques or skills that JujutsuAlmCompat reports as ALM-managed. playerUuid identifies the
 * player, and can also take a UUID stored on a possessed entity. The current technique number,
 * rank and level are read from the player-variables capability. On a failed read these fall back
 * to 0, GRADE_4 and 1.0 respectively. The stat resolvers take a CTData and a rank, and use
 * OverallConfigManager defaults whenever the CT value counts as unset. Clashing power comes from
 * LevelingStatResolver when it is active, otherwise from a CT override or a rank/level formula.
 * Non-player living entities use EntityConfigManager, and all other entities get -1.0; the class
 * keeps no state of its own.
 */
package com.lanravan.data;

import com.lanravan.PlayerStatsHandler;
import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.util.LevelingStatResolver;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Resolves effective technique data for a player.
 *
 * <p>Resolution order for abilityId and skillId references:</p>
 * <ol>
 *   <li>If the referenced technique is currently ALM-managed → return null.</li>
 *   <li>Per-player override CT: match in its list first.</li>
 *   <li>Current-technique override CT: match in its list.</li>
 *   <li>Built-in CTConfigManager entry.</li>
 * </ol>
 */
public final class CTResolver {

    private CTResolver() {}

    // -------------------------------------------------------------------------
    // Public API — keyed by reference type
    // -------------------------------------------------------------------------

    public static CTData getCtForPlayer(Entity entity, int techniqueNumber) {
        // The ALM check runs before any override lookup, so an ALM-managed technique yields null
        // even for a player who holds an override for it.
        if (JujutsuAlmCompat.isAlmManagedTechnique(techniqueNumber)) return null;
        // playerUuid is null for non-players with no possession UUID, which skips the override
        // layer and goes straight to the built-in entry.
        UUID uuid = playerUuid(entity);
        if (uuid != null) {
            CTData ov = PlayerCTOverrideManager.getOverrideForTechnique(uuid, techniqueNumber);
            if (ov != null) return ov;
        }
        return CTConfigManager.getCtByTechniqueNumber(techniqueNumber);
    }

    public static CTData getCurrentCtForPlayer(Entity entity) {
        int techNum = getCurrentTechniqueNumber(entity);
        // 0 is also what getCurrentTechniqueNumber returns when the capability is absent or the
        // lookup throws, so such entities get null instead of a lookup for technique 0.
        if (techNum == 0) return null;
        return getCtForPlayer(entity, techNum);
    }

    public static List<AbilityData> getAbilitiesForPlayer(Entity entity, int techniqueNumber) {
        CTData ct = getCtForPlayer(entity, techniqueNumber);
        // A null CT, whether ALM-managed or unknown, becomes an empty list, so callers can iterate
        // without a null check.
        if (ct == null) return Collections.emptyList();
        return ct.getAbilities();
    }

    public static AbilityData getAbilityBySkillIdForPlayer(Entity entity, int skillId) {
        if (JujutsuAlmCompat.isAlmManagedSkill(skillId)) return null;
        UUID uuid = playerUuid(entity);
        if (uuid != null) {
            // The owning technique is the skill id divided by 100 with integer division, e.g.
            // skillId 2107 gives technique 21, and that technique's override is searched first.
            int techNum = skillId / 100;
            CTData ov = PlayerCTOverrideManager.getOverrideForTechnique(uuid, techNum);
            // Once the owning technique has an override, the built-in config is never consulted: a
            // miss here and then a miss in the current technique's override ends in null.
            if (ov != null) {
                for (AbilityData a : ov.getAbilities()) {
                    if (a.getSkillId() == skillId) return a;
                }
                int currentTech = getCurrentTechniqueNumber(entity);
                // The current technique's override is scanned only when a technique is set and it
                // differs from the owning one, so the same list is never scanned twice.
                if (currentTech != 0 && currentTech != techNum) {
                    CTData ov2 = PlayerCTOverrideManager.getOverrideForTechnique(uuid, currentTech);
                    if (ov2 != null) {
                        for (AbilityData a : ov2.getAbilities()) {
                            if (a.getSkillId() == skillId) return a;
                        }
                    }
                }
                return null;
            }
            // Without an override for the owning technique, a matching skill in the current
            // technique's override still wins over the built-in lookup below.
            int currentTech = getCurrentTechniqueNumber(entity);
            if (currentTech != 0 && currentTech != techNum) {
                CTData ov2 = PlayerCTOverrideManager.getOverrideForTechnique(uuid, currentTech);
                if (ov2 != null) {
                    for (AbilityData a : ov2.getAbilities()) {
                        if (a.getSkillId() == skillId) return a;
                    }
                }
            }
        }
        return CTConfigManager.getAbilityBySkillId(skillId);
    }

    public static AbilityData getAbilityByAbilityIdForPlayer(Entity entity, int abilityId) {
        return resolveAbilityId(playerUuid(entity), abilityId);
    }

    static AbilityData resolveAbilityId(UUID uuid, int abilityId) {
        // The ALM check and both override steps need a UUID; with none, the built-in entry is
        // returned directly.
        if (uuid != null) {
            CTData globalCt = CTConfigManager.getCtByAbilityId(abilityId);
            // The owning technique is found through the built-in config, so an ability id unknown
            // there skips this ALM check.
            if (globalCt != null && JujutsuAlmCompat.isAlmManagedTechnique(globalCt.getTechniqueNumber())) return null;
            // getOverride takes only the UUID, so one override CT is searched here whichever
            // technique owns abilityId.
            CTData override = PlayerCTOverrideManager.getOverride(uuid);
            if (override != null) {
                for (AbilityData ability : override.getAbilities()) {
                    // An override whose own technique is ALM-managed contributes no ability, even
                    // on a matching id.
                    if (ability.getAbilityId() == abilityId
                            && !JujutsuAlmCompat.isAlmManagedTechnique(override.getTechniqueNumber())) {
                        return ability;
                    }
                }
                // The override replaces this technique, so a miss there is final.
                if (globalCt != null && override.getTechniqueNumber() == globalCt.getTechniqueNumber()) return null;
            }
        }
        // Reached with no UUID, no override, or an override for a different technique that lacks
        // the id.
        return CTConfigManager.getAbilityByAbilityId(abilityId);
    }

    /**
     * Looks the reference up as an abilityId first, then as a skillId.
     * Returns {@code null} if nothing resolves.
     */
    public static AbilityData getAbilityByReferenceForPlayer(Entity entity, int ref) {
        // A number that resolves as an ability id shadows any skill with the same number; the
        // skill lookup runs only on a miss.
        AbilityData byAbilityId = getAbilityByAbilityIdForPlayer(entity, ref);
        if (byAbilityId != null) return byAbilityId;
        return getAbilityBySkillIdForPlayer(entity, ref);
    }

    private static UUID playerUuid(Entity entity) {
        // A ServerPlayer always yields its own UUID; any other Player yields it only when m_5776_
        // on its m_9236_ result is false.
        if (entity instanceof ServerPlayer sp) return sp.m_20148_();
        if (entity instanceof Player p && !p.m_9236_().m_5776_()) return p.m_20148_();
        // Possession support: if this entity is possessed by a player, inherit
        // that player's sorcerer parameters.
        if (entity != null) {
            // Other entities, and Players not matched above, use the UUID string stored under
            // JjrbPossessedUUID in persistent data; an empty string falls through to null.
            String possessedUuid = entity.getPersistentData().m_128461_("JjrbPossessedUUID");
            if (!possessedUuid.isEmpty()) {
                // A malformed string is swallowed and the method returns null, so the entity
                // resolves like a non-player.
                try { return UUID.fromString(possessedUuid); } catch (IllegalArgumentException ignored) {}
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Attribute resolvers — CT override → overall config
    // -------------------------------------------------------------------------

    /** Returns the effective Black Flash chance for the entity. */
    public static double getBlackFlashChanceForEntity(Entity entity) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultBlackFlashChance();
        if (entity == null) return overallDefault;

        // Only players carry CTData — mobs and other living entities always use the
        // overall config default.
        if (!(entity instanceof Player)) return overallDefault;

        // 1. Player CT Data
        CTData ct = getCurrentCtForPlayer(entity);
        // getCurrentCtForPlayer is null for technique 0 or an ALM-managed technique, and a CT
        // without the override flag also falls back to the default.
        if (ct != null && ct.hasBlackFlashOverride()) {
            return ct.getBlackFlashChance();
        }

        // 2. Default Player Value
        return overallDefault;
    }

    /**
     * Returns the effective clashing power tier for the entity, or -1.0 to
     * signal constant (only returned for non-player entities).
     *
     * Players with ALM active always get derived clashing power;
     * others use CT override or rank-based formula fallback.
     */
    public static double getClashingPowerForEntity(Entity entity) {
        // --- Players: ALM-derived clashing power or CT/formula fallback -------
        if (entity instanceof Player) {
            // A Player for which playerUuid gives null skips the ALM path even while it is active.
            UUID uuid = playerUuid(entity);

            // ALM path.
            if (uuid != null && LevelingStatResolver.isActive()) {
                return LevelingStatResolver.clashingPower(uuid);
            }

            // Non-ALM path: CT/rank-based defaults.
            CTData ct = getCurrentCtForPlayer(entity);
            if (ct != null && ct.hasClashingPowerOverride()) {
                return ct.getClashingPower();
            }
            // ct may be null here; the helper then reads the technique number from the capability
            // itself.
            return getDefaultClashingPowerForPlayer(entity, ct);
        }

        // --- Mobs: entity config ----------------------------------------------
        if (entity instanceof LivingEntity) {
            // Non-player living entities are priced by entity type, keyed by the registry key's
            // m_135815_ value; an unregistered type falls through to -1.0.
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (key != null) {
                return EntityConfigManager.getEffectiveClashingPower(key.m_135815_());
            }
        }

        return -1.0;
    }

    /** Returns true when the entity relies on a default clashing-power source. */
    public static boolean usesDefaultClashingPower(Entity entity) {
        if (entity instanceof Player) {
            // Follows the branch order of getClashingPowerForEntity without computing a value: the
            // ALM path and a CT with a clashing-power override both count as non-default.
            if (playerUuid(entity) != null && LevelingStatResolver.isActive()) return false; // ALM
            CTData ct = getCurrentCtForPlayer(entity);
            return ct == null || !ct.hasClashingPowerOverride();
        }
        // For non-players this is true only when the resolved power is negative, as with -1.0; any
        // non-negative entity-config value counts as non-default.
        return getClashingPowerForEntity(entity) < 0; // -1 = constant
    }

    private static double getDefaultClashingPowerForPlayer(Entity entity, CTData ct) {
        int techniqueNumber = ct != null ? ct.getTechniqueNumber() : getCurrentTechniqueNumber(entity);
        SorcererRank rank = getCurrentRank(entity);

        // Technique 21 uses the level-based formula instead of the rank table; at CALAMITY the
        // rank's config default is a floor, e.g. a formula result of 20 against a default of 30
        // gives 30.
        if (techniqueNumber == 21) {
            double yuji = getYujiClashingPower(entity);
            return rank == SorcererRank.CALAMITY
                    ? Math.max(yuji, OverallConfigManager.getConfig().getDefaultClashingPower(rank))
                    : yuji;
        }

        return getDefaultClashingPowerForRank(rank, techniqueNumber);
    }

    public static double getDefaultClashingPowerForRank(SorcererRank rank, int techniqueNumber) {
        // A null rank is treated as GRADE_4 for both the config lookup and the level mapping.
        SorcererRank resolvedRank = rank != null ? rank : SorcererRank.GRADE_4;
        double basePower = OverallConfigManager.getConfig().getDefaultClashingPower(resolvedRank);

        if (techniqueNumber == 21) {
            // basePower goes unused for technique 21, which takes the rank's fixed level instead:
            // GRADE_1 gives 13, boosted to max(16, 15.6) = 16, then 15 after subtracting 1, so the
            // power is 25.
            return getYujiClashingPowerForLevel(playerLevelForRank(resolvedRank));
        }

        return basePower;
    }

    private static double getYujiClashingPower(Entity entity) {
        // Starts from the boosted capability level; the fallback level 1.0 boosts to 4.0.
        double level = yujiBoostedLevel(getCurrentPlayerLevel(entity));

        if (entity instanceof net.minecraft.world.entity.LivingEntity living) {
            try {
                // If the effect lookup or query throws, the catch keeps the boosted level already
                // computed.
                net.minecraft.world.effect.MobEffect sukuna =
                        net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects.SUKUNA_EFFECT.get();
                if (living.m_21023_(sukuna)) {
                    int amplifier = living.m_21124_(sukuna).m_19564_();
                    // The amplifier is 0-based, so amplifier 4 gives sukunaLevel 5, and values
                    // above 20 are capped at 20.
                    double sukunaLevel = Math.min(amplifier + 1.0, 20.0);
                    // Three bands set a level floor: 5 gives 15 + floor(2.5) = 17, 15 gives 10 +
                    // 15 = 25, and 20 gives 35; Math.max keeps a higher boosted level.
                    if (sukunaLevel <= 10.0) {
                        level = Math.max(level, 15.0 + Math.round(Math.floor(sukunaLevel * 0.5)));
                    } else if (sukunaLevel <= 19.0) {
                        level = Math.max(level, 10.0 + Math.round(Math.floor(sukunaLevel)));
                    } else {
                        level = Math.max(level, 35.0);
                    }
                }
            } catch (Throwable ignored) {}
        }

        return clashingPowerFromPlayerLevel(level);
    }

    private static double getYujiClashingPowerForLevel(double playerLevel) {
        return clashingPowerFromPlayerLevel(yujiBoostedLevel(playerLevel));
    }

    private static double yujiBoostedLevel(double level) {
        // Adds 3 below level 15 and multiplies by 1.2 above it, e.g. 10 becomes 13 and 20 becomes
        // 24.
        return Math.max(level + 3.0, level * 1.2);
    }

    private static double clashingPowerFromPlayerLevel(double level) {
        // Levels at or below 1 give 0; for higher levels, 1 is subtracted and the result is
        // rounded to a whole number.
        double levelPower = Math.round(Math.max(level - 1.0, 0.0));
        // Values 0 to 2 are squeezed to at most 1, so the power jumps from 11 straight to 13:
        // level 3 gives 2, then 1, then 11, while level 4 gives 3, then 13.
        if (levelPower < 3.0) levelPower = Math.min(levelPower, 1.0);
        return levelPower + 10.0;
    }

    private static double playerLevelForRank(SorcererRank rank) {
        // Gives a fixed player level per rank, used only to derive technique-21 power from a rank
        // without a live player.
        return switch (rank) {
            case GRADE_4 -> 2.0;
            case GRADE_3 -> 4.0;
            case SEMI_GRADE_2 -> 7.0;
            case GRADE_2 -> 9.0;
            case SEMI_GRADE_1 -> 11.0;
            case GRADE_1 -> 13.0;
            case SPECIAL_GRADE -> 20.0;
            case CALAMITY -> 26.0;
        };
    }

    private static double getCurrentPlayerLevel(Entity entity) {
        try {
            // A missing capability or any thrown error gives level 1.0, which the formula turns
            // into power 10.
            return entity.getCapability(net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .map(vars -> vars.PlayerLevel)
                    .orElse(1.0);
        } catch (Throwable t) {
            return 1.0;
        }
    }

    /**
     * CE max resolver. The CT's value for this rank wins when the CT has an
     * override for the rank and the value is positive; otherwise the overall
     * config default.
     */
    public static double resolveCeMax(CTData ct, SorcererRank rank) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultCeMax(rank);
        if (ct == null) return overallDefault;
        // Both the override flag and a positive value are required, so a flagged 0 still falls
        // back to the default.
        if (ct.hasCeMaxOverride(rank)) {
            double ctValue = ct.getCeMaxForRank(rank);
            if (ctValue > 0) return ctValue;
        }
        return overallDefault;
    }

    /**
     * CE regen resolver. A positive CT rank value wins; otherwise the
     * overall config default.
     */
    public static double resolveCeRegen(CTData ct, SorcererRank rank) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultCeRegen(rank);
        if (ct == null) return overallDefault;
        // There is no override flag here; a zero or negative value counts as unset.
        double ctValue = ct.getCeRegenForRank(rank);
        return ctValue > 0 ? ctValue : overallDefault;
    }

    /**
     * Physical damage resolver. Multiplier starting at 1.0; any CT value
     * != 1.0 overrides the config default; absence of override falls through
     * to overall config.
     */
    public static double resolveDamage(CTData ct, SorcererRank rank) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultStrength(rank);
        if (ct == null) return overallDefault;
        double ctValue = ct.getDamageForRank(rank);
        // 1.0 doubles as unset, so a CT cannot force exactly 1.0 against a differing default: CT
        // 1.0 with a default of 1.4 gives 1.4.
        return ctValue != 1.0 ? ctValue : overallDefault;
    }

    /**
     * Physical defense resolver.
     */
    public static double resolveDefense(CTData ct, SorcererRank rank) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultDefense(rank);
        if (ct == null) return overallDefault;
        double ctValue = ct.getDefenseForRank(rank);
        // Follows the same rule as resolveDamage, treating 1.0 as unset.
        return ctValue != 1.0 ? ctValue : overallDefault;
    }

    /**
     * Speed resolver.
     */
    public static double resolveSpeed(CTData ct, SorcererRank rank) {
        double overallDefault = OverallConfigManager.getConfig().getDefaultSpeed(rank);
        if (ct == null) return overallDefault;
        double ctValue = ct.getSpeedForRank(rank);
        // Follows the same rule as resolveDamage, treating 1.0 as unset.
        return ctValue != 1.0 ? ctValue : overallDefault;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    public static SorcererRank getCurrentRank(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            // Server players get their rank from advancements; every other entity gets it from the
            // capability level.
            return PlayerStatsHandler.getRankFromAdvancements(player);
        }
        try {
            double level = entity.getCapability(
                net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).map(vars -> vars.PlayerLevel)
             .orElse(0.0);
            // A missing capability passes level 0.0 to fromPlayerLevel; a thrown error, including
            // one from a null entity, gives GRADE_4.
            return SorcererRank.fromPlayerLevel(level);
        } catch (Throwable t) {
            return SorcererRank.GRADE_4;
        }
    }

    public static int getCurrentTechniqueNumber(Entity entity) {
        try {
            // The Optional yields an Integer, which the Object cast unboxes; 0 means no technique
            // and is also returned for a missing capability or any error.
            return (int) (Object) entity.getCapability(
                net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).map(v -> {
                // When SecondTechnique is set, the second technique field is reported as the
                // current technique.
                return (int) (v.SecondTechnique ? v.PlayerCurseTechnique2 : v.PlayerCurseTechnique);
            }).orElse(0);
        } catch (Throwable t) {
            return 0;
        }
    }
}
