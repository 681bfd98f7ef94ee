/*
 * GeckoLib model for the Kenjaku mob that reuses jujutsucraft's human geometry and animations. It
 * switches the texture on possession state: the fixed kenjaku skin normally, and a skin from
 * KenjakuPossessionSkinCache while possessing.
 */
package com.lanravan.entity.model;

import com.lanravan.client.renderer.KenjakuPossessionSkinCache;
import com.lanravan.entity.KenjakuMobEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class KenjakuMobModel extends GeoModel<KenjakuMobEntity> {
    private static final ResourceLocation BASE_TEXTURE = new ResourceLocation("lanravan", "textures/entities/kenjaku.png");

    @Override
    public ResourceLocation getAnimationResource(KenjakuMobEntity animatable) {
        return new ResourceLocation("jujutsucraft", "animations/human.animation.json");
    }

    @Override
    public ResourceLocation getModelResource(KenjakuMobEntity animatable) {
        return new ResourceLocation("jujutsucraft", "geo/human.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(KenjakuMobEntity animatable) {
        if (!animatable.isPossessing()) {
            return BASE_TEXTURE;
        }

        // Whatever the cache returns is used as is; the base texture is passed in along with the
        // entity.
        return KenjakuPossessionSkinCache.resolve(animatable, BASE_TEXTURE);
    }
}
