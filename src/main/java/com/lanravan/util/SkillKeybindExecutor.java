package com.lanravan.util;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side execution of ability casts and releases.
 *
 * Every technique side effect runs through the server mod's KeyStart*
 * procedures; a temporary selection swap lets the server mod cast the
 * requested ability. Domain Expansion Cancel uses the server mod's cancel
 * selection.
 */
@Mod.EventBusSubscriber(modid = "lanravan")
public final class SkillKeybindExecutor {

    private SkillKeybindExecutor() {
    }

    /** Per-player state of the cast currently held. */
    private static final Map<UUID, ActiveCast> ACTIVE = new ConcurrentHashMap<>();

    /** PlayerVariables slot values temporarily overwritten for one live cast. */
    public static final class Selection {
        final boolean secondTechnique;
        final double select;
        final double selectCost;
        final double selectCostOrgin;
        final String selectName;

        Selection(boolean secondTechnique, double select, double selectCost,
                double selectCostOrgin, String selectName) {
            this.secondTechnique = secondTechnique;
            this.select = select;
            this.selectCost = selectCost;
            this.selectCostOrgin = selectCostOrgin;
            this.selectName = selectName;
        }
    }

    private record ActiveCast(int abilityId, Selection selection) {
    }

    /**
     * Point the server mod's {@code PlayerVariables} at {@code ability}'s CT slot
     * for the lifetime of one cast and return the previous selection so the
     * caller can restore it. Returns {@code null} and changes nothing if neither
     * the base nor the second technique of the player matches the ability's
     * technique.
     */
    public static Selection select(Player player, AbilityData ability) {
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) {
            return null;
        }
        // Skill ids hold the technique in the hundreds. Integer division keeps only that part, so
        // skill id 1205 gives technique 12.
        final int technique = ability.getSkillId() / 100;
        final int selectIndex = ability.getSelectIndex(technique);
        boolean useSecond;
        // The base technique is checked first. When both slots hold the same technique, the base
        // slot is used and SecondTechnique becomes false.
        if ((int) vars.PlayerCurseTechnique == technique) {
            useSecond = false;
        } else if ((int) vars.PlayerCurseTechnique2 == technique) {
            useSecond = true;
        } else {
            return null;
        }
        // Selecting slot 20 while a domain is active turns into the cancel-domain selection.
        final boolean cancelDomain = selectIndex == 20
                && player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
        // The snapshot is taken before any field is written, and restoreSelection writes these
        // five values back unchanged.
        Selection old = new Selection(vars.SecondTechnique, vars.PlayerSelectCurseTechnique,
                vars.PlayerSelectCurseTechniqueCost, vars.PlayerSelectCurseTechniqueCostOrgin,
                vars.PlayerSelectCurseTechniqueName);
        vars.SecondTechnique = useSecond;
        // A cancel-domain selection becomes slot 21 with both costs zero, whatever cost the
        // ability is configured with.
        vars.PlayerSelectCurseTechnique = cancelDomain ? 21.0D : selectIndex;
        vars.PlayerSelectCurseTechniqueCost = cancelDomain ? 0.0D : ability.getCost();
        vars.PlayerSelectCurseTechniqueCostOrgin = cancelDomain ? 0.0D : ability.getCost();
        vars.PlayerSelectCurseTechniqueName = cancelDomain
                ? Component.m_237115_("jujutsu.technique.cancel_domain").getString()
                : ability.getDisplayName();
        // Only server players are synced. For any other Player the fields change here and nothing
        // is sent.
        if (player instanceof ServerPlayer) {
            vars.syncPlayerVariables(player);
        }
        return old;
    }

    /** Undo {@link #select}; call from {@code finally} so failures restore state. */
    public static void restoreSelection(Player player, Selection old) {
        // This runs before the capability lookup, so a pending foreign swap is undone even when
        // the capability is absent.
        if (player.getPersistentData().m_128471_("jjr_foreign_swap")) {
            ForeignSwapHelper.restoreForeignSwap(player);
        }
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // Without the capability the snapshot is dropped and no field is restored.
        if (vars == null) {
            return;
        }
        vars.SecondTechnique = old.secondTechnique;
        vars.PlayerSelectCurseTechnique = old.select;
        vars.PlayerSelectCurseTechniqueCost = old.selectCost;
        vars.PlayerSelectCurseTechniqueCostOrgin = old.selectCostOrgin;
        vars.PlayerSelectCurseTechniqueName = old.selectName;
        if (player instanceof ServerPlayer) {
            vars.syncPlayerVariables(player);
        }
    }

    // ------------------------------------------------------------------
    // Cast lifecycle
    // ------------------------------------------------------------------

    /**
     * Start an ability cast: temporarily select its CT slot and fire the server
     * mod's own key-pressed procedure. Casts for a technique the player lacks are
     * rejected at selection. Pressing an ability while another one is held
     * releases the held one first.
     */
    public static void startAbility(ServerPlayer player, AbilityData ability) {
        final UUID id = player.m_20148_();
        // A new press while an ability is held releases the held ability
        // before the new one starts.
        ActiveCast prev = ACTIVE.remove(id);
        if (prev != null) {
            doRelease(player, prev);
        }

        Selection old = select(player, ability);
        if (old == null) {
            LanraVanMain.LOGGER.debug(
                    "[JJRB] StartAbility rejected: player {} has no CT slot for ability {} (T1={})",
                    player.m_7755_().getString(), ability.getAbilityId(),
                    ability.getSkillId() / 100);
            return;
        }
        // The cast is registered before the press procedure runs, so the catch below can remove it
        // again. A throwing press leaves neither an entry nor the temporary selection.
        ACTIVE.put(id, new ActiveCast(ability.getAbilityId(), old));
        try {
            KeyStartTechniqueOnKeyPressedProcedure.execute(player.m_9236_(), player.m_20185_(),
                    player.m_20186_(), player.m_20189_(), player);
        } catch (Throwable t) {
            LanraVanMain.LOGGER.warn("[JJRB] StartAbility press procedure threw: {}",
                    t.toString());
            // A failed press is never followed by the release procedure; only the selection is
            // restored.
            ACTIVE.remove(id);
            restoreSelection(player, old);
        }
    }

    /**
     * Finish an ability cast: fire the server mod's released procedure once for
     * the held cast. A non-matching id (for example already released by a new
     * press) is a no-op. {@code heldMs} is not used.
     */
    public static void releaseAbility(ServerPlayer player, int abilityId, int heldMs) {
        final UUID id = player.m_20148_();
        final ActiveCast cast = ACTIVE.get(id);
        // A different id means another press has already replaced and released the held cast.
        // Releasing here would fire the release procedure for the wrong cast.
        if (cast == null || cast.abilityId() != abilityId) {
            return;
        }
        // The entry is removed before doRelease, as in startAbility, so each cast reaches the
        // release procedure at most once.
        ACTIVE.remove(id);
        doRelease(player, cast);
    }

    /**
     * Drop any held cast without firing the release procedure and restore the
     * previous selection.
     */
    public static void cancelActiveCast(ServerPlayer player) {
        final ActiveCast cast = ACTIVE.remove(player.m_20148_());
        if (cast != null) {
            restoreSelection(player, cast.selection());
        }
    }

    /**
     * Fire the released procedure once, then restore the prior selection from a
     * {@code finally} so even a thrown procedure cannot leave the server mod's CT
     * slot pointing at the temporary selection.
     */
    private static void doRelease(ServerPlayer player, ActiveCast cast) {
        try {
            // Any Throwable is caught and only logged, so callers never see a release failure.
            KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
        } catch (Throwable t) {
            LanraVanMain.LOGGER.warn("[JJRB] ReleaseAbility procedure threw: {}",
                    t.toString());
        } finally {
            restoreSelection(player, cast.selection());
        }
    }

    // ------------------------------------------------------------------
    // Advancement / cast eligibility
    // ------------------------------------------------------------------

    /** Delegates to {@code AdvancementHelper.hasAdvancement}. */
    public static boolean meetsAdvancement(ServerPlayer player, String advancementId) {
        return AdvancementHelper.hasAdvancement(player, advancementId);
    }

    /**
     * Combined cast eligibility: ability is enabled, not passive, the player
     * knows that CT, meets the cast requirements and the ability is not blocked.
     */
    public static boolean canPlayerCast(ServerPlayer player, AbilityData ability) {
        if (ability == null || !ability.isEnabled() || ability.isPassive()) {
            return false;
        }
        // A null lookup means this ability id does not resolve for this player, so the cast is
        // refused.
        if (CTResolver.getAbilityByReferenceForPlayer(player, ability.getAbilityId()) == null) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables vars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // vars may be null here and is passed on as it is.
        return AdvancementHelper.meetsCastRequirements(player, ability, vars)
                && !AbilityRestrictionHelper.isBlocked(player, ability);
    }

    // ------------------------------------------------------------------
    // Cleanup
    // ------------------------------------------------------------------

    /**
     * Logout: drop any held cast and restore the selection without firing the
     * release procedure.
     */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only ServerPlayer entities are handled. The release procedure is never fired on logout,
        // matching cancelActiveCast.
        if (event.getEntity() instanceof ServerPlayer sp) {
            final ActiveCast cast = ACTIVE.remove(sp.m_20148_());
            if (cast != null) {
                restoreSelection(sp, cast.selection());
            }
        }
    }
}
