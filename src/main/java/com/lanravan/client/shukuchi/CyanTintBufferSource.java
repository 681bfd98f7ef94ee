/*
 * Wraps a buffer source so that each VertexConsumer it hands out forwards every call unchanged
 * except m_6122_. That method recomputes the colour as a cyan shade of the input's brightness and
 * scales alpha by a fixed multiplier. A new wrapper is built for each draw with that draw's alpha,
 * and every consumer it returns carries that multiplier.
 */
package com.lanravan.client.shukuchi;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Wraps a {@link MultiBufferSource} so every vertex emitted gets tinted
 * toward a cyan-blue and scaled in alpha. Use with vanilla entity rendering
 * to produce the speedster afterimage look.
 */
@OnlyIn(Dist.CLIENT)
public class CyanTintBufferSource implements MultiBufferSource {
    private final MultiBufferSource delegate;
    private final float alpha;

    public CyanTintBufferSource(MultiBufferSource delegate, float alpha) {
        this.delegate = delegate;
        this.alpha = alpha;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        // A fresh TintConsumer wraps the delegate's consumer on every request, and the delegate's
        // consumer still receives all the data.
        return new TintConsumer(delegate.m_6299_(type), alpha);
    }

    private static class TintConsumer implements VertexConsumer {
        private final VertexConsumer inner;
        private final float aMul;

        TintConsumer(VertexConsumer inner, float aMul) {
            this.inner = inner;
            this.aMul = aMul;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) { return inner.m_5483_(x, y, z); }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Replace the hue with cyan, keeping the original brightness as shading;
            // alpha is scaled by the tint's multiplier.
            float lum = (r * 0.30F + g * 0.59F + b * 0.11F) / 255F;
            // boost runs from 0.45 for black to 1.0 for white. Mid-grey 128,128,128 gives lum
            // about 0.502, boost about 0.726 and RGB 29,170,185 after truncation.
            float boost = 0.45F + lum * 0.55F;
            int newR = (int) (40F * boost);
            int newG = (int) (235F * boost);
            int newB = (int) (255F * boost);
            // Alpha needs both clamps because a multiplier above 1 or below 0 would push it
            // outside 0..255.
            int newA = (int) (a * aMul);
            if (newR > 255) newR = 255;
            if (newG > 255) newG = 255;
            if (newB > 255) newB = 255;
            if (newA < 0) newA = 0;
            if (newA > 255) newA = 255;
            return inner.m_6122_(newR, newG, newB, newA);
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) { return inner.m_7421_(u, v); }

        @Override
        public VertexConsumer m_7122_(int u, int v) { return inner.m_7122_(u, v); }

        @Override
        public VertexConsumer m_7120_(int u, int v) { return inner.m_7120_(u, v); }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) { return inner.m_5601_(x, y, z); }

        @Override
        public void m_5752_() { inner.m_5752_(); }

        /**
         * Colour given through m_7404_ passes straight through, with no tint applied.
         */
        @Override
        public void m_7404_(int r, int g, int b, int a) { inner.m_7404_(r, g, b, a); }

        @Override
        public void m_141991_() { inner.m_141991_(); }
    }
}
