package com.lanravan;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.CostModifierHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Swaps ability names dynamically when the player shifts while selecting an ability.
 *
 * <p>This handler watches shift state each tick and, while a real ability is
 * selected, calls {@link TechniqueDecideProcedure#execute} directly to swap the displayed
 * name and cost.</p>
 */
public class ShiftVariantHandler {

    /**
     * Set to true while this handler reads the player's shift state,
     * false after, so guarded code can let that read through.
     */
    public static boolean bypassShiftSuppress = false;

    private static final Map<UUID, Boolean> lastShiftState = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        if (!(event.player instanceof ServerPlayer player)) return;

        UUID uuid = player.m_20148_();

        // Set bypass flag while reading the shift state
        bypassShiftSuppress = true;
        boolean isShifting = player.m_6144_();
        bypassShiftSuppress = false;

        Boolean wasShifting = lastShiftState.get(uuid);
        lastShiftState.put(uuid, isShifting);

        // The first tick seen for a player never counts as a change, since there is no earlier
        // state.
        boolean stateChanged = (wasShifting != null) && (isShifting != wasShifting);
        // Without a shift change, only check every other tick
        if (!stateChanged && (player.f_19797_ % 2 != 0)) return;

        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;

        // Skip while a foreign swap is active
        if (player.getPersistentData()
            .m_128471_("jjr_foreign_swap")) {
            return;
        }

        // Uses the second technique while it is the selected one.
        double ct = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
        int techniqueNumber = (int) ct;
        int selectIndex = (int) Math.round(vars.PlayerSelectCurseTechnique);

        // Sukuna (technique 18) is skipped
        if (techniqueNumber == 18) return;

        // ALM-managed techniques are skipped
        if (JujutsuAlmCompat.isAlmManagedTechnique(techniqueNumber)) return;

        // Only process when a real ability is selected (slots above 2, except 21)
        if (selectIndex <= 2 || selectIndex == 21) {
            if (player.getPersistentData().m_128471_("jjr_suppress_shift")) {
                player.getPersistentData().m_128379_("jjr_suppress_shift", false);
            }
            return;
        }

        // Skill ids are technique times 100 plus slot, e.g. technique 5 slot 7 gives 507.
        int skillId = techniqueNumber * 100 + selectIndex;
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(player, skillId);
        if (ability == null || !ability.isEnabled()) {
            if (player.getPersistentData().m_128471_("jjr_suppress_shift")) {
                player.getPersistentData().m_128379_("jjr_suppress_shift", false);
            }
            return;
        }

        // Restricted ability: clear the selection display
        if (AbilityRestrictionHelper.shouldHideInSelection(player, ability, vars)) {
            if (player.getPersistentData().m_128471_("jjr_suppress_shift")) {
                player.getPersistentData().m_128379_("jjr_suppress_shift", false);
            }
            // Don't reset the skill while casting
            if (!player.getPersistentData().m_128471_("jjr_is_casting")) {
                player.getPersistentData().m_128347_("skill", 0.0);
                player.getPersistentData().m_128405_("jjr_active_skill", 0);
            }
            // Only refresh display when name or state actually needs changing
            if (!"-----".equals(vars.PlayerSelectCurseTechniqueName)
                    || vars.PlayerSelectCurseTechniqueCost != 0
                    || vars.PassiveTechnique
                    || vars.PhysicalAttack) {
                TechniqueDecideProcedure.execute(player, false, false, 0.0,
                    ct, selectIndex, "-----");
            }
            return;
        }

        boolean canShift = isShifting && ability.hasShiftVariant()
            && AdvancementHelper.meetsShiftRequirements(player, ability, vars);

        // Clear any leftover suppression flag
        if (player.getPersistentData().m_128471_("jjr_suppress_shift")) {
            player.getPersistentData().m_128379_("jjr_suppress_shift", false);
        }

        // Determine desired name/cost/state based on shift
        String targetName;
        double targetCost;
        boolean targetPassive;
        boolean targetPhysical;

        if (canShift) {
            targetName = AbilityDisplayName.shift(ability);
            double shiftCost = ability.getShiftCost();
            // A shift cost of 0 or less falls back to the normal cost.
            targetCost = shiftCost > 0 ? shiftCost : ability.getCost();
            targetPassive = ability.isShiftPassive();
            targetPhysical = ability.isShiftPhysical();
        } else {
            targetName = ability.getDisplayName();
            targetCost = ability.getCost();
            targetPassive = ability.isPassive();
            targetPhysical = ability.isPhysical();
        }

        // Cost modifiers apply after choosing the variant, so both costs are adjusted the same
        // way.
        targetCost = CostModifierHelper.apply(player, targetCost, targetPhysical);

        // Only send refresh to client if name or state actually changed
        boolean needsRefresh = vars.PlayerSelectCurseTechniqueCost != targetCost
                || vars.PassiveTechnique != targetPassive
                || vars.PhysicalAttack != targetPhysical
                || vars.PlayerSelectCurseTechniqueName == null
                || !targetName.equals(vars.PlayerSelectCurseTechniqueName);

        if (needsRefresh) {
            // Set before the refresh call so the display update does not count as a technique
            // change.
            vars.noChangeTechnique = true;
            TechniqueDecideProcedure.execute(player,
                targetPassive, targetPhysical, targetCost,
                ct, selectIndex, targetName);
        }
    }

    /**
     * Clears remembered shift state for all players, so the next tick for each one is treated as a
     * first tick.
     */
    public static void reset() {
        lastShiftState.clear();
    }
}
