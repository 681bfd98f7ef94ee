// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge.client), not the real class: only the members this mod calls.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Client-side hooks an item can give (Item.initializeClient). */
public interface IClientItemExtensions {
    /** The model armour is drawn with; by default the vanilla one. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                  EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        return original;
    }
}
