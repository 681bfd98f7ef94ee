/*
 * Entity renderer for KenjakuMobEntity that forwards both overridden methods, m_5478_ and m_7392_,
 * to a KenjakuMobBaseRenderer built from the same context, so all texture and drawing behaviour
 * comes from that base renderer.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class KenjakuMobRenderer extends EntityRenderer<KenjakuMobEntity> {

    private final KenjakuMobBaseRenderer baseRenderer;

    public KenjakuMobRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // Sets f_114477_ on this renderer itself, apart from the delegate instance created next.
        this.f_114477_ = 0.5f;
        this.baseRenderer = new KenjakuMobBaseRenderer(ctx);
    }

    @Override
    public ResourceLocation m_5478_(KenjakuMobEntity entity) {
        return baseRenderer.m_5478_(entity);
    }

    @Override
    public void m_7392_(KenjakuMobEntity entity, float entityYaw, float partialTick,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        baseRenderer.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
    }
}
