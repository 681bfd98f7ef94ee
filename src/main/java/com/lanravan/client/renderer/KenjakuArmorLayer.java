/*
 * Draws the entity's armor through the inherited GenericArmorLayer. The one exception is a bone
 * whose armor item is the Kenjaku stitches helmet: it gets no stack, so this layer never renders
 * that helmet. All other pieces pass through unchanged.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.lanravan.init.ModItems;

import net.mcreator.jujutsucraft.GenericArmorLayer;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

public class KenjakuArmorLayer extends GenericArmorLayer<KenjakuMobEntity> {

    public KenjakuArmorLayer(DynamicGeoEntityRenderer<KenjakuMobEntity> geoRenderer) {
        super(geoRenderer);
    }

    @Override
    protected ItemStack getArmorItemForBone(GeoBone bone, KenjakuMobEntity animatable) {
        ItemStack stack = super.getArmorItemForBone(bone, animatable);
        if (stack != null && stack.m_41720_() == ModItems.KENJAKU_STITCHES_HELMET.get()) {
            return null;
        }
        return stack;
    }
}
