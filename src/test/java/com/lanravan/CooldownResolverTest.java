/*
 * Exercises CooldownResolver's managed cooldown slots, kept per effect kind on an entity, and its
 * resolution of the configured cooldown, effect kind and amplifier from a player's selected skill.
 * The slot tests time everything with host.tick, including legacy keys being migrated and cleared.
 * The configured test gives the player technique 1 through a command, installs an edited copy as a
 * per-player override, sets the selection and flags in persistent data, and undoes all of it in a
 * finally block.
 */
package com.lanravan;

import static com.lanravan.CooldownResolver.EFFECT_KIND_COMBAT;
import static com.lanravan.CooldownResolver.EFFECT_KIND_NORMAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Set;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.PlayerCTOverrideManager;

import host.ExampleHost;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Rules behind job E.23: managed cooldown slots and the configured cooldown of the selected skill. */
class CooldownResolverTest {
    private final ExampleHost host = TestHost.get();

    /** An entity the host does not tick, so only game time moves its slots. */
    private Entity entity() {
        return new ProjectileSlashEntity(JujutsucraftModEntities.PROJECTILE_SLASH.get(), host.player.m_9236_());
    }

    @Test
    void managedSlotsKeepRunningEndsClampAmplifiersAndReportExpiredAsZero() {
        Entity e = entity();
        // -1 means no slot at all, while 0 later means a slot that exists but has run out.
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldown(e, EFFECT_KIND_NORMAL), "untracked");
        assertEquals(80, CooldownResolver.beginManagedCooldown(e, EFFECT_KIND_NORMAL, 80, 0));
        host.tick(30);
        // After 30 of 80 ticks, 50 remain; a second begin with 200 still returns 50, whereas
        // restart replaces the slot with the full 200.
        assertEquals(50, CooldownResolver.beginManagedCooldown(e, EFFECT_KIND_NORMAL, 200, 0), "a repeat begin never lengthens");
        assertEquals(200, CooldownResolver.restartManagedCooldown(e, EFFECT_KIND_NORMAL, 200, 0));
        assertEquals(200, CooldownResolver.getManagedRemainingCooldownForAmp(e, EFFECT_KIND_NORMAL, 0));
        // A negative length is refused with -1, and a length of 0 removes the slot.
        assertEquals(-1, CooldownResolver.beginManagedCooldown(e, EFFECT_KIND_NORMAL, -5, 0));
        assertEquals(0, CooldownResolver.beginManagedCooldown(e, EFFECT_KIND_NORMAL, 0, 0));
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldownForAmp(e, EFFECT_KIND_NORMAL, 0), "0 clears the slot");

        assertEquals(10, CooldownResolver.beginManagedCooldown(e, EFFECT_KIND_COMBAT, 10, 7));
        // The combat slot stores amplifier 7 as 1, so reading it with amplifier 1 finds the 10
        // ticks.
        assertEquals(10, CooldownResolver.getManagedRemainingCooldownForAmp(e, EFFECT_KIND_COMBAT, 1), "amplifier 7 clamps to 1");
        assertEquals(1, CooldownResolver.getManagedDominantAmplifier(e, EFFECT_KIND_COMBAT));
        // Extending adds to the end: 10 remaining plus 5 gives 15; the normal slot was cleared
        // above, so extending it returns -1.
        assertEquals(15, CooldownResolver.extendManagedCooldownEnd(e, EFFECT_KIND_COMBAT, 5));
        assertEquals(-1, CooldownResolver.extendManagedCooldownEnd(e, EFFECT_KIND_NORMAL, 5), "nothing running");
        host.tick(15);
        assertEquals(0, CooldownResolver.getManagedRemainingCooldown(e, EFFECT_KIND_COMBAT), "tracked but expired");
        e.getPersistentData().m_128405_("jjr_pending_cooldown_ticks", 9);
        // While the expired combat slot is still tracked it answers 0 and the pending 9 is
        // ignored; once clearExpiredManagedCooldowns drops it, the pending 9 comes through.
        assertEquals(0, CooldownResolver.resolveManagedOrPendingCooldown(e, EFFECT_KIND_COMBAT), "expired slot stops the fallthrough");
        CooldownResolver.clearExpiredManagedCooldowns(e);
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldown(e, EFFECT_KIND_COMBAT));
        assertEquals(9, CooldownResolver.resolveManagedOrPendingCooldown(e, EFFECT_KIND_COMBAT));
    }

    @Test
    void legacySlotsMigrateOnceAndClearingRemovesThem() {
        Entity e = entity();
        CompoundTag pd = e.getPersistentData();
        long now = e.m_9236_().m_46467_();
        // Legacy per-kind keys with an end 40 ticks ahead of now; the first read turns them into a
        // managed slot, returns 40 and deletes both old keys.
        pd.m_128356_("jjr_cooldown_normal_end_tick", now + 40);
        pd.m_128405_("jjr_cooldown_normal_amplifier", 1);
        assertEquals(40, CooldownResolver.getManagedRemainingCooldownForAmp(e, EFFECT_KIND_NORMAL, 1));
        assertFalse(pd.m_128441_("jjr_cooldown_normal_end_tick"));
        assertFalse(pd.m_128441_("jjr_cooldown_normal_amplifier"));

        pd.m_128356_("jjr_cooldown_combat_end_tick", now + 40);
        // Clearing must also remove the legacy end key, or a later read would migrate it back.
        CooldownResolver.clearManagedCooldown(e, EFFECT_KIND_COMBAT);
        assertEquals(-1, CooldownResolver.getManagedRemainingCooldown(e, EFFECT_KIND_COMBAT), "a cleared legacy slot stays cleared");
    }

    @Test
    void configuredCooldownFollowsSelectionShiftForeignTargetAndPending() {
        ServerPlayer player = host.player;
        CompoundTag pd = player.getPersistentData();
        // Snapshot of the key set so the finally block can remove every key the test adds.
        Set<String> keysBefore = Set.copyOf(pd.m_128431_());
        host.command("/jjrb ct set Dev 1");
        // The JSON round trip yields the CTData that becomes the override, so the edits below
        // apply to that object.
        CTData ov = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(1).toJson());
        PlayerCTOverrideManager.setOverride(player.m_20148_(), ov);
        try {
            // Picks the first ability whose select index, skillId % 100, is above 2; skill 103
            // would be select 3.
            AbilityData ability = ov.getAbilities().stream().filter(a -> a.getSkillId() % 100 > 2).findFirst().orElseThrow();
            ability.setCooldownTicks(123);
            ability.setPhysical(true);
            ability.setHasShiftVariant(true);
            ability.setShiftCooldownTicks(456);
            ability.setShiftPhysical(false);
            var vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            vars.PlayerSelectCurseTechnique = ability.getSkillId() % 100;
            // The active-skill and foreign-target markers are zeroed and the shift flag cleared so
            // only the selected ability decides the result.
            pd.m_128405_("jjr_active_skill", 0);
            pd.m_128405_("jjr_foreign_target_skill", 0);
            pd.m_128379_("jjr_shift_used", false);

            // Unshifted, the ability gives 123 ticks, and physical maps to the combat kind with
            // amplifier 0; with shift used it gives 456 ticks and, being non-physical, the normal
            // kind.
            assertEquals(123, CooldownResolver.resolveConfiguredCooldown(player));
            assertEquals(EFFECT_KIND_COMBAT, CooldownResolver.resolveConfiguredEffectKind(player));
            assertEquals(0, CooldownResolver.resolveConfiguredAmplifier(player));
            pd.m_128379_("jjr_shift_used", true);
            assertEquals(456, CooldownResolver.resolveConfiguredCooldown(player));
            assertEquals(EFFECT_KIND_NORMAL, CooldownResolver.resolveConfiguredEffectKind(player));
            pd.m_128379_("jjr_shift_used", false);

            pd.m_128405_("jjr_pending_cooldown_ticks", 7);
            // A pending value of 7 wins over the configured cooldown; -1 counts as none and falls
            // back to 123.
            assertEquals(7, CooldownResolver.resolvePendingOrConfiguredCooldown(player));
            pd.m_128405_("jjr_pending_cooldown_ticks", -1);
            assertEquals(123, CooldownResolver.resolvePendingOrConfiguredCooldown(player));

            pd.m_128405_("jjr_foreign_target_skill", 206);
            // A foreign target skill, here 206, is read from the shared CT config rather than from
            // the player's override.
            assertEquals(CTConfigManager.getAbilityBySkillId(206).getCooldownTicks(), CooldownResolver.resolveConfiguredCooldown(player));
            pd.m_128405_("jjr_foreign_target_skill", 0);

            vars.PlayerSelectCurseTechnique = 1;
            // Select index 1 is a base attack, which resolves to amplifier 1.
            assertEquals(1, CooldownResolver.resolveConfiguredAmplifier(player), "base attacks use amplifier 1");
            host.command("/jjrb ct remove Dev");
            assertEquals(-1, CooldownResolver.resolveConfiguredCooldown(player), "no technique, no cooldown");
        } finally {
            PlayerCTOverrideManager.removeOverride(player.m_20148_());
            host.command("/jjrb ct remove Dev");
            // Removes any persistent key not in the snapshot; calling said() afterwards leaves the
            // command replies unread by later tests.
            pd.m_128431_().retainAll(keysBefore);
            host.said();
        }
    }
}
