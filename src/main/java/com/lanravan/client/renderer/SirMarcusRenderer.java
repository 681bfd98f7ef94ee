package com.lanravan.client.renderer;

import com.lanravan.entity.SirMarcusEntity;
import com.lanravan.entity.model.SirMarcusModel;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Draws Sir Marcus with the GeckoLib model; texture and animation come from SirMarcusModel.
 */
public class SirMarcusRenderer extends GeoEntityRenderer<SirMarcusEntity> {

    public SirMarcusRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new SirMarcusModel());
        this.f_114477_ = 0.5f;
    }
}
