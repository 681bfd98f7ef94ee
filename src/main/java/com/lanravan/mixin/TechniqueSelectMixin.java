package com.lanravan.mixin;

import com.lanravan.compat.JujutsuAddonCompat;
import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AddonWheelSlots;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.DynamicTechniqueState;
import com.lanravan.util.ForeignSwapHelper;
import com.lanravan.util.JjcRequirementHelper;
import com.lanravan.util.JjskPandaState;
import com.lanravan.util.SelectionScrollContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces KeyChangeTechniqueOnKeyPressedProcedure (Tab/Shift+Tab) so the cycle
 * scans JJR's CT data for enabled abilities across the technique's select range.
 *
 * TechniqueDecideProcedure.execute is still invoked for the chosen slot.
 */
@Mixin(value = KeyChangeTechniqueOnKeyPressedProcedure.class, priority = 1, remap = false)
public class TechniqueSelectMixin {

    /**
     * While this flag is set, Tab falls through to the regular cycle even during a foreign swap.
     */
    private static final String FOREIGN_CAST_RESOLVE = "jjr_foreign_cast_resolve";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onTechniqueSelect(LevelAccessor world, double x, double y, double z,
                                           Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Without the capability a default PlayerVariables instance is read, so the fields below
        // fall back to their defaults instead of null.
        JujutsucraftModVariables.PlayerVariables vars =
                entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .orElse(new JujutsucraftModVariables.PlayerVariables());

        // While a foreign swap is active (and not resolving a cast), only the visible
        // foreign selection is stepped and the vanilla handler is cancelled.
        if (entity.getPersistentData().m_128471_("jjr_foreign_swap")
                && !entity.getPersistentData().m_128471_(FOREIGN_CAST_RESOLVE)) {
            handleForeignSelection(world, x, y, z, entity, vars);
            ci.cancel();
            return;
        }

        boolean noChange = vars.noChangeTechnique;
        // The second technique replaces the primary one while SecondTechnique is set.
        double ct = vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;

        int t1 = (int) ct;
        if (t1 == 18) return;            // summon menu
        // ALM-managed techniques keep their native cycle.
        if (JujutsuAlmCompat.isAlmManagedTechnique(t1)) return;
        // Addon-driven techniques keep their native Tab cycle.
        if (AddonWheelSlots.isAddonDrivenTechnique(t1)) return;

        CTData ctData = CTResolver.getCtForPlayer(entity, t1);
        if (ctData == null || !ctData.isEnabled()) return;

        // Maki Zenin without a chosen art (PlayerCursePowerFormer == 0) is left to vanilla.
        if ("Maki Zenin".equals(ctData.getName()) && vars.PlayerCursePowerFormer == 0.0) return;

        // Rounded rather than truncated, so a stored 4.9999 still matches select 5.
        int currentS1 = (int) Math.round(vars.PlayerSelectCurseTechnique);

        boolean isCreative = AdvancementHelper.isCreative(entity);

        // Build the list of selectable select indices from enabled abilities.
        List<Integer> order = new ArrayList<>();
        Map<Integer, AbilityData> abilityMap = new HashMap<>();
        // Step order follows the ability list order. For a repeated select only the first enabled
        // ability is kept in abilityMap.
        for (AbilityData ad : ctData.getAbilities()) {
            if (!ad.isEnabled()) continue;
            int s1 = ad.getSelectIndex(t1);
            if (s1 == 21) continue;                      // synthetic domain slot — skip
            if (!JjskPandaState.isSelectable(entity, t1, s1)) continue;
            // Requirement and hide checks apply only to selects of 3 and above and are skipped in
            // creative, so selects 0 to 2 stay available. The open-slot check below applies in
            // creative too.
            if (s1 >= 3 && !isCreative
                    && (JjcRequirementHelper.isBlocked(world, x, y, z, entity, t1, s1, ad)
                    || AbilityRestrictionHelper.shouldHideInSelection(entity, ad, vars))) continue;
            if (s1 >= 3 && !AddonWheelSlots.isOpen(entity, ad, t1, s1)) continue;
            if (!order.contains(s1)) {
                order.add(s1);
                abilityMap.put(s1, ad);
            }
        }
        // Add addon-supplied slots in sorted position.
        Map<Integer, JujutsuAddonCompat.Candidate> addonSlots =
                AddonWheelSlots.extraCandidates(entity, t1, ctData);
        // Each addon slot goes before the first larger entry; selects already present are ignored.
        for (Integer s : addonSlots.keySet()) {
            insertSorted(order, s);
        }

        // Domain at s21 (native) when domainExpansion is active
        if (entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            // 21 and 22 are appended after the sorted inserts, so they always sit at the end of
            // the cycle, 21 before 22.
            order.add(21);                               // cancelDomain
        }
        double reinforceCost = AddonWheelSlots.jjrReinforceDomainCost(entity);
        // A negative cost means there is no reinforce slot. An ability that already owns 22 keeps
        // it.
        if (reinforceCost >= 0.0 && !order.contains(22)) {
            order.add(22);
        }

        if (order.isEmpty()) {
            // With nothing selectable, the current select is decided as an empty "-----" entry and
            // vanilla is cancelled.
            TechniqueDecideProcedure.execute(entity, false, false, 0.0, ct, currentS1, "-----");
            ci.cancel();
            return;
        }

        int chosen;
        if (noChange) {
            // Hold mode: re-validate current; if invalid (disabled, hidden), snap to first.
            int pos = order.indexOf(currentS1);
            chosen = (pos >= 0) ? currentS1 : order.get(0);
        } else {
            // Step one slot: backward while sneaking, otherwise forward.
            int dir = entity.m_6144_() ? -1 : 1;
            int pos = order.indexOf(currentS1);
            if (pos < 0) pos = 0;                        // current not in playable set → start at first
            // Wraps around, e.g. with order [0, 1, 2, 5], forward from 5 gives 0 and backward from
            // 0 gives 5. A current select outside the set starts at index 0, so a forward step
            // lands on the second entry. With a single entry every step returns it.
            int next = pos + dir;
            while (next < 0) next += order.size();
            while (next >= order.size()) next -= order.size();
            chosen = order.get(next);
        }

        // Derive (name, cost, passive, physical) for the chosen slot.
        String name = "-----";
        double cost = 0.0;
        boolean passive = false;
        boolean physical = false;

        if (chosen == 21) {
            // Cancel domain is free and marked passive and physical.
            name = Component.m_237115_("jujutsu.technique.cancel_domain").getString();
            passive = true;
            physical = true;
        } else if (chosen == 22 && reinforceCost >= 0.0 && !abilityMap.containsKey(22)) {
            name = "Reinforce Domain Expansion";
            cost = reinforceCost;
            passive = true;
            physical = true;
        } else if (chosen >= 0 && chosen <= 2) {
            AbilityData baseAd = abilityMap.get(chosen);
            name = baseAd != null ? baseAd.getDisplayName() : AbilityDisplayName.baseAttack(chosen);
            cost = 0;
            passive = false;
            physical = true;
        } else {
            AbilityData chosenAd = abilityMap.get(chosen);
            if (chosenAd == null) {
                JujutsuAddonCompat.Candidate addon = addonSlots.get(chosen);
                if (addon != null) {
                    // Addon-supplied slot: pass its resolved stats through as-is.
                    name = addon.name();
                    cost = addon.cost();
                    passive = addon.passive();
                    physical = addon.physical();
                }
                // else: leave defaults so cost/passive/physical don't leak from the previous slot.
            } else {
                JjskPandaState.State pandaState = JjskPandaState.resolve(entity, t1, chosen);
                if (pandaState != null) {
                    name = pandaState.name();
                    cost = pandaState.cost();
                    passive = pandaState.passive();
                    physical = pandaState.physical();
                } else {
                    DynamicTechniqueState.State dynamicState =
                            DynamicTechniqueState.resolve(world, entity, t1, chosen);
                    if (dynamicState != null) {
                        name = dynamicState.name();
                        cost = dynamicState.cost();
                        passive = dynamicState.passive();
                        physical = dynamicState.physical();
                    } else {
                    // Shift counts only while sneaking at the moment of the press. A shift cost of
                    // 0 or less falls back to the base cost.
                    boolean shiftActive = entity.m_6144_() && chosenAd.hasShiftVariant()
                            && AdvancementHelper.meetsShiftRequirements(entity, chosenAd, vars);
                    if (shiftActive) {
                        name = AbilityDisplayName.shift(chosenAd);
                        double shiftCost = chosenAd.getShiftCost();
                        cost = shiftCost > 0 ? shiftCost : chosenAd.getCost();
                        passive = chosenAd.isShiftPassive();
                        physical = chosenAd.isShiftPhysical();
                    } else {
                        String addonName = AddonWheelSlots.dynamicName(
                                entity, chosenAd, t1, chosen);
                        name = addonName != null ? addonName : chosenAd.getDisplayName();
                        cost = chosenAd.getCost();
                        passive = chosenAd.isPassive();
                        physical = chosenAd.isPhysical();
                    }
                    }
                }
            }
        }

        // This call passes through TechniqueDecideMixin's HEAD inject like any other, so the
        // arguments may still be rewritten there.
        TechniqueDecideProcedure.execute(entity, passive, physical, cost, ct, chosen, name);

        // Remember the selection cost for the reinforce-domain slot and for technique 44, select 16.
        if (chosen == 22 && reinforceCost >= 0.0 && !abilityMap.containsKey(22)) {
            // Stored costs are clamped at 0.
            entity.getPersistentData().m_128347_("jreaper_domain_reinforce_cost",
                    Math.max(0.0, vars.PlayerSelectCurseTechniqueCost));
        } else if (t1 == 44 && chosen == 16) {
            entity.getPersistentData().m_128347_("jreaper_reggie_nuke_cost",
                    Math.max(0.0, vars.PlayerSelectCurseTechniqueCost));
        }
        // Vanilla is cancelled only on paths that reached a decision. Every early return above
        // leaves the native cycle to run.
        ci.cancel();
    }

    /**
     * Tab handling while a foreign swap is active: steps the visible foreign
     * selection on a user scroll, otherwise re-validates it, and stores a changed
     * selection as pending.
     */
    private static void handleForeignSelection(LevelAccessor world, double x, double y, double z,
                                               Entity entity,
                                               JujutsucraftModVariables.PlayerVariables vars) {
        int t1 = ForeignSwapHelper.getVisibleTechnique(entity);
        // Returning here leaves the visible selection untouched; the caller still cancels vanilla.
        if (t1 == 0 || t1 == 18) return;                 // no technique / summon menu
        if (JujutsuAlmCompat.isAlmManagedTechnique(t1)
                || AddonWheelSlots.isAddonDrivenTechnique(t1)) return;

        CTData ctData = CTResolver.getCtForPlayer(entity, t1);
        if (ctData == null || !ctData.isEnabled()) return;
        // Maki Zenin without art: match the Tab gate.
        if ("Maki Zenin".equals(ctData.getName()) && vars.PlayerCursePowerFormer == 0.0) return;

        int currentS1 = ForeignSwapHelper.getVisibleSelect(entity);

        // Same playable set as the regular cycle so step order matches Tab.
        boolean isCreative = AdvancementHelper.isCreative(entity);
        // Unlike the regular cycle, no reinforce slot 22 is added here.
        List<Integer> order = new ArrayList<>();
        for (AbilityData ad : ctData.getAbilities()) {
            if (!ad.isEnabled()) continue;
            int s1 = ad.getSelectIndex(t1);
            if (s1 == 21) continue;
            if (!JjskPandaState.isSelectable(entity, t1, s1)) continue;
            if (s1 >= 3 && !isCreative
                    && (JjcRequirementHelper.isBlocked(world, x, y, z, entity, t1, s1, ad)
                    || AbilityRestrictionHelper.shouldHideInSelection(entity, ad, vars))) continue;
            if (s1 >= 3 && !AddonWheelSlots.isOpen(entity, ad, t1, s1)) continue;
            if (!order.contains(s1)) order.add(s1);
        }
        Map<Integer, JujutsuAddonCompat.Candidate> addonSlots =
                AddonWheelSlots.extraCandidates(entity, t1, ctData);
        for (Integer s : addonSlots.keySet()) insertSorted(order, s);
        if (entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            order.add(21);
        }
        if (order.isEmpty()) return;

        // Only a user scroll steps. Any other call just re-validates the current select.
        boolean userScroll = SelectionScrollContext.isUserScroll();

        int chosen;
        if (userScroll) {
            // Step one slot: backward while sneaking, otherwise forward.
            int dir = entity.m_6144_() ? -1 : 1;
            int pos = order.indexOf(currentS1);
            if (pos < 0) pos = 0;
            int next = pos + dir;
            while (next < 0) next += order.size();
            while (next >= order.size()) next -= order.size();
            chosen = order.get(next);
        } else {
            // Keep the current select if it is still playable, otherwise snap to first.
            chosen = (order.indexOf(currentS1) >= 0) ? currentS1 : order.get(0);
        }

        // Only a changed selection is stored as pending; player variables are synced either way.
        if (chosen != currentS1) {
            ForeignSwapHelper.setPendingVisibleSelect(entity, chosen);
        }
        vars.syncPlayerVariables(entity);
    }

    /** Insert {@code select} into the ascending {@code order} list, keeping sort and
     *  skipping duplicates (addon slots that coincide with a configured select). */
    private static void insertSorted(List<Integer> order, int select) {
        // Assumes order is ascending up to the insert point, e.g. inserting 5 into [0, 1, 4, 7]
        // gives [0, 1, 4, 5, 7].
        if (order.contains(select)) return;
        int idx = 0;
        while (idx < order.size() && order.get(idx) < select) idx++;
        order.add(idx, select);
    }
}
