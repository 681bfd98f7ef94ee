/*
 * Overlays a stitches texture on a humanoid-modeled Kenjaku entity, but only while the entity
 * reports that it is possessing.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class KenjakuHumanoidStitchesLayer extends RenderLayer<KenjakuMobEntity, HumanoidModel<KenjakuMobEntity>> {

    private static final ResourceLocation STITCHES = new ResourceLocation("lanravan", "textures/entities/kenjaku_stitches.png");

    public KenjakuHumanoidStitchesLayer(RenderLayerParent<KenjakuMobEntity, HumanoidModel<KenjakuMobEntity>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buf, int packedLight, KenjakuMobEntity entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only show stitches while Kenjaku is possessing.
        if (!entity.isPossessing()) return;

        // This reuses the parent renderer's model, which that renderer has already posed for this
        // frame. The stitches therefore follow the body's pose without any geometry of their own.
        HumanoidModel<KenjakuMobEntity> parent = m_117386_();
        VertexConsumer vc = buf.m_6299_(RenderType.m_110473_(STITCHES));
        // The model is drawn a second time with the stitches texture and the packed light passed
        // in. The four 1f arguments leave the texture's colors and alpha unscaled.
        parent.m_7695_(pose, vc, packedLight, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
    }
}
