/*
 * Keeps the state of a temporary foreign technique swap in the entity's persistent data and
 * answers what the player should see while it lasts. The getVisible methods mask the swapped
 * technique by reading the stored original technique and select index. A select index chosen
 * during the swap is held apart as a pending value. resolveSelectionState builds the HUD snapshot
 * (name, cost, cooldown, flags) for any technique and select pair. restoreForeignSwap ends the
 * swap by writing the original technique back into its slot with a checked select index, then
 * clearing the pending keys.
 */
package com.lanravan.util;

import com.lanravan.CooldownResolver;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side bookkeeping and visibility masking for temporary foreign technique swaps.
 */
public class ForeignSwapHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    /**
     * Persistent-data keys shared by all methods here; restoreForeignSwap is the one that resets
     * or removes most of them.
     */
    public static final String FOREIGN_SWAP_ACTIVE = "jjr_foreign_swap";
    public static final String FOREIGN_ORIGINAL_T = "jjr_foreign_orig_t";
    public static final String FOREIGN_ORIGINAL_S = "jjr_foreign_orig_s";
    public static final String FOREIGN_ORIGINAL_SLOT = "jjr_foreign_orig_slot";
    public static final String FOREIGN_TARGET_SKILL = "jjr_foreign_target_skill";
    public static final String FOREIGN_PENDING_SELECT = "jjr_foreign_pending_select";
    public static final String FOREIGN_SELECTION_CHANGED = "jjr_foreign_selection_changed";

    /**
     * Returns the technique shown to the client: the original technique stored when the
     * swap began.
     */
    public static int getVisibleTechnique(Entity entity) {
        // Rounding instead of a plain cast keeps a stored value such as 4.9999 at 5 rather than
        // truncating it to 4.
        return (int) Math.round(entity.getPersistentData().m_128459_(FOREIGN_ORIGINAL_T));
    }

    /**
     * Returns the select index shown to the client. A pending selection made during the
     * swap wins over the stored original.
     */
    public static int getVisibleSelect(Entity entity) {
        // The flag decides, not the stored value, so a deliberately chosen index 0 still wins over
        // the original.
        if (entity.getPersistentData().m_128471_(FOREIGN_SELECTION_CHANGED)) {
            return (int) Math.round(entity.getPersistentData().m_128459_(FOREIGN_PENDING_SELECT));
        }
        return (int) Math.round(entity.getPersistentData().m_128459_(FOREIGN_ORIGINAL_S));
    }

    /**
     * Records a visible select index chosen while the swap is active.
     */
    public static void setPendingVisibleSelect(Entity entity, int selectIndex) {
        // Both keys stay until restoreForeignSwap removes them, so repeated calls overwrite the
        // value and the last choice wins.
        entity.getPersistentData().m_128379_(FOREIGN_SELECTION_CHANGED, true);
        entity.getPersistentData().m_128347_(FOREIGN_PENDING_SELECT, selectIndex);
    }
    /**
     * Resolve the actual ability view for the player-visible hotbar index.
     * Cancel-domain (index 21) and the base attacks (0-2) carry no base cost.
     */
    public static SelectionState resolveSelectionState(Entity entity, int techniqueNumber, int selectIndex, boolean preferShift) {
        // The cost goes through CostModifierHelper with a base of 0 and the physical flag set; the
        // cooldown origin is 0 and the state is both passive and physical.
        if (selectIndex == 21) {
            return new SelectionState(Component.m_237115_("jujutsu.technique.cancel_domain").getString(), CostModifierHelper.apply(entity, 0, true), 0, true, true);
        }
        if (selectIndex >= 0 && selectIndex <= 2) {
            // Skill ids follow techniqueNumber * 100 + selectIndex, so technique 6 with select 2
            // looks up 602; without data the generic base-attack name is used.
            AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(entity, techniqueNumber * 100 + selectIndex);
            return new SelectionState(ability != null ? ability.getDisplayName() : AbilityDisplayName.baseAttack(selectIndex),
                    CostModifierHelper.apply(entity, 0, true), 0, false, true);
        }
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(entity, techniqueNumber * 100 + selectIndex);
        // When the direct id misses or is disabled, the technique's CT list is scanned for the
        // first enabled ability whose own select index under this technique equals selectIndex;
        // technique numbers of 0 or below skip this scan.
        if ((ability == null || !ability.isEnabled()) && techniqueNumber > 0) {
            CTData ctData = CTResolver.getCtForPlayer(entity, techniqueNumber);
            if (ctData != null) {
                for (AbilityData candidate : ctData.getAbilities()) {
                    if (candidate.isEnabled() && candidate.getSelectIndex(techniqueNumber) == selectIndex) {
                        ability = candidate;
                        break;
                    }
                }
            }
        }

        // Precedence from here on: hidden, then Panda state, then dynamic state, then shift
        // variant, then the plain ability.
        if (ability != null && ability.isEnabled()) {
            JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            // Hidden abilities are given the same placeholder as an empty slot, so the HUD cannot
            // tell the two apart.
            if (AbilityRestrictionHelper.shouldHideInSelection(entity, ability, vars)) {
                return new SelectionState("-----", 0, 0, false, false);
            }
            // Panda and dynamic states replace the ability's own data, and their costs are used as
            // given, without CostModifierHelper.
            JjskPandaState.State pandaState = JjskPandaState.resolve(entity, techniqueNumber, selectIndex);
            if (pandaState != null) {
                return new SelectionState(pandaState.name(), pandaState.cost(),
                        CooldownResolver.toCooldownCostOrigin(pandaState.cooldownTicks()), pandaState.passive(), pandaState.physical());
            }
            DynamicTechniqueState.State dynamicState = DynamicTechniqueState.resolve(entity.m_9236_(), entity, techniqueNumber, selectIndex);
            if (dynamicState != null) {
                return new SelectionState(dynamicState.name(), dynamicState.cost(),
                        CooldownResolver.toCooldownCostOrigin(dynamicState.cooldownTicks()),
                        dynamicState.passive(), dynamicState.physical());
            }
            // The shift view needs all three: the caller prefers shift, a shift variant exists,
            // and its requirements pass; vars may be null if the capability is absent.
            boolean shiftAllowed = preferShift && ability.hasShiftVariant()
                    && AdvancementHelper.meetsShiftRequirements(entity, ability, vars);
            if (shiftAllowed) {
                String displayName = AbilityDisplayName.shift(ability);
                // A shift cost of 0 or less falls back to the base cost, e.g. shift cost 0 and
                // base cost 50 shows 50.
                double displayCost = ability.getShiftCost() > 0 ? ability.getShiftCost() : ability.getCost();
                double costOrigin = CooldownResolver.toCooldownCostOrigin(ability.getShiftCooldownTicks());
                return new SelectionState(displayName, CostModifierHelper.apply(entity, displayCost, ability.isShiftPhysical()),
                        costOrigin, ability.isShiftPassive(), ability.isShiftPhysical());
            }

            double costOrigin = CooldownResolver.toCooldownCostOrigin(ability.getCooldownTicks());
            return new SelectionState(ability.getDisplayName(), CostModifierHelper.apply(entity, ability.getCost(), ability.isPhysical()),
                    costOrigin, ability.isPassive(), ability.isPhysical());
        }
        // Reached when neither the skill id nor the CT scan yields an enabled ability.
        return new SelectionState("-----", 0, 0, false, false);
    }

    /** Restores the player's original technique and select index after a foreign swap. */
    public static void restoreForeignSwap(Entity entity) {
        // Without an active swap this returns at once, so repeated calls do nothing.
        if (!entity.getPersistentData().m_128471_(FOREIGN_SWAP_ACTIVE)) return;
        entity.getPersistentData().m_128379_(FOREIGN_SWAP_ACTIVE, false);
        entity.getPersistentData().m_128405_(FOREIGN_TARGET_SKILL, 0);
        double origT = entity.getPersistentData().m_128459_(FOREIGN_ORIGINAL_T);
        // Uses the same pending-over-original rule as getVisibleSelect, so the restored index
        // matches what the player last saw.
        double requestedSelect = entity.getPersistentData().m_128471_(FOREIGN_SELECTION_CHANGED)
                ? entity.getPersistentData().m_128459_(FOREIGN_PENDING_SELECT)
                : entity.getPersistentData().m_128459_(FOREIGN_ORIGINAL_S);
        // The chosen index is checked against the original technique, since it may not be an
        // enabled ability there.
        double restoredSelect = resolveRestoredSelect(entity, origT, requestedSelect);
        entity.getPersistentData().m_128473_(FOREIGN_PENDING_SELECT);
        entity.getPersistentData().m_128473_(FOREIGN_SELECTION_CHANGED);
        // The slot is read before its key is removed, so it is still available to the capability
        // callback.
        int slot = entity.getPersistentData().m_128451_(FOREIGN_ORIGINAL_SLOT);
        entity.getPersistentData().m_128473_(FOREIGN_ORIGINAL_SLOT);
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            // Slot 2 restores the secondary technique and any other value the primary, matching
            // PlayerTechniqueState.resolve.
            if (slot == 2) {
                vars.PlayerCurseTechnique2 = origT;
            } else {
                vars.PlayerCurseTechnique = origT;
            }
            vars.noChangeTechnique = false;
            vars.syncPlayerVariables(entity);
            TechniqueDecideProcedure.execute(entity, false, false, 0, origT, restoredSelect, "-----");
            LOGGER.debug("[LanraVan] Foreign ability swap restored: slot={}, t={}, s={}", slot, origT, restoredSelect);
        });
    }

    /**
     * Keeps the requested select index when it is still an enabled ability of the original
     * technique; otherwise falls back to the first enabled ability.
     */
    private static double resolveRestoredSelect(Entity entity, double originalTechnique, double requestedSelect) {
        // Both values are rounded so the skill id is built from whole numbers, e.g. 3.0 and 7.0
        // give 307.
        int techniqueNumber = (int) Math.round(originalTechnique);
        int selectIndex = (int) Math.round(requestedSelect);
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(entity, techniqueNumber * 100 + selectIndex);
        // Keeping an enabled requested index returns it unchanged, only widened back to double.
        if (ability != null && ability.isEnabled()) return selectIndex;

        CTData ctData = CTResolver.getCtForPlayer(entity, techniqueNumber);
        // With no CT data for the technique the requested index is kept as it is.
        if (ctData == null) return requestedSelect;
        // Falls back to the first enabled ability in CT list order, e.g. with 307 disabled and a
        // list of [disabled A, enabled B at select 5] the result is 5.
        for (AbilityData candidate : ctData.getAbilities()) {
            if (candidate.isEnabled()) return candidate.getSelectIndex(techniqueNumber);
        }
        // No enabled ability in the CT either, so the requested index is returned.
        return requestedSelect;
    }

    /** Immutable HUD snapshot of one selection. */
    public static final class SelectionState {
        /**
         * The cost field is already passed through CostModifierHelper where a branch applies it;
         * costOrigin holds the cooldown converted by CooldownResolver.toCooldownCostOrigin.
         */
        private final String name;
        private final double cost;
        private final double costOrigin;
        private final boolean passive;
        private final boolean physical;

        public SelectionState(String name, double cost, double costOrigin, boolean passive, boolean physical) {
            this.name = name;
            this.cost = cost;
            this.costOrigin = costOrigin;
            this.passive = passive;
            this.physical = physical;
        }

        public String name() { return name; }
        public double cost() { return cost; }
        public double costOrigin() { return costOrigin; }
        public boolean passive() { return passive; }
        public boolean physical() { return physical; }
    }

}
