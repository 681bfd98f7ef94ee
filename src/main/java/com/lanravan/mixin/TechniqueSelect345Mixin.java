/*
 * Handles the key-press procedures for technique selects three, four and five with one shared
 * method, choosing the next usable select index for the entity's CT. Enabled abilities from
 * CTResolver are filtered by selectability, requirements and restrictions into an ordered list,
 * and index 21 is added while the DOMAIN_EXPANSION effect is present. The method moves one step
 * through that list, wrapping at both ends, resolves the display name, cost and flags, and sends
 * them to TechniqueDecideProcedure. Reaching that call cancels the targeted procedure, while the
 * early returns leave it to run.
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
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressed3Procedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressed4Procedure;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressed5Procedure;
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
 * All three procedures are matched by a single injection, so all three keys cycle through the same
 * list.
 */
@Mixin(value = {
        KeyChangeTechniqueOnKeyPressed3Procedure.class,
        KeyChangeTechniqueOnKeyPressed4Procedure.class,
        KeyChangeTechniqueOnKeyPressed5Procedure.class
}, priority = 1100000, remap = false)
public class TechniqueSelect345Mixin {

    /**
     * Interceptor for Technique Select #3, #4, #5 on key press.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onTechniqueSelectLater(LevelAccessor world, double x, double y, double z, Entity entity, double playerCT, double playerSelect, CallbackInfo ci) {
        if (entity == null) return;

        // The double CT value is truncated toward zero, so 7.6 becomes 7.
        int technique = (int) playerCT;
        // CT 18 is returned untouched to the targeted procedure.
        if (technique == 18) return;

        // Check ALM Compatibility
        if (JujutsuAlmCompat.isAlmManagedTechnique(technique)) return;

        CTData ctData = CTResolver.getCtForPlayer(entity, technique);
        // A null or disabled CT does not change the selection here.
        if (ctData == null || !ctData.isEnabled()) return;
        // A default PlayerVariables stands in if the capability is missing, so the fields read
        // below hold default values.
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new JujutsucraftModVariables.PlayerVariables());

        // The CT with this name keeps the original handling while its PlayerCursePowerFormer is
        // zero.
        if ("Maki Zenin".equals(ctData.getName()) && vars.PlayerCursePowerFormer == 0.0D) {
            return;
        }

        // Rounding means 2.9999 is treated as select 3.
        int currentSelect = (int) Math.round(playerSelect);
        boolean isCreative = AdvancementHelper.isCreative(entity);

        // Build an ordered list of all accessible select indices
        List<Integer> order = new ArrayList<>();
        Map<Integer, AbilityData> abilityMap = new HashMap<>();

        // The list follows the order of getAbilities, so reordering that list changes the cycling
        // sequence.
        for (AbilityData ability : ctData.getAbilities()) {
            if (!ability.isEnabled()) continue;
            int selectIndex = ability.getSelectIndex(technique);
            if (selectIndex == 21) continue; // Domain cancel is added separately below
            if (!JjskPandaState.isSelectable(entity, technique, selectIndex)) continue;
            // Only indices of 3 or more, and only outside creative mode, can be hidden by
            // requirements or restrictions.
            if (selectIndex >= 3 && !isCreative && JjcRequirementHelper.isBlocked(world, x, y, z, entity, technique, selectIndex, ability)) continue;
            if (selectIndex >= 3 && !isCreative && AbilityRestrictionHelper.shouldHideInSelection(entity, ability, vars)) continue;
            // When two abilities share an index, the earlier one wins in both order and
            // abilityMap.
            if (order.contains(selectIndex)) continue; // skip duplicates

            order.add(selectIndex);
            abilityMap.put(selectIndex, ability);
        }

        // The domain-cancel index is appended after every ability index, and only while m_21023_
        // confirms the effect.
        if (entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            order.add(21);
        }

        // An empty list still cancels, showing the placeholder text with the current index
        // unchanged.
        if (order.isEmpty()) {
            TechniqueDecideProcedure.execute(entity, false, false, 0.0D, playerCT, currentSelect, "-----");
            ci.cancel();
            return;
        }

        // Determine next select
        int nextSelect = currentSelect;

        // With noChangeTechnique set, the current index is kept even when it was filtered out of
        // order.
        if (!vars.noChangeTechnique && !order.isEmpty()) {
            int dir = entity.m_6144_() ? -1 : 1;
            int pos = order.indexOf(currentSelect);
            // An unknown current index starts from position 0, so moving backward selects the last
            // entry.
            if (pos < 0) pos = 0;
            // With order [3, 4, 7], current 7 (pos 2) plus 1 gives 3, which wraps to 0 and selects
            // 3; current 3 minus 1 gives -1, which wraps to 2 and selects 7.
            int next = pos + dir;
            while (next < 0) next += order.size();
            while (next >= order.size()) next -= order.size();
            nextSelect = order.get(next);
        }

        // Resolve name, cost, passive, physical from abilityMap
        String selectText = "-----";
        // These values are what reach TechniqueDecideProcedure when nextSelect has no ability
        // mapped.
        double finalCost = 0.0D;
        boolean isPassive = false;
        boolean isPhysical = false;

        // Domain cancel is marked passive and physical, and its cost stays at zero.
        if (nextSelect == 21) {
            selectText = Component.m_237115_("jujutsu.technique.cancel_domain").getString();
            isPassive = true;
            isPhysical = true;
        } else if (nextSelect >= 0 && nextSelect <= 2) {
            AbilityData ability = abilityMap.get(nextSelect);
            // Indices 0 to 2 are always free and physical; an unclaimed index takes its name from
            // baseAttack.
            selectText = ability != null ? ability.getDisplayName() : AbilityDisplayName.baseAttack(nextSelect);
            finalCost = 0.0;
            isPassive = false;
            isPhysical = true;
        } else {
            AbilityData ability = abilityMap.get(nextSelect);
            if (ability != null) {
                // The panda state is checked first, then the dynamic state, then the ability
                // itself.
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
                        // All three conditions are needed for the shift variant, and m_6144_ is
                        // the same check that reversed the cycle above.
                        boolean shiftActive = entity.m_6144_()
                                && ability.hasShiftVariant()
                                && AdvancementHelper.meetsShiftRequirements(entity, ability, vars);
                        if (shiftActive) {
                            selectText = AbilityDisplayName.shift(ability);
                            double shiftCost = ability.getShiftCost();
                            // A positive shift cost replaces the base cost; shiftCost -1 with cost
                            // 25 gives 25.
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

        // The resolved values and nextSelect are passed on, and the original key-press procedure
        // is then cancelled.
        TechniqueDecideProcedure.execute(entity, isPassive, isPhysical, finalCost, playerCT, nextSelect, selectText);
        ci.cancel();
    }
}
