/*
 * Tests the rules beneath the gameplay handlers, mostly by calling resolver and helper methods
 * directly, with a few checks through the stats and drain ticks. CTResolver uses a player's
 * override only for the technique it copies, and the shared config otherwise. Per-rank stats fall
 * back to overall defaults. CostModifierHelper adjusts costs by effects and held items, and
 * EffectCostTiers maps an amplifier to a priced row. Teardown clears the override, technique,
 * effects and game mode, drops added persistent-data keys and ticks once.
 */
package com.lanravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.EffectCost;
import com.lanravan.data.EffectCostTiers;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.util.CostModifierHelper;

import host.ExampleHost;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules behind jobs E.21 and E.29: technique resolution, per-rank stats, cost modifiers and CE drain edges. */
class GameplayRulesTest {
    private final ExampleHost host = TestHost.get();
    private final ServerPlayer player = host.player;
    /**
     * Taken when the instance is created; JUnit makes a new instance per test method, so each test
     * gets its own snapshot.
     */
    private final Set<String> keysBefore = Set.copyOf(player.getPersistentData().m_128431_());

    @AfterEach
    void restore() {
        PlayerCTOverrideManager.removeOverride(player.m_20148_());
        host.command("/jjrb ct remove Dev");
        player.m_21219_();
        player.m_143403_(GameType.SURVIVAL);
        player.getPersistentData().m_128431_().retainAll(keysBefore);
        host.tick(1);
        host.said();
    }

    private JujutsucraftModVariables.PlayerVariables vars() {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private ProjectileSlashEntity slash() {
        // Not added to the level; the resolver and cost helper are called on it directly.
        return new ProjectileSlashEntity(JujutsucraftModEntities.PROJECTILE_SLASH.get(), player.m_9236_());
    }

    @Test
    void overrideWinsOnlyForItsTechniqueAndReplacesItsAbilityList() {
        CTData ov = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(1).toJson());
        // Dropping the last ability from the copy shows that the override's list replaces the
        // shared one: the dropped ids resolve to null, with no fallback.
        AbilityData dropped = ov.getAbilities().remove(ov.getAbilities().size() - 1);
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        assertSame(ov, CTResolver.getCtForPlayer(player, 1));
        assertSame(CTConfigManager.getCtByTechniqueNumber(2), CTResolver.getCtForPlayer(player, 2));
        assertNull(CTResolver.getAbilityBySkillIdForPlayer(player, dropped.getSkillId()), "a miss in the override is final");
        assertNull(CTResolver.getAbilityByAbilityIdForPlayer(player, dropped.getAbilityId()));
        // assertSame holds only if skill 206 comes from the shared config and not from the copied
        // override.
        assertSame(CTConfigManager.getAbilityBySkillId(206), CTResolver.getAbilityBySkillIdForPlayer(player, 206));

        ProjectileSlashEntity possessed = slash();
        // A possessed entity resolves through the UUID string in its persistent data; a value that
        // does not parse as a UUID falls back to the shared config.
        possessed.getPersistentData().m_128359_("JjrbPossessedUUID", player.m_20149_());
        assertSame(ov, CTResolver.getCtForPlayer(possessed, 1), "a possessed entity takes its player's override");
        possessed.getPersistentData().m_128359_("JjrbPossessedUUID", "not-a-uuid");
        assertSame(CTConfigManager.getCtByTechniqueNumber(1), CTResolver.getCtForPlayer(possessed, 1));
    }

    @Test
    void perRankStatsFallBackToTheOverallDefaults() {
        CTData ct = new CTData(9999, "Rules", "Custom");
        SorcererRank g4 = SorcererRank.GRADE_4;
        var speeds = OverallConfigManager.getConfig().getDefaultSpeed();
        double oldSpeed = speeds.get(g4);
        // A new CTData reads the overall default here, which is changed to 1.3 and put back in the
        // finally block.
        speeds.put(g4, 1.3);
        try {
            assertEquals(1.3, CTResolver.resolveSpeed(ct, g4), "1.0 reads as unset");
            ct.setSpeedForRank(g4, 0.8);
            assertEquals(0.8, CTResolver.resolveSpeed(ct, g4));
        } finally {
            speeds.put(g4, oldSpeed);
        }
        double ceDefault = OverallConfigManager.getConfig().getDefaultCeMax(g4);
        assertEquals(ceDefault, CTResolver.resolveCeMax(ct, g4));
        ct.setCeMaxForRank(g4, 500);
        assertEquals(500, CTResolver.resolveCeMax(ct, g4));
        ct.setCeMaxForRank(g4, -1);
        assertEquals(ceDefault, CTResolver.resolveCeMax(ct, g4), "a non-positive max clears the rank");
        assertEquals(OverallConfigManager.getConfig().getDefaultCeRegen(g4), CTResolver.resolveCeRegen(ct, g4));
        ct.setCeRegenForRank(g4, 3);
        assertEquals(3, CTResolver.resolveCeRegen(ct, g4));
        // A null technique takes its defense from the overall default.
        assertEquals(OverallConfigManager.getConfig().getDefaultDefense(g4), CTResolver.resolveDefense(null, g4));

        // Through the stats tick: the rank comes from the player's level and picks that rank's value.
        host.command("/jjrb ct set Dev 1");
        CTData ov = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(1).toJson());
        ov.setCeMaxForRank(SorcererRank.GRADE_1, 3000);
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        double level = vars().PlayerLevel;
        try {
            // Level 13 maps to GRADE_1 and picks the override's 3000. Level 0 maps to GRADE_4,
            // which has no override value and uses the default.
            vars().PlayerLevel = 13;
            host.tick(20);
            assertEquals(3000, vars().PlayerCursePowerMAX);
            vars().PlayerLevel = 0;
            host.tick(20);
            assertEquals(OverallConfigManager.getConfig().getDefaultCeMax(SorcererRank.GRADE_4), vars().PlayerCursePowerMAX);
            assertTrue(vars().PlayerCursePower <= vars().PlayerCursePowerMAX, "CE is capped to the new max");
        } finally {
            vars().PlayerLevel = level;
        }
    }

    @Test
    void costModifiersFromEffectsAndTheLoudspeaker() {
        ProjectileSlashEntity e = slash();
        // Worked values with a base cost of 10: with no effects it stays 10. Star Rage makes a
        // physical cost 29 and leaves a non-physical cost at 10. An own domain brings it back to
        // 10, and it returns to 29 once the entity's Failed flag is set.
        assertEquals(10.0, CostModifierHelper.apply(e, 10, true));
        e.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.STAR_RAGE.get(), 100, 0));
        assertEquals(29.0, CostModifierHelper.apply(e, 10, true), "star rage adds 10 + 9 to physical costs");
        assertEquals(10.0, CostModifierHelper.apply(e, 10, false));
        e.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get(), 100, 0));
        assertEquals(10.0, CostModifierHelper.apply(e, 10, true), "not during an own domain");
        e.getPersistentData().m_128379_("Failed", true);
        assertEquals(29.0, CostModifierHelper.apply(e, 10, true), "unless the domain failed");
        e.m_21219_();

        e.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.SIX_EYES.get(), 100, 1));
        double base = MiscConfigManager.getConfig().getSixEyesCeReductionBase();
        // Six Eyes at amplifier 1 applies the reduction base twice: 1000 × base × base, rounded.
        assertEquals(Math.round(1000 * base * base), CostModifierHelper.apply(e, 1000, false));
        e.m_21219_();

        ItemStack speaker = new ItemStack(JujutsucraftModItems.LOUDSPEAKER.get());
        e.m_8061_(EquipmentSlot.MAINHAND, speaker);
        // An unused loudspeaker in the main hand makes the cost 0; once its Used tag is set, the
        // full 50 applies.
        assertEquals(0.0, CostModifierHelper.apply(e, 50, false));
        speaker.m_41784_().m_128379_("Used", true);
        assertEquals(50.0, CostModifierHelper.apply(e, 50, false));
    }

    @Test
    void effectCostRowsAndDrainEdges() {
        EffectCostTiers tiers = new EffectCostTiers(List.of(
                new EffectCost("x:y", 2, 9, false), new EffectCost("x:y", 0, 1, false)));
        // Amplifier 1 picks the level-2 row at 9, while amplifiers 0 and 5 get the level-0 row at
        // 1. Without a level-0 row, amplifier 3 finds nothing and gets null.
        assertEquals(9, tiers.rowFor(1).getCePerSecond(), "level 2 prices amplifier 1");
        assertEquals(1, tiers.rowFor(0).getCePerSecond());
        assertEquals(1, tiers.rowFor(5).getCePerSecond());
        assertNull(new EffectCostTiers(List.of(new EffectCost("x:y", 1, 9, false))).rowFor(3));

        host.command("/jjrb ct set Dev 1");
        var old = MiscConfigManager.getConfig().getEffectCosts();
        MiscConfigManager.getConfig().setEffectCosts(List.of(new EffectCost("jujutsucraft:zone", 0, 50, false),
                new EffectCost("lanravan:no_such_effect", 0, 50, true)));
        try {
            player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.ZONE.get(), 400, 0));
            // In creative no CE is drained. Back in survival, 20 CE cannot cover the 50 row, so CE
            // drops to 0, while the zone effect, whose row has the last flag false, stays.
            player.m_143403_(GameType.CREATIVE);
            vars().PlayerCursePower = 20;
            host.tick(20);
            assertEquals(20, vars().PlayerCursePower, "no drain in creative");
            player.m_143403_(GameType.SURVIVAL);
            host.tick(20);
            assertEquals(0.0, vars().PlayerCursePower, "an unpaid row empties CE");
            assertTrue(player.m_21023_(JujutsucraftModMobEffects.ZONE.get()), "and keeps the effect");
        } finally {
            MiscConfigManager.getConfig().setEffectCosts(old);
        }

        // A passive drain whose configured amount drops to zero is forgotten.
        host.command("/jjrb ct set Dev 2");
        CTData ov = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(2).toJson());
        AbilityData infinity = ov.getAbilities().stream().filter(a -> a.getSkillId() == 205).findFirst().orElseThrow();
        infinity.setPassiveCeDrain(4);
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        // Registers a 4 CE drain for Infinity. Setting the amount to 0 afterwards makes the next
        // drain tick take nothing, drop the record and leave Infinity on.
        PassiveAbilityDrainHandler.beforeSkillTick(player, 205);
        player.getPersistentData().m_128379_("infinity", true);
        PassiveAbilityDrainHandler.afterSkillTick(player);
        assertTrue(player.getPersistentData().m_128441_("jjrb_passive_drains"));
        infinity.setPassiveCeDrain(0);
        double ce = vars().PlayerCursePower;
        host.tick(20);
        assertEquals(ce, vars().PlayerCursePower);
        assertFalse(player.getPersistentData().m_128441_("jjrb_passive_drains"));
        assertTrue(player.getPersistentData().m_128471_("infinity"), "a dropped drain does not stop the ability");
    }
}
