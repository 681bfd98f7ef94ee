// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Armour layer for GeckoLib mobs; drawing is a no-op here, so no bone carries armour. */
public class GenericArmorLayer<T extends LivingEntity & GeoEntity> extends GeoRenderLayer<T> {
    public GenericArmorLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    protected ItemStack getArmorItemForBone(GeoBone bone, T animatable) {
        return null;
    }
}
