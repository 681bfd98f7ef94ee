package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.lanravan.entity.model.KenjakuMobModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/**
 * The GeckoLib renderer behind KenjakuMobRenderer: the shared human model, worn armour (without
 * the stitches helmet) and the stitches quad while possessing.
 */
public class KenjakuMobBaseRenderer extends DynamicGeoEntityRenderer<KenjakuMobEntity> {

    public KenjakuMobBaseRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new KenjakuMobModel());
        addRenderLayer(new KenjakuArmorLayer(this));
        addRenderLayer(new KenjakuStitchesLayer(this));
    }
}
