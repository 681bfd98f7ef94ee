/*
 * Calls the mixin handlers directly by reflection, with the host player and a fresh CallbackInfo,
 * the way the mixin runtime would, and then checks what they leave behind in the player variables,
 * the persistent data and the chat. It also checks the rules those handlers use: the ability
 * config for a technique start, the configured domain-expansion grade lock, the two Black Flash
 * chance settings, and the clash strength effect. Each test that changes a player variable, a
 * config value or a persistent-data key restores it in a finally block, so later tests start from
 * the same values.
 */
package com.lanravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import com.lanravan.mixin.BlackFlashChanceMixin;
import com.lanravan.mixin.DomainExpansionLockMixin;
import com.lanravan.mixin.StartCursedTechniqueMixin;
import com.lanravan.PlayerStatsHandler;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.SorcererRank;
import com.lanravan.entity.SirMarcusEntity;
import com.lanravan.init.ModEntities;
import com.lanravan.util.ClashingPowerHelper;

import host.ExampleHost;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/** Jobs 36-37: the handlers the mixins inject, called as the mixin runtime would, and the rules they delegate to. */
class MixinRulesTest {

    /** Calls the (private) mixin handler of that name. */
    private static Object handler(Class<?> mixin, String name, Object... args) throws Exception {
        // Matches on name and parameter count only and invokes the first match. Since
        // getDeclaredMethods has no fixed order, two handlers with the same name and arity could
        // not be told apart here. Invoking with a null receiver means every handler called this
        // way has to be static.
        for (Method m : mixin.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                // Primitive arguments such as 0.0 arrive boxed and are unboxed by reflection. A
                // void handler returns null here, and an exception thrown inside the handler
                // reaches the test wrapped in an InvocationTargetException.
                return m.invoke(null, args);
            }
        }
        // A renamed or re-shaped handler fails the test here instead of being skipped silently.
        throw new NoSuchMethodException(name);
    }

    private static PlayerVariables vars(ServerPlayer p) {
        // If the capability is absent this yields null, and the test fails at its first field
        // access.
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    @Test
    void techniqueStartTakesCostAndCooldownFromConfig() throws Exception {
        ExampleHost host = TestHost.get();
        ServerPlayer dev = host.player;
        PlayerVariables v = vars(dev);
        // The values are saved before anything is changed, so the finally block can put them back.
        double ct = v.PlayerCurseTechnique, select = v.PlayerSelectCurseTechnique;
        boolean second = v.SecondTechnique;
        CTData data = CTResolver.getCtForPlayer(dev, 2);
        AbilityData ability = null;
        // Takes the first ability the start handler can pass with no other gate in the way:
        // enabled, not passive, physical or foreign, no shift variant, no rank or advancement
        // requirement, and a select index from 0 to 19. Slot 20 is the one the domain-expansion
        // lock test uses.
        for (AbilityData a : data.getAbilities()) {
            int s = a.getSelectIndex(2);
            if (a.isEnabled() && !a.isPassive() && !a.isPhysical() && !a.isForeignAbility() && !a.hasShiftVariant()
                    && a.getRequiredRank() == null && a.getRequiredAdvancement().isEmpty() && s >= 0 && s < 20) {
                ability = a;
                break;
            }
        }
        assertNotNull(ability);
        try {
            v.PlayerCurseTechnique = 2;
            v.SecondTechnique = false;
            v.PlayerSelectCurseTechnique = ability.getSelectIndex(2);
            // The true flag makes the callback cancellable. Without it, a cancel from the handler
            // would throw rather than be recorded, and isCancelled could not show the refusal.
            CallbackInfo ci = new CallbackInfo("execute", true);
            handler(StartCursedTechniqueMixin.class, "onAbilityStart", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            assertFalse(ci.isCancelled());
            // A start that goes through copies the configured cost into the player's
            // selected-technique cost, stores the cooldown as pending in persistent data and sets
            // the casting flag.
            assertEquals(ability.getCost(), v.PlayerSelectCurseTechniqueCost, 0.001);
            assertEquals(ability.getCooldownTicks(), dev.getPersistentData().m_128451_("jjr_pending_cooldown_ticks"));
            assertTrue(dev.getPersistentData().m_128471_("jjr_is_casting"));

            // The same slot disabled in the config: the start is cancelled and leaves no casting state.
            ability.setEnabled(false);
            // A fresh CallbackInfo is needed because the earlier one cannot show a new result.
            ci = new CallbackInfo("execute", true);
            handler(StartCursedTechniqueMixin.class, "onAbilityStart", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            assertTrue(ci.isCancelled());
        } finally {
            // The handler reads the enabled flag set on this same object, so the ability is
            // re-enabled even when an assertion fails. Otherwise later tests would find the slot
            // disabled.
            ability.setEnabled(true);
            v.PlayerCurseTechnique = ct;
            v.PlayerSelectCurseTechnique = select;
            v.SecondTechnique = second;
            // Clears each key a start can leave behind: the casting flag, the pending cooldown
            // (back to -1) and COOLDOWN_TICKS.
            dev.getPersistentData().m_128379_("jjr_is_casting", false);
            dev.getPersistentData().m_128405_("jjr_pending_cooldown_ticks", -1);
            dev.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
        }
    }

    @Test
    void gradeLockBlocksDomainExpansionBelowTheConfiguredRank() throws Exception {
        ExampleHost host = TestHost.get();
        ServerPlayer dev = host.player;
        PlayerVariables v = vars(dev);
        double select = v.PlayerSelectCurseTechnique;
        OverallConfig config = OverallConfigManager.getConfig();
        SorcererRank lock = config.getDomainExpansionLockGrade();
        // The player's rank is read from advancements, so the lock is tested against what the
        // handler will actually see.
        SorcererRank rank = PlayerStatsHandler.getRankFromAdvancements(dev);
        try {
            // Slot 20 is the slot the lock checks; slot 5 below shows that other slots pass
            // through.
            v.PlayerSelectCurseTechnique = 20;
            config.setDomainExpansionLockGrade(SorcererRank.CALAMITY);
            // The casting flag is set first so the test can see the handler clear it when it
            // refuses.
            dev.getPersistentData().m_128379_("jjr_is_casting", true);
            CallbackInfo ci = new CallbackInfo("execute", true);
            handler(DomainExpansionLockMixin.class, "jjrb$gradeLockDomainExpansion", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            // The assertion also holds only if the player's own rank is below CALAMITY; otherwise
            // the lock would not apply at all.
            assertTrue(rank != SorcererRank.CALAMITY && ci.isCancelled());
            assertFalse(dev.getPersistentData().m_128471_("jjr_is_casting"));
            assertTrue(host.said().stream().anyMatch(m -> m.contains("Domain Expansion requires")));

            // At the player's own rank, with no lock, or on another slot, nothing is blocked.
            config.setDomainExpansionLockGrade(rank);
            ci = new CallbackInfo("execute", true);
            handler(DomainExpansionLockMixin.class, "jjrb$gradeLockDomainExpansion", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            assertFalse(ci.isCancelled());
            // LOCK_NONE turns the grade lock off.
            config.setDomainExpansionLockGrade(OverallConfig.LOCK_NONE);
            ci = new CallbackInfo("execute", true);
            handler(DomainExpansionLockMixin.class, "jjrb$gradeLockDomainExpansion", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            assertFalse(ci.isCancelled());
            config.setDomainExpansionLockGrade(SorcererRank.CALAMITY);
            v.PlayerSelectCurseTechnique = 5;
            ci = new CallbackInfo("execute", true);
            handler(DomainExpansionLockMixin.class, "jjrb$gradeLockDomainExpansion", dev.m_9236_(), 0.0, 0.0, 0.0, dev, ci);
            assertFalse(ci.isCancelled());
        } finally {
            // Puts back the lock grade read at the start, since the config object is the live one.
            config.setDomainExpansionLockGrade(lock);
            v.PlayerSelectCurseTechnique = select;
            dev.getPersistentData().m_128379_("jjr_is_casting", false);
        }
    }

    @Test
    void blackFlashAndClashRules() throws Exception {
        ExampleHost host = TestHost.get();
        ServerPlayer dev = host.player;
        SirMarcusEntity mob = ModEntities.SIR_MARCUS.get().m_20615_(dev.m_9236_());
        // Not cancellable: these Black Flash handlers only record and modify values, so nothing
        // here cancels.
        CallbackInfo ci = new CallbackInfo("execute", false);

        // Black Flash: a mob attacker uses the overall default chance (percent), no attacker the misc base chance.
        handler(BlackFlashChanceMixin.class, "jjrb$captureAttacker", dev.m_9236_(), 0.0, 0.0, 0.0, mob, ci);
        // The incoming threshold is replaced, not adjusted. The result is 1 minus the chance
        // divided by 100, so a chance of 0.2 percent gives 0.998.
        double threshold = (double) handler(BlackFlashChanceMixin.class, "modifyBlackFlashThreshold", 0.998);
        assertEquals(1.0 - OverallConfigManager.getConfig().getDefaultBlackFlashChance() / 100.0, threshold, 1e-9);
        // The attacker captured above stays stored until it is cleared, so the order capture,
        // modify, clear, modify is what picks between the two configs.
        handler(BlackFlashChanceMixin.class, "jjrb$clearAttacker", dev.m_9236_(), 0.0, 0.0, 0.0, mob, ci);
        threshold = (double) handler(BlackFlashChanceMixin.class, "modifyBlackFlashThreshold", 0.998);
        assertEquals(1.0 - MiscConfigManager.getConfig().getBlackFlashBaseChance() / 100.0, threshold, 1e-9);

        // Clash: a mob keeps its own strength; a player gets a one-tick strength from its clashing power.
        assertSame(mob.m_21124_(MobEffects.f_19600_), ClashingPowerHelper.clashEffect(mob, MobEffects.f_19600_));
        // For a player with a clashing power of 13.4, the effect lasts 1 tick at amplifier
        // round(3.4) = 3. A power of 10 or less gives amplifier 0.
        MobEffectInstance clash = ClashingPowerHelper.clashEffect(dev, MobEffects.f_19600_);
        assertEquals(1, clash.m_19557_());
        assertEquals(Math.round(Math.max(0, CTResolver.getClashingPowerForEntity(dev) - 10)), clash.m_19564_());
    }
}
