/*
 * Draws one flat quad of the stitches texture over the head of a KenjakuMobEntity while it is
 * possessing. renderForBone is called per bone, and only the armorHead bone gets past the checks.
 * The quad's corners are given in that bone's current pose space and pass through the pose matrix,
 * with a normal facing -Z, into a separate buffer for the stitches texture.
 */
package com.lanravan.client.renderer;

import com.lanravan.entity.KenjakuMobEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class KenjakuStitchesLayer extends GeoRenderLayer<KenjakuMobEntity> {

    private static final ResourceLocation STITCHES = new ResourceLocation("lanravan",
            "textures/entities/kenjaku_stitches.png");

    /**
     * The quad corners, in model units, span 0.40625 wide (±0.203125) and 0.0625 tall, sitting on
     * the -Z side at Z = -0.2625.
     */
    private static final float X1 = -0.203125F;
    private static final float X2 = 0.203125F;
    private static final float Y1 = 1.8125F;
    private static final float Y2 = 1.75F;
    private static final float Z = -0.2625F;
    /**
     * The texture window runs from U 35/256 to 61/256 and V 44/256 to 48/256, a strip 26 by 4 in
     * 1/256 steps.
     */
    private static final float U1 = 0.13671875F;
    private static final float U2 = 0.23828125F;
    private static final float V1 = 44F / 256F;
    private static final float V2 = 48F / 256F;

    public KenjakuStitchesLayer(GeoRenderer<KenjakuMobEntity> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(PoseStack poseStack, KenjakuMobEntity animatable, GeoBone bone,
                              RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                              float partialTick, int packedLight, int packedOverlay) {
        if (!animatable.isPossessing()) {
            return;
        }
        if (!"armorHead".equals(bone.getName())) {
            return;
        }

        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // The normal goes through the pose's normal matrix so lighting follows the head's
        // rotation.
        Vector3f normal = normalMatrix.transform(new Vector3f(0.0F, 0.0F, -1.0F));

        VertexConsumer stitches = bufferSource.m_6299_(RenderType.m_110458_(STITCHES));
        // X1 is paired with U2 and X2 with U1, so the strip is mirrored horizontally. The four
        // corners go round the quad in order.
        vertex(stitches, matrix, normal, X1, Y1, Z, U2, V1, packedOverlay, packedLight);
        vertex(stitches, matrix, normal, X2, Y1, Z, U1, V1, packedOverlay, packedLight);
        vertex(stitches, matrix, normal, X2, Y2, Z, U1, V2, packedOverlay, packedLight);
        vertex(stitches, matrix, normal, X1, Y2, Z, U2, V2, packedOverlay, packedLight);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Vector3f normal,
                               float x, float y, float z, float u, float v,
                               int overlay, int light) {
        Vector4f pos = matrix.transform(new Vector4f(x, y, z, 1.0F));
        // A white, fully opaque vertex colour leaves the texture untinted. Only the position is
        // transformed here; the normal arrives already transformed.
        consumer.m_5954_(pos.x(), pos.y(), pos.z(), 1.0F, 1.0F, 1.0F, 1.0F, u, v, overlay, light,
                normal.x(), normal.y(), normal.z());
    }
}
