/*
 * Intercepts the key-press procedure for the second technique select and picks the entity's next
 * select index for its CT. It builds a list of the indices that are usable right now, steps one
 * place through that list, and passes the chosen index, its name, cost and passive/physical flags
 * to TechniqueDecideProcedure. CTResolver provides the abilities; JjskPandaState,
 * JjcRequirementHelper and AbilityRestrictionHelper filter them. Display values come first from
 * JjskPandaState, then from DynamicTechniqueState, then from the ability's shift variant or its
 * plain values. Each early return lets the original procedure run, and reaching the decide call
 * cancels it.
 */
package com.lanravan.mixin;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.DynamicTechniqueState;
import com.lanravan.util.JjcRequirementHelper;
import com.lanravan.util.JjskPandaState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressed2Procedure;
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
 * remap = false makes Mixin use the target and member names as written, with no mapping step.
 */
@Mixin(value = KeyChangeTechniqueOnKeyPressed2Procedure.class, priority = 1100000, remap = false)
public class TechniqueSelect2Mixin {

    /**
     * Interceptor for Technique Select #2 on key press.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onTechniqueSelect2(LevelAccessor world, double x, double y, double z, Entity entity, double playerCT, double playerSelect, CallbackInfo ci) {
        if (entity == null) return;

        // The CT arrives as a double and is truncated, so 3.9 becomes 3.
        int technique = (int) playerCT;
        if (technique == 18) return;

        // Check ALM Compatibility
        if (JujutsuAlmCompat.isAlmManagedTechnique(technique)) return;

        // A missing or disabled CTData also leaves selection to the original procedure.
        CTData ctData = CTResolver.getCtForPlayer(entity, technique);
        if (ctData == null || !ctData.isEnabled()) return;
        // If the capability is absent, a fresh default PlayerVariables is read instead of failing.
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());

        // For the CT carrying this name, a PlayerCursePowerFormer of exactly zero defers to the
        // original procedure.
        if ("Maki Zenin".equals(ctData.getName()) && vars.PlayerCursePowerFormer == 0.0D) {
            return;
        }

        // The select is rounded, not truncated, so a stored 4.9999 still matches index 5.
        int currentSelect = (int) Math.round(playerSelect);
        boolean isCreative = AdvancementHelper.isCreative(entity);

        // Build an ordered list of all accessible select indices
        List<Integer> order = new ArrayList<>();
        Map<Integer, AbilityData> abilityMap = new HashMap<>();

        // The iteration order of getAbilities fixes the cycling order, because indices are
        // appended as they are found and never sorted.
        for (AbilityData ability : ctData.getAbilities()) {
            if (!ability.isEnabled()) continue;
            int selectIndex = ability.getSelectIndex(technique);
            if (selectIndex == 21) continue; // Domain cancel is added separately below
            if (!JjskPandaState.isSelectable(entity, technique, selectIndex)) continue;
            // Indices 0 to 2, and every index in creative mode, skip both the requirement check
            // and the restriction check.
            if (selectIndex >= 3 && !isCreative && JjcRequirementHelper.isBlocked(world, x, y, z, entity, technique, selectIndex, ability)) continue;
            if (selectIndex >= 3 && !isCreative && AbilityRestrictionHelper.shouldHideInSelection(entity, ability, vars)) continue;
            // The first enabled ability that claims an index keeps it in abilityMap.
            if (order.contains(selectIndex)) continue; // skip duplicates

            order.add(selectIndex);
            abilityMap.put(selectIndex, ability);
        }

        // Index 21 always goes last, and only while m_21023_ reports the DOMAIN_EXPANSION effect.
        if (entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            order.add(21);
        }

        // With nothing selectable, the current index is kept under the placeholder text at zero
        // cost.
        if (order.isEmpty()) {
            TechniqueDecideProcedure.execute(entity, false, false, 0.0D, playerCT, currentSelect, "-----");
            ci.cancel();
            return;
        }

        // Determine next select
        int nextSelect = currentSelect;

        // When noChangeTechnique is set, nextSelect stays equal to currentSelect, even if that
        // index is not in order.
        if (!vars.noChangeTechnique && !order.isEmpty()) {
            // When m_6144_ is true the cycle goes backward; otherwise it goes forward.
            int dir = entity.m_6144_() ? -1 : 1;
            int pos = order.indexOf(currentSelect);
            // An index that is not in the list counts as position 0, so stepping forward lands on
            // the second entry.
            if (pos < 0) pos = 0;
            // With order [0, 1, 2, 5, 21], current 21 (pos 4) plus 1 gives 5, which wraps to 0 and
            // selects 0; current 0 minus 1 gives -1, which wraps to 4 and selects 21.
            int next = pos + dir;
            while (next < 0) next += order.size();
            while (next >= order.size()) next -= order.size();
            nextSelect = order.get(next);
        }

        // Resolve name, cost, passive, physical from abilityMap
        String selectText = "-----";
        // These defaults remain when nextSelect has no entry in abilityMap.
        double finalCost = 0.0D;
        boolean isPassive = false;
        boolean isPhysical = false;

        if (nextSelect == 21) {
            selectText = Component.m_237115_("jujutsu.technique.cancel_domain").getString();
            isPassive = true;
            isPhysical = true;
        } else if (nextSelect >= 0 && nextSelect <= 2) {
            AbilityData ability = abilityMap.get(nextSelect);
            // Base indices always cost zero and count as physical; if no ability claimed the
            // index, the name falls back to baseAttack.
            selectText = ability != null ? ability.getDisplayName() : AbilityDisplayName.baseAttack(nextSelect);
            finalCost = 0.0;
            isPassive = false;
            isPhysical = true;
        } else {
            AbilityData ability = abilityMap.get(nextSelect);
            if (ability != null) {
                // A panda state overrides a dynamic state, and a dynamic state overrides the
                // ability's own data.
                JjskPandaState.State pandaState = JjskPandaState.resolve(entity, technique, nextSelect);
                if (pandaState != null) {
                    selectText = pandaState.name();
                    finalCost = pandaState.cost();
                    isPassive = pandaState.passive();
                    isPhysical = pandaState.physical();
                } else {
                    DynamicTechniqueState.State dynamicState = DynamicTechniqueState.resolve(world, entity, technique, nextSelect);
                    if (dynamicState != null) {
                        selectText = dynamicState.name();
                        finalCost = dynamicState.cost();
                        isPassive = dynamicState.passive();
                        isPhysical = dynamicState.physical();
                    } else {
                        // Check if shift variant is active for the select name
                        boolean shiftActive = entity.m_6144_()
                                && ability.hasShiftVariant()
                                && AdvancementHelper.meetsShiftRequirements(entity, ability, vars);
                        // The shift variant is used only when m_6144_ is true, so the same input
                        // that reverses the cycle also picks this variant.
                        if (shiftActive) {
                            selectText = AbilityDisplayName.shift(ability);
                            double shiftCost = ability.getShiftCost();
                            // A shift cost of zero or less falls back to the base cost: shiftCost
                            // 0 with cost 40 gives 40.
                            finalCost = shiftCost > 0 ? shiftCost : ability.getCost();
                            isPassive = ability.isShiftPassive();
                            isPhysical = ability.isShiftPhysical();
                        } else {
                            selectText = ability.getDisplayName();
                            finalCost = ability.getCost();
                            isPassive = ability.isPassive();
                            isPhysical = ability.isPhysical();
                        }
                    }
                }
            }
        }

        TechniqueDecideProcedure.execute(entity, isPassive, isPhysical, finalCost, playerCT, nextSelect, selectText);
        ci.cancel();
    }
}
