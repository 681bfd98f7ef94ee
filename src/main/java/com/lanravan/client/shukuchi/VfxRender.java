package com.lanravan.client.shukuchi;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Random;

import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.joml.Matrix4f;

/**
 * Shared vertex helpers for the speedster VFX renderers. Points are given
 * in world space and written camera-relative (the camera position is
 * subtracted) through the given {@link Matrix4f}.
 *
 * <p>All primitives emit position + color vertices only.
 */
@OnlyIn(Dist.CLIENT)
public final class VfxRender {

    private VfxRender() {}

    /** Emit a camera-facing quad strip (a line with thickness) from a to b. */
    public static void beam(BufferBuilder bb, Matrix4f mat, Vec3 camPos, Vec3 a, Vec3 b,
                            float width, float r, float g, float bl, float alpha) {
        Vec3 dir = b.m_82546_(a);
        if (dir.m_82556_() < 1e-9) return;
        dir = dir.m_82541_();
        // Facing is computed from the segment midpoint, so long beams twist less than from either
        // end.
        Vec3 toCam = camPos.m_82546_(a.m_82549_(b).m_82490_(0.5)).m_82541_();
        Vec3 side = dir.m_82537_(toCam);
        // When the beam points straight at the camera the cross product vanishes; a fixed up
        // vector keeps a quad instead of dropping it.
        if (side.m_82556_() < 1e-9) side = new Vec3(0, 1, 0);
        // width is the half-width: the quad spans 2 * width across.
        side = side.m_82541_().m_82490_(width);

        // Subtracting the camera in double before the float cast keeps precision far from the
        // world origin.
        float ax = (float) (a.f_82479_ - camPos.f_82479_), ay = (float) (a.f_82480_ - camPos.f_82480_), az = (float) (a.f_82481_ - camPos.f_82481_);
        float bx = (float) (b.f_82479_ - camPos.f_82479_), by = (float) (b.f_82480_ - camPos.f_82480_), bz = (float) (b.f_82481_ - camPos.f_82481_);
        float sx = (float) side.f_82479_, sy = (float) side.f_82480_, sz = (float) side.f_82481_;

        // Vertex order a+, a-, b-, b+ forms one quad; the buffer must be in quad mode with
        // position and color format.
        bb.m_252986_(mat, ax + sx, ay + sy, az + sz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, ax - sx, ay - sy, az - sz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, bx - sx, by - sy, bz - sz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, bx + sx, by + sy, bz + sz).m_85950_(r, g, bl, alpha).m_5752_();
    }

    /**
     * Emit two billboard quads at point p: an outer one of the given size at
     * zero alpha and an inner one at 40% of the size with the given alpha.
     */
    public static void glowQuad(BufferBuilder bb, Matrix4f mat, Vec3 camPos, Vec3 right, Vec3 up,
                                Vec3 p, float size, float r, float g, float bl, float alpha) {
        float cx = (float) (p.f_82479_ - camPos.f_82479_), cy = (float) (p.f_82480_ - camPos.f_82480_), cz = (float) (p.f_82481_ - camPos.f_82481_);
        Vec3 rs = right.m_82490_(size), us = up.m_82490_(size);
        float rx = (float) rs.f_82479_, ry = (float) rs.f_82480_, rz = (float) rs.f_82481_;
        float ux = (float) us.f_82479_, uy = (float) us.f_82480_, uz = (float) us.f_82481_;

        // Outer quad is fully transparent at its corners, so only blending against the inner quad
        // shows a soft halo.
        bb.m_252986_(mat, cx - rx - ux, cy - ry - uy, cz - rz - uz).m_85950_(r, g, bl, 0.0f).m_5752_();
        bb.m_252986_(mat, cx - rx + ux, cy - ry + uy, cz - rz + uz).m_85950_(r, g, bl, 0.0f).m_5752_();
        bb.m_252986_(mat, cx + rx + ux, cy + ry + uy, cz + rz + uz).m_85950_(r, g, bl, 0.0f).m_5752_();
        bb.m_252986_(mat, cx + rx - ux, cy + ry - uy, cz + rz - uz).m_85950_(r, g, bl, 0.0f).m_5752_();

        // Inner core spans 40% of the outer size; size 1.0 gives a 0.4 half-extent core.
        float h = size * 0.4f;
        Vec3 rh = right.m_82490_(h), uh = up.m_82490_(h);
        float rhx = (float) rh.f_82479_, rhy = (float) rh.f_82480_, rhz = (float) rh.f_82481_;
        float uhx = (float) uh.f_82479_, uhy = (float) uh.f_82480_, uhz = (float) uh.f_82481_;
        bb.m_252986_(mat, cx - rhx - uhx, cy - rhy - uhy, cz - rhz - uhz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, cx - rhx + uhx, cy - rhy + uhy, cz - rhz + uhz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, cx + rhx + uhx, cy + rhy + uhy, cz + rhz + uhz).m_85950_(r, g, bl, alpha).m_5752_();
        bb.m_252986_(mat, cx + rhx - uhx, cy + rhy - uhy, cz + rhz - uhz).m_85950_(r, g, bl, alpha).m_5752_();
    }

    /** Emit a jagged lightning polyline from a to b. Deterministic on the seed. */
    public static void lightning(BufferBuilder bb, Matrix4f mat, Vec3 camPos, Vec3 a, Vec3 b,
                                 long seed, float width,
                                 float r, float g, float bl, float alpha) {
        Random rnd = new Random(seed);
        // Fixed segment count keeps the number of random draws, and so the shape for a seed,
        // constant.
        int segments = 8;
        Vec3[] pts = new Vec3[segments + 1];
        pts[0] = a;
        pts[segments] = b;

        Vec3 dir = b.m_82546_(a);
        double len = dir.m_82553_();
        // Checked after seeding but before drawing anything; a zero-length bolt emits no vertices.
        if (len < 1e-6) return;
        Vec3 ndir = dir.m_82541_();
        Vec3 perp1 = ndir.m_82537_(new Vec3(0, 1, 0));
        // A vertical bolt is parallel to the up axis, so the X axis is used for the first
        // perpendicular.
        if (perp1.m_82556_() < 1e-6) perp1 = new Vec3(1, 0, 0);
        perp1 = perp1.m_82541_();
        Vec3 perp2 = ndir.m_82537_(perp1).m_82541_();

        // Offsets range ±6% of length; a 10-block bolt wanders up to 0.6 blocks per axis.
        double jag = len * 0.12;  // amplitude scales with length
        for (int i = 1; i < segments; i++) {
            double t = (double) i / segments;
            Vec3 base = a.m_82549_(dir.m_82490_(t));
            double off1 = (rnd.nextDouble() - 0.5) * jag;
            double off2 = (rnd.nextDouble() - 0.5) * jag;
            pts[i] = base.m_82549_(perp1.m_82490_(off1)).m_82549_(perp2.m_82490_(off2));
        }

        for (int i = 0; i < segments; i++) {
            beam(bb, mat, camPos, pts[i], pts[i + 1], width, r, g, bl, alpha);
            // Occasional short branch
            if (rnd.nextFloat() < 0.35f && i > 0 && i < segments - 1) {
                Vec3 branchEnd = pts[i].m_82549_(perp1.m_82490_((rnd.nextDouble() - 0.5) * len * 0.5))
                        .m_82549_(perp2.m_82490_((rnd.nextDouble() - 0.5) * len * 0.5))
                        .m_82549_(ndir.m_82490_(len * 0.1));
                beam(bb, mat, camPos, pts[i], branchEnd, width * 0.6f, r, g, bl, alpha * 0.6f);
            }
        }
    }

    /**
     * Fine jittered lightning bolt — many small segments with low per-step
     * amplitude. Reads as a continuous jagged branch from source to target.
     */
    public static void lightningFine(BufferBuilder bb, Matrix4f mat, Vec3 camPos, Vec3 a, Vec3 b,
                                     long seed, float width,
                                     float r, float g, float bl, float alpha) {
        Random rnd = new Random(seed);
        int segments = 14;
        Vec3 dir = b.m_82546_(a);
        double len = dir.m_82553_();
        if (len < 1e-6) return;
        Vec3 ndir = dir.m_82541_();
        Vec3 perp1 = ndir.m_82537_(new Vec3(0, 1, 0));
        if (perp1.m_82556_() < 1e-6) perp1 = new Vec3(1, 0, 0);
        perp1 = perp1.m_82541_();
        Vec3 perp2 = ndir.m_82537_(perp1).m_82541_();

        double jag = len * 0.04; // small per-step offset
        double o1 = 0, o2 = 0;
        Vec3 prev = a;
        for (int i = 1; i <= segments; i++) {
            double t = (double) i / segments;
            Vec3 base = a.m_82549_(dir.m_82490_(t));
            // The final point is left unoffset so the bolt ends exactly at b.
            if (i < segments) {
                // Offsets accumulate as a damped random walk, giving smooth wander instead of
                // independent spikes per point.
                o1 += (rnd.nextDouble() - 0.5) * jag;
                o2 += (rnd.nextDouble() - 0.5) * jag;
                // Damp the accumulated offset; the envelope pins it to zero at the endpoints
                o1 *= 0.6; o2 *= 0.6;
                // sin(tπ) is 0 at both ends and 1 at the middle, so the walk peaks mid-bolt.
                double envelope = Math.sin(t * Math.PI);
                base = base.m_82549_(perp1.m_82490_(o1 * envelope)).m_82549_(perp2.m_82490_(o2 * envelope));
            }
            beam(bb, mat, camPos, prev, base, width, r, g, bl, alpha);
            prev = base;
        }
    }

    /**
     * Emit an XZ-plane annular band as inner/outer vertex pairs — used by
     * sonic rings. The ring is centered at the origin of mat at y=0.
     */
    public static void ringBand(BufferBuilder bb, Matrix4f mat, float innerR, float outerR,
                                int seg, float r, float g, float bl, float alphaInner, float alphaOuter) {
        // Inclusive bound repeats the first angle at the end, closing the strip; seg must be
        // positive or the division yields NaN.
        for (int i = 0; i <= seg; i++) {
            float ang = (float) (((float) i / seg) * Math.PI * 2);
            float cos = (float) Math.cos(ang);
            float sin = (float) Math.sin(ang);
            // Inner/outer pairs are meant for a triangle-strip buffer; two vertices per step give
            // seg + 1 pairs.
            bb.m_252986_(mat, innerR * cos, 0.0f, innerR * sin).m_85950_(r, g, bl, alphaInner).m_5752_();
            bb.m_252986_(mat, outerR * cos, 0.0f, outerR * sin).m_85950_(r, g, bl, alphaOuter).m_5752_();
        }
    }
}
