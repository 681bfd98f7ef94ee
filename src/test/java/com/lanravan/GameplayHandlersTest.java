/*
 * Exercises the gameplay event handlers end to end on a single shared server player. Tests set a
 * technique by command, install per-player config overrides, and write persistent-data keys and
 * capability variables. They then advance the server with host.tick and assert on attributes,
 * health, effects and keys. Because state leaks between tests through the shared player, setup
 * records the persistent-data keys. Teardown strips added keys, clears effects, override and
 * technique, empties the slots that tests fill and resets health before one settling tick.
 */
package com.lanravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.lanravan.client.shukuchi.ClientSpeedsterState;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.EffectCost;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.StartAbilityPacket;

import host.ExampleHost;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs E.21-32: the gameplay event handlers, driven through ticks, hurts, joins and effects. */
class GameplayHandlersTest {
    private final ExampleHost host = TestHost.get();
    private final ServerPlayer player = host.player;
    private Set<String> keysBefore;

    @BeforeEach
    void snapshot() {
        // Copied because the key set is used live: restore calls retainAll on it to remove keys a
        // test added. Values of keys that already existed are not put back.
        keysBefore = Set.copyOf(player.getPersistentData().m_128431_());
    }

    @AfterEach
    void restore() {
        PlayerCTOverrideManager.removeOverride(player.m_20148_());
        host.command("/jjrb ct remove Dev");
        player.m_21219_();
        player.m_6858_(false);
        player.m_20260_(false);
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        player.getPersistentData().m_128431_().retainAll(keysBefore);
        player.m_7911_(0f);
        player.m_21153_(player.m_21233_());
        // One tick lets the handlers react to the reset state, and said() consumes the chat
        // collected during the test so that message checks start from nothing.
        host.tick(1);
        host.said();
    }

    private JujutsucraftModVariables.PlayerVariables vars() {
        // Null when the player lacks the capability; every caller dereferences the result
        // directly.
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /** A per-player copy of technique n's config, installed as the player's override. */
    private CTData override(int technique) {
        // The JSON round trip makes an independent copy, so edits to the returned object change
        // only this player's override and not the shared config.
        CTData ov = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(technique).toJson());
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        return ov;
    }

    /** The first ability of ct whose select index is a real (non base-attack) slot. */
    private static AbilityData realAbility(CTData ct) {
        int t = ct.getTechniqueNumber();
        // Skips select indexes 0 to 2, index 21 and passive abilities; throws when the technique
        // has no such ability.
        return ct.getAbilities().stream()
                .filter(a -> a.getSelectIndex(t) > 2 && a.getSelectIndex(t) != 21 && !a.isPassive())
                .findFirst().orElseThrow();
    }

    private ProjectileSlashEntity spawnSlash() {
        // Constructed in the player's level and handed to that level, so join handlers see it; the
        // entity-override test relies on this.
        ProjectileSlashEntity e = new ProjectileSlashEntity(JujutsucraftModEntities.PROJECTILE_SLASH.get(), player.m_9236_());
        player.m_9236_().m_7967_(e);
        return e;
    }

    private DamageSource generic() {
        // A damage source with no attacking entity; the entity-override test shows that such
        // damage is not scaled.
        return player.m_269291_().m_269425_();
    }

    @Test
    void techniqueStatsApplySpeedDamageCeAndDefenseFromTheOverride() {
        host.command("/jjrb ct set Dev 1");
        CTData ov = override(1);
        // Every rank gets the same values, so the result does not depend on the player's rank.
        for (SorcererRank r : SorcererRank.values()) {
            ov.setSpeedForRank(r, 1.5);
            ov.setDamageForRank(r, 2.0);
            ov.setDefenseForRank(r, 2.0);
            ov.setCeMaxForRank(r, 1234);
            ov.setCeRegenForRank(r, 10);
        }
        player.m_6858_(true);
        double ce = vars().PlayerCursePower;
        // After 20 ticks, speed is 1.5 times the 0.1 base, giving 0.15. Damage reads 2.0, the CE
        // max is 1234, and CE has risen by exactly one regen of 10.
        host.tick(20);
        assertEquals(0.15, player.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        assertEquals(2.0, player.m_21051_(Attributes.f_22281_).m_22135_(), 1e-9);
        assertEquals(1234, vars().PlayerCursePowerMAX);
        assertEquals(ce + 10, vars().PlayerCursePower, 1e-9);
        float health = player.m_21223_();
        // Defense 2.0 halves incoming damage, so 10 becomes 5.
        player.m_6469_(generic(), 10f);
        assertEquals(health - 5f, player.m_21223_(), 1e-4);

        // Removing the technique puts speed and damage back to 0.1 and 1.0, so the modifiers do
        // not outlive it.
        host.command("/jjrb ct remove Dev");
        host.tick(1);
        assertEquals(0.1, player.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        assertEquals(1.0, player.m_21051_(Attributes.f_22281_).m_22135_(), 1e-9);
    }

    @Test
    void chargeTimeMultiplierSlowsTheChargeCounter() {
        host.command("/jjrb ct set Dev 1");
        AbilityData ability = realAbility(override(1));
        ability.setChargeTimeMultiplier(2.0);
        vars().PlayerSelectCurseTechnique = ability.getSelectIndex(1);
        // The first tick at 0 gives the handler a starting value. Between the two ticks the
        // counter is moved from 0 to 1, and with the multiplier 2.0 it ends at 0.5.
        player.getPersistentData().m_128347_("cnt6", 0.0);
        host.tick(1);
        player.getPersistentData().m_128347_("cnt6", 1.0);
        host.tick(1);
        assertEquals(0.5, player.getPersistentData().m_128459_("cnt6"), 1e-9);
        player.getPersistentData().m_128347_("cnt6", 2.5);
        host.tick(1);
        assertEquals(2.5, player.getPersistentData().m_128459_("cnt6"), 1e-9, "a cap value is left alone");
    }

    @Test
    void cooldownBookkeepingSuppressesToolCooldownsAndClearsExpiredSlots() {
        var cooldown = JujutsucraftModMobEffects.COOLDOWN_TIME.get();
        CompoundTag pd = player.getPersistentData();
        // With the tool firing flag set, starting a managed cooldown and adding the cooldown
        // effect store nothing. The managed slot reads -1, the pending ticks -1 and COOLDOWN_TICKS
        // 0.
        pd.m_128379_("jjr_ctool_firing", true);
        pd.m_128405_("jjr_pending_cooldown_ticks", 30);
        pd.m_128347_("COOLDOWN_TICKS", 40);
        CooldownResolver.beginManagedCooldown(player, CooldownResolver.EFFECT_KIND_NORMAL, 100, 0);
        player.m_7292_(new MobEffectInstance(cooldown, 100, 0));
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldown(player, CooldownResolver.EFFECT_KIND_NORMAL));
        assertEquals(-1, pd.m_128451_("jjr_pending_cooldown_ticks"));
        assertEquals(0.0, pd.m_128459_("COOLDOWN_TICKS"));
        host.tick(1);
        assertFalse(player.m_21023_(cooldown), "the tool's cooldown is removed once stored");

        // Without the flag, a 3-tick cooldown runs at amplifier 0 and a 50-tick one at amplifier
        // 1. After 4 ticks only the first slot has expired, and active skill 105 is kept while the
        // second still runs.
        pd.m_128379_("jjr_ctool_firing", false);
        player.m_21195_(cooldown);
        player.m_7292_(new MobEffectInstance(cooldown, 100, 0));
        CooldownResolver.beginManagedCooldown(player, CooldownResolver.EFFECT_KIND_NORMAL, 3, 0);
        CooldownResolver.beginManagedCooldown(player, CooldownResolver.EFFECT_KIND_NORMAL, 50, 1);
        pd.m_128405_("jjr_active_skill", 105);
        host.tick(4);
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldownForAmp(player, CooldownResolver.EFFECT_KIND_NORMAL, 0));
        assertTrue(CooldownResolver.getManagedRemainingCooldownForAmp(player, CooldownResolver.EFFECT_KIND_NORMAL, 1) > 0);
        assertEquals(105, pd.m_128451_("jjr_active_skill"));

        // Once the effect is removed, one tick clears the managed cooldown, zeroes the active
        // skill and resets COOLDOWN_TICKS from 40 to 0.
        player.m_21195_(cooldown);
        pd.m_128347_("COOLDOWN_TICKS", 40);
        host.tick(1);
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldown(player));
        assertEquals(0, pd.m_128451_("jjr_active_skill"));
        assertEquals(0.0, pd.m_128459_("COOLDOWN_TICKS"));
    }

    @Test
    void shiftVariantSwapsTheSelectedNameAndCost() {
        host.command("/jjrb ct set Dev 1");
        AbilityData ability = realAbility(override(1));
        // Name and cost follow the shift flag each tick: the display name and 33 while it is off,
        // the shift name and 77 while it is on, and the display name again once it is off.
        ability.setHasShiftVariant(true);
        ability.setShiftCustomName("Shifted Test");
        ability.setShiftCost(77);
        ability.setCost(33);
        vars().PlayerSelectCurseTechnique = ability.getSelectIndex(1);
        host.tick(2);
        assertEquals(ability.getDisplayName(), vars().PlayerSelectCurseTechniqueName);
        assertEquals(33, vars().PlayerSelectCurseTechniqueCost);
        player.m_20260_(true);
        host.tick(2);
        assertEquals("Shifted Test", vars().PlayerSelectCurseTechniqueName);
        assertEquals(77, vars().PlayerSelectCurseTechniqueCost);
        // Reading the client player's capability checks that the server sync delivered the swapped
        // name.
        assertEquals("Shifted Test", host.mc.f_91074_.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null).PlayerSelectCurseTechniqueName, "the change reached the client");
        player.m_20260_(false);
        host.tick(2);
        assertEquals(ability.getDisplayName(), vars().PlayerSelectCurseTechniqueName);
    }

    @Test
    void cursedToolPassiveActiveAndTooltip() {
        ItemStack tool = new ItemStack(JujutsucraftModItems.GAVEL.get());
        // The tool's passive is read from its PassiveAbility tag when its holder hurts something;
        // POISON_ON_HIT leaves the checked effect on the target.
        tool.m_41784_().m_128359_("PassiveAbility", "POISON_ON_HIT");
        player.m_8061_(EquipmentSlot.MAINHAND, tool);
        ProjectileSlashEntity target = spawnSlash();
        target.m_6469_(player.m_269291_().m_269333_(player), 1f);
        assertTrue(target.m_21023_(MobEffects.f_19614_));

        // REMOVE_INFINITY takes the Infinity effect off the target and gives it Neutralization.
        tool.m_41784_().m_128359_("PassiveAbility", "REMOVE_INFINITY");
        target.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.INFINITY_EFFECT.get(), 200, 0));
        target.m_6469_(player.m_269291_().m_269333_(player), 1f);
        assertFalse(target.m_21023_(JujutsucraftModMobEffects.INFINITY_EFFECT.get()));
        assertTrue(target.m_21023_(JujutsucraftModMobEffects.NEUTRALIZATION.get()));

        host.command("/jjrb ct set Dev 2");
        // The player's technique is 2 while the tool's active ability comes from technique 1, so
        // firing has to swap the technique in and back out.
        AbilityData active = realAbility(CTConfigManager.getCtByTechniqueNumber(1));
        tool.m_41784_().m_128405_("ActiveAbility", active.getSkillId());
        tool.m_41784_().m_128405_("Cooldown", 70);
        vars().PlayerSelectCurseTechnique = 4;
        // The right-click starts the item cooldown and leaves technique 2, selection 4 and a
        // cleared firing flag behind.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        assertTrue(player.m_36335_().m_41519_(tool.m_41720_()), "the tool's cooldown started");
        assertEquals(2, vars().PlayerCurseTechnique, "technique restored after the cast");
        assertEquals(4, vars().PlayerSelectCurseTechnique);
        assertFalse(player.getPersistentData().m_128471_("jjr_ctool_firing"));

        List<Component> lines = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(tool, player, lines));
        List<String> text = lines.stream().map(Component::getString).toList();
        // The 70-tick Cooldown tag is shown in seconds (70 / 20 = 3.5s), and the active line names
        // the ability and its technique.
        assertEquals(List.of("[Passive] Pierce through Infinity",
                "[Active] " + active.getDisplayName() + " (" + CTConfigManager.getCtByTechniqueNumber(1).getName() + ")",
                "  Cooldown: 3.5s"), text);
        // Runs past the 70-tick item cooldown before the next test.
        host.tick(71);
    }

    @Test
    void foreignSwapIsRestoredWhenTheTechniqueEffectEndsAndOnDeath() {
        host.command("/jjrb ct set Dev 2");
        AbilityData original = realAbility(CTConfigManager.getCtByTechniqueNumber(1));
        CompoundTag pd = player.getPersistentData();
        // Marks a foreign swap: technique 2 is in use, with technique 1, the original select
        // index, slot and target skill recorded for the restore.
        Runnable swap = () -> {
            vars().PlayerCurseTechnique = 2;
            pd.m_128379_("jjr_foreign_swap", true);
            pd.m_128347_("jjr_foreign_orig_t", 1);
            pd.m_128347_("jjr_foreign_orig_s", original.getSelectIndex(1));
            pd.m_128405_("jjr_foreign_orig_slot", 1);
            pd.m_128405_("jjr_foreign_target_skill", 206);
        };
        swap.run();
        // The player has no cursed-technique effect here, so one tick undoes the swap and clears
        // its markers.
        host.tick(1);
        assertEquals(1, vars().PlayerCurseTechnique);
        assertEquals(original.getSelectIndex(1), vars().PlayerSelectCurseTechnique);
        assertFalse(pd.m_128471_("jjr_foreign_swap"));
        assertEquals(0, pd.m_128451_("jjr_foreign_target_skill"));

        swap.run();
        pd.m_128379_("jjr_is_casting", true);
        // With the effect active and a cast running, a 1000-point hit kills the player. The death
        // path restores technique 1, ends the cast and sets the pending cooldown to -1.
        player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(), 100, 0));
        player.m_6469_(generic(), 1000f);
        assertEquals(1, vars().PlayerCurseTechnique);
        assertFalse(pd.m_128471_("jjr_is_casting"));
        assertEquals(-1, pd.m_128451_("jjr_pending_cooldown_ticks"));
    }

    @Test
    void entityOverridesSetHealthOnJoinAndScaleDamage() {
        float plain = spawnSlash().m_21233_();
        // HP 50 and damage multiplier 2.0; the finally block clears this, so later spawns are
        // unaffected.
        EntityConfigManager.update("projectile_slash", 50.0, 2.0);
        try {
            ProjectileSlashEntity attacker = spawnSlash();
            ProjectileSlashEntity target = spawnSlash();
            // Both health and max health are set when the entity joins.
            assertEquals(50f, target.m_21233_());
            assertEquals(50f, target.m_21223_());
            // Damage owned by an overridden attacker is scaled: 4 × 2.0 = 8, taking 50 to 42. The
            // unowned 4 that follows takes 42 to 38.
            target.m_6469_(player.m_269291_().m_269333_(attacker), 4f);
            assertEquals(42f, target.m_21223_(), 1e-4);
            target.m_6469_(generic(), 4f);
            assertEquals(38f, target.m_21223_(), 1e-4, "unowned damage is not scaled");
        } finally {
            EntityConfigManager.clearOverride("projectile_slash");
        }
        assertEquals(plain, spawnSlash().m_21233_(), "without the override the health stays");
    }

    @Test
    void mahoragaAdaptationCutsDamageAndTheWheelNeedsItsTechnique() {
        host.command("/jjrb ct set Dev 16");
        ItemStack wheel = new ItemStack(JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get());
        DamageSource source = generic();
        // The wheel tag is keyed by the source's string form, and a value of 10 under that key
        // marks the type as adapted.
        wheel.m_41784_().m_128347_(String.valueOf(source), 10);
        player.m_8061_(EquipmentSlot.HEAD, wheel);
        float health = player.m_21223_();
        // An adapted 8-point hit costs 2 health. A new generic() source of the same type is cut
        // the same way, while a player attack costs the full 8.
        player.m_6469_(source, 8f);
        assertEquals(health - 2f, player.m_21223_(), 1e-4);
        player.m_6469_(generic(), 8f);
        assertEquals(health - 4f, player.m_21223_(), 1e-4, "a second hit of the adapted type is cut too");
        player.m_6469_(player.m_269291_().m_269333_(player), 8f);
        assertEquals(health - 12f, player.m_21223_(), 1e-4, "another type hits in full");

        // With technique 16 the wheel stays on the head.
        vars().PlayerFlag_B = true;
        host.tick(1);
        assertFalse(player.m_6844_(EquipmentSlot.HEAD).m_41619_(), "technique 16 may wear the wheel");
        host.command("/jjrb ct set Dev 1");
        // With technique 1 and skill 618 set, a tick takes the wheel off, zeroes the skill and
        // sends the dont_use message.
        vars().PlayerFlag_B = true;
        player.getPersistentData().m_128347_("skill", 618);
        host.tick(1);
        assertTrue(player.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertEquals(0.0, player.getPersistentData().m_128459_("skill"));
        assertTrue(host.said().contains("jujutsu.message.dont_use"));
    }

    @Test
    void effectCostsAndPassiveDrainsTakeCursedEnergy() {
        host.command("/jjrb ct set Dev 2");
        var old = MiscConfigManager.getConfig().getEffectCosts();
        // Zone costs 5 CE per second and stays. Six Eyes costs more than the player has and, with
        // its last flag true, is removed when unpaid.
        MiscConfigManager.getConfig().setEffectCosts(List.of(
                new EffectCost("jujutsucraft:zone", 0, 5.0, false),
                new EffectCost("jujutsucraft:six_eyes", 0, 100000.0, true)));
        try {
            player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.ZONE.get(), 200, 0));
            player.m_7292_(new MobEffectInstance(JujutsucraftModMobEffects.SIX_EYES.get(), 200, 0));
            double ce = vars().PlayerCursePower;
            host.tick(20);
            // 20 ticks take one payment of 5 from the CE.
            assertEquals(ce - 5, vars().PlayerCursePower, 1e-9);
            assertFalse(player.m_21023_(JujutsucraftModMobEffects.SIX_EYES.get()), "unpaid effect removed");
            assertTrue(player.m_21023_(JujutsucraftModMobEffects.ZONE.get()));
        } finally {
            MiscConfigManager.getConfig().setEffectCosts(old);
            player.m_21219_();
        }

        CTData ov = override(2);
        AbilityData infinity = ov.getAbilities().stream().filter(a -> a.getSkillId() == 205).findFirst().orElseThrow();
        infinity.setPassiveCeDrain(7);
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        // The host's skill tick runs between these two calls (through the mixin); it turns Infinity on.
        PassiveAbilityDrainHandler.beforeSkillTick(player, 205);
        player.getPersistentData().m_128379_("infinity", true);
        // Infinity turns on between the two calls, so the drain of 7 is recorded under
        // jjrb_passive_drains.
        PassiveAbilityDrainHandler.afterSkillTick(player);
        double ce = vars().PlayerCursePower;
        host.tick(20);
        // Each 20 ticks take 7 CE. With only 3 left, CE goes to 0, Infinity is turned off and the
        // drain record is removed.
        assertEquals(ce - 7, vars().PlayerCursePower, 1e-9);
        vars().PlayerCursePower = 3;
        host.tick(20);
        assertEquals(0.0, vars().PlayerCursePower);
        assertFalse(player.getPersistentData().m_128471_("infinity"), "Infinity stopped when CE ran out");
        assertFalse(player.getPersistentData().m_128441_("jjrb_passive_drains"));
    }

    @Test
    void vitalsSanitizerClampsHealthAndAbsorption() {
        AttributeInstance maxHealth = player.m_21051_(Attributes.f_22276_);
        double base = maxHealth.m_22115_();
        // Health is raised to twice the base, then max health is lowered back and absorption is
        // set to NaN. One tick has to clamp health down to base and absorption to 0.
        maxHealth.m_22100_(base * 2);
        player.m_21153_((float) base * 2);
        maxHealth.m_22100_(base);
        player.m_7911_(Float.NaN);
        host.tick(1);
        assertEquals((float) base, player.m_21223_());
        assertEquals(0f, player.m_6103_());

        // With NaN for both health and base max health, the sanitizer falls back to 20 for both.
        player.m_21153_(Float.NaN);
        maxHealth.m_22100_(Double.NaN);
        host.tick(1);
        assertEquals(20.0, maxHealth.m_22115_());
        assertEquals(20f, player.m_21223_());
        maxHealth.m_22100_(base);
    }

    @Test
    void logoutCancelsTheHeldCastAndRestoresTheSelection() {
        host.command("/jjrb ct set Dev 1");
        AbilityData ability = realAbility(CTConfigManager.getCtByTechniqueNumber(1));
        vars().PlayerSelectCurseTechnique = 0;
        vars().PlayerSelectCurseTechniqueName = "Before";
        // Starting an ability by packet selects it and its name; logout puts back the earlier
        // selection 0 and the name Before.
        LanraVanMain.NETWORK.sendToServer(new StartAbilityPacket(ability.getAbilityId()));
        assertEquals(ability.getSelectIndex(1), vars().PlayerSelectCurseTechnique);
        assertEquals(ability.getDisplayName(), vars().PlayerSelectCurseTechniqueName);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        assertEquals(0, vars().PlayerSelectCurseTechnique);
        assertEquals("Before", vars().PlayerSelectCurseTechniqueName);
    }

    @Test
    void shukuchiAccelerationDrainsCeSpeedsUpAndSendsAfterimages() {
        host.command("/jjrb ct set Dev 52");
        ClientSpeedsterState.AFTERIMAGE_UNTIL.remove(player.m_19879_());
        double ce = vars().PlayerCursePower;
        CompoundTag pd = player.getPersistentData();
        // Acceleration is on, with a field timer that ends one tick later.
        pd.m_128379_("jjr_shukuchi_accel_active", true);
        pd.m_128356_("jjr_shukuchi_temporal_field_until", player.m_9236_().m_46467_() + 1);
        host.tick(10);
        // Over 10 ticks acceleration takes 5 CE, raises speed to 0.36 and adds the checked effect.
        // It also clears the expired timer and sends an afterimage time that reaches the client,
        // ahead of the client's current game time.
        assertEquals(ce - 5.0, vars().PlayerCursePower, 1e-9);
        assertEquals(0.36, player.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        assertTrue(player.m_21023_(MobEffects.f_19596_));
        assertFalse(pd.m_128441_("jjr_shukuchi_temporal_field_until"), "expired field timer cleared");
        Long until = ClientSpeedsterState.AFTERIMAGE_UNTIL.get(player.m_19879_());
        assertNotNull(until, "the afterimage packet reached the client");
        assertTrue(until > host.mc.f_91073_.m_46467_());

        // Switching to technique 1 ends acceleration, restores speed to 0.1 and removes the speed
        // modifier with the fixed id.
        host.command("/jjrb ct set Dev 1");
        host.tick(1);
        assertFalse(pd.m_128471_("jjr_shukuchi_accel_active"), "acceleration ends without technique 52");
        assertEquals(0.1, player.m_21051_(Attributes.f_22279_).m_22135_(), 1e-9);
        assertNull(player.m_21051_(Attributes.f_22279_).m_22111_(java.util.UUID.fromString("7c1c9f3e-2a6b-4f5d-9e2a-5b0c1d2e3f40")));
    }
}
