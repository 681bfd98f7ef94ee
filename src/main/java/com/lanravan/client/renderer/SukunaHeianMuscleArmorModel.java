/*
 * Gives GeckoLib the geometry, texture and animation paths for SukunaHeianMuscleItem, ignoring the
 * instance it is passed. SukunaHeianMuscleArmorRenderer builds its armor rendering on this model.
 */
package com.lanravan.client.renderer;

import com.lanravan.item.SukunaHeianMuscleItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Every item instance uses the same fixed model, texture and animation, all in the
 * lanravan namespace.
 */
public class SukunaHeianMuscleArmorModel extends GeoModel<SukunaHeianMuscleItem> {
    @Override
    public ResourceLocation getModelResource(SukunaHeianMuscleItem animatable) {
        // Builds a new ResourceLocation on each call; nothing is kept between calls.
        return new ResourceLocation("lanravan", "geo/sukuna_heian_muscle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SukunaHeianMuscleItem animatable) {
        return new ResourceLocation("lanravan", "textures/models/armor/sukuna_heian_muscle.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SukunaHeianMuscleItem animatable) {
        return new ResourceLocation("lanravan", "animations/sukuna_heian_muscle.animation.json");
    }
}
