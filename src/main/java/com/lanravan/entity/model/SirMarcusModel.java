/*
 * GeckoLib model for Sir Marcus that pairs jujutsucraft's human geometry with this mod's own
 * animation file and picks each entity's texture from its getTexture value.
 */
package com.lanravan.entity.model;

import com.lanravan.entity.SirMarcusEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SirMarcusModel extends GeoModel<SirMarcusEntity> {
    @Override
    public ResourceLocation getModelResource(SirMarcusEntity animatable) {
        return new ResourceLocation("jujutsucraft", "geo/human.geo.json");
    }

    @Override
    public ResourceLocation getAnimationResource(SirMarcusEntity animatable) {
        return new ResourceLocation("lanravan", "animations/sirmarcus.animation.json");
    }

    @Override
    public ResourceLocation getTextureResource(SirMarcusEntity animatable) {
        // A getTexture value of "red" resolves to lanravan:textures/entities/red.png, so the value
        // must be a valid resource path segment.
        return new ResourceLocation("lanravan", "textures/entities/" + animatable.getTexture() + ".png");
    }
}
