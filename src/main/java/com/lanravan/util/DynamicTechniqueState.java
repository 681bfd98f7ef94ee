/*
 * Gives some technique slots a replacement name, cost, cooldown and passive/physical flags that
 * depend on the entity's current state; null means the normal ability applies. Technique 6 index
 * 18 may become a Mahoraga wheel entry. Technique 39 indexes 12, 14 and 15 become cancel entries
 * when their matching check succeeds.
 */
package com.lanravan.util;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LocateLiquidMetalProcedure;
import net.mcreator.jujutsucraft.procedures.LocateTrueSphereProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class DynamicTechniqueState {

    private DynamicTechniqueState() {}

    public static State resolve(LevelAccessor world, Entity entity, int techniqueNumber, int selectIndex) {
        if (entity == null) return null;

        if (techniqueNumber == 6 && selectIndex == 18) {
            // When this gives null, the method still returns null below because the technique
            // number is not 39.
            State mahoragaState = resolveMegumiMahoraga(entity);
            if (mahoragaState != null) return mahoragaState;
        }

        if (techniqueNumber != 39) return null;

        // A null world skips both locate checks, leaving those indexes unchanged.
        if (selectIndex == 12 && world != null && LocateLiquidMetalProcedure.execute(world, entity)) {
            return cancelState(Component.m_237115_("jujutsu.technique.yorozu8").getString());
        }

        if (selectIndex == 14 && entity instanceof LivingEntity living
                && living.m_21023_(JujutsucraftModMobEffects.INSECT_ARMOR_TECHNIQUE.get())) {
            return cancelState(Component.m_237115_("item.jujutsucraft.insect_armor_chestplate").getString());
        }

        if (selectIndex == 15 && world != null && LocateTrueSphereProcedure.execute(world, entity)) {
            return cancelState(Component.m_237115_("entity.jujutsucraft.true_sphere").getString());
        }

        return null;
    }

    private static State resolveMegumiMahoraga(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return null;

        ItemStack head = living.m_6844_(EquipmentSlot.HEAD);
        boolean hasWheel = head.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get();
        boolean mahoragaAvailable = entity.getPersistentData().m_128459_("TenShadowsTechnique14") >= 0;

        // Wearing the wheel helmet gives a passive entry with zero cost and zero cooldown,
        // provided the requirements are met.
        if (hasWheel && mahoragaAvailable) {
            if (!JjcRequirementHelper.meetsMegumiMahoragaWheelRequirements(entity)) return null;
            return new State(Component.m_237115_("entity.jujutsucraft.eight_handled_sword_divergent_sila_divine_general_mahoraga")
                    .getString(), 0, 0, true, false);
        }

        // Without the helmet, the entry applies only when m_6144_ is true.
        if (mahoragaAvailable && entity.m_6144_()) {
            if (!JjcRequirementHelper.meetsMegumiMahoragaWheelRequirements(entity)) return null;
            AbilityData wheel = CTResolver.getAbilityBySkillIdForPlayer(entity, 618);
            // Uses the shift cost when it is positive and the regular cost otherwise. If ability
            // 618 is missing, both cost and cooldown are 0.
            double cost = wheel == null ? 0 : (wheel.getShiftCost() > 0 ? wheel.getShiftCost() : wheel.getCost());
            return new State(Component.m_237115_("item.jujutsucraft.mahoraga_wheel_helmet").getString(),
                    cost, wheel == null ? 0 : wheel.getShiftCooldownTicks(), true, false);
        }

        return null;
    }

    /**
     * Cancel entries cost nothing, have a 20-tick cooldown, and are physical rather than passive.
     */
    private static State cancelState(String baseName) {
        return new State(baseName + ": " + Component.m_237115_("jujutsu.message.cancel").getString(),
                0, 20, false, true);
    }

    public record State(String name, double cost, int cooldownTicks, boolean passive, boolean physical) {}
}
