/*
 * Defines a helmet item whose armor material returns 0 from every int and float method, a fixed
 * sound and ingredient, and the name "kenjaku_stitches". When worn, it always uses one fixed
 * texture path.
 */
package com.lanravan.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public class KenjakuStitchesHelmetItem extends ArmorItem {
    /**
     * One static material is shared by every instance. Each int and float method returns 0
     * whatever Type it is given, so no value here differs between slots.
     */
    private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(Type type) { return 0; }
        @Override public int m_7366_(Type type) { return 0; }
        @Override public int m_6646_() { return 0; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        @Override public String m_6082_() { return "kenjaku_stitches"; }
        @Override public float m_6651_() { return 0; }
        @Override public float m_6649_() { return 0; }
    };

    /**
     * Always builds a HELMET with the material above; m_41487_(1) is applied to a fresh Properties
     * object.
     */
    public KenjakuStitchesHelmetItem() {
        super(MATERIAL, Type.HELMET, new Properties().m_41487_(1));
    }

    /**
     * All four arguments are ignored, so every stack, wearer, slot and layer resolves to the same
     * layer_1 texture.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return "lanravan:textures/models/armor/kenjaku_stitches_layer_1.png";
    }
}
