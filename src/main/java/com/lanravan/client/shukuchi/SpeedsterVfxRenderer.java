package com.lanravan.client.shukuchi;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders all speedster VFX in the world.
 *
 * Everything is drawn as untextured POSITION_COLOR geometry: camera-facing
 * beams and glow quads (trails, lightning arcs, sonic cones, auras) in one
 * additive quad batch, followed by flat ring bands, the time field, and the
 * domain dome with its ground bands.
 *
 * Runs at {@link RenderLevelStageEvent.Stage#AFTER_PARTICLES} so glows combine
 * over terrain and alongside the native particle engine.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
public final class SpeedsterVfxRenderer {

    private SpeedsterVfxRenderer() {}

    // Colour palette
    private static final float CR = 0.35F, CG = 0.92F, CB = 1.0F;   // cyan
    private static final float WR = 0.80F, WG = 1.00F, WB = 1.0F;   // white-cyan core

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        // Pruning runs before the emptiness check, so expired effects do not keep the render pass
        // alive.
        SpeedsterFxClientHandler.prune(mc.f_91073_.m_46467_());

        // Early-out if nothing to draw at all
        if (SpeedsterFxClientHandler.RINGS.isEmpty()
                && SpeedsterFxClientHandler.TRAILS.isEmpty()
                && SpeedsterFxClientHandler.ARCS.isEmpty()
                && SpeedsterFxClientHandler.CONES.isEmpty()
                && SpeedsterFxClientHandler.DOMES.isEmpty()) {
            // Auras come from per-player state rather than the effect lists, so they are checked
            // separately before skipping the frame.
            boolean anyAura = anyAuraActive(mc);
            if (!anyAura) return;
        }

        // Any exception is caught and swallowed so the GL state below can be restored. Effects
        // from that frame may be partly missing.
        try {
            renderAll(event, mc);
        } catch (Exception e) {
            // Render safety net: if anything throws during our draw pass, reset
            // ALL global GL state we may have touched so the rest of the world
            // doesn't get stuck with depth writes off or culling off. The
            // exception is swallowed here.
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Returns true as soon as any player has any of the four speedster states active at the
     * current game tick.
     */
    private static boolean anyAuraActive(Minecraft mc) {
        long now = mc.f_91073_.m_46467_();
        for (Player p : mc.f_91073_.m_6907_()) {
            int eid = p.m_19879_();
            if (ClientSpeedsterState.isAfterimageActive(eid, now)
                    || ClientSpeedsterState.isSonicActive(eid, now)
                    || ClientSpeedsterState.isDilationActive(eid, now)
                    || ClientSpeedsterState.isDomainActive(eid, now)) return true;
        }
        return false;
    }

    private static void renderAll(RenderLevelStageEvent event, Minecraft mc) {
        long now = mc.f_91073_.m_46467_();
        float partial = event.getPartialTick();
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        PoseStack pose = event.getPoseStack();

        // Camera up + left vectors (world space) for billboarding.
        Vector3f camUpF   = cam.m_253028_();
        Vector3f camLeftF = cam.m_252775_();
        Vec3 camUp    = new Vec3(camUpF.x(),   camUpF.y(),   camUpF.z());
        // Right is the negated camera left vector, used with up to billboard the aura glow quads.
        Vec3 camRight = new Vec3(-camLeftF.x(), -camLeftF.y(), -camLeftF.z());

        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder bb = tess.m_85915_();
        // Taken once from the unshifted pose. All billboard geometry is passed camPos so it is
        // drawn relative to the camera.
        Matrix4f mat = pose.m_85850_().m_252922_();

        // Generic POSITION_COLOR pass — we supply vertex colors so no shader
        // uniforms are required. Additive blending, no culling, no depth writes.
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                               GlStateManager.DestFactor.ONE);
        // Culling is off so camera-facing and flat quads show from either side regardless of
        // vertex winding.
        RenderSystem.disableCull();
        // With depth writes off, overlapping additive glows do not hide each other, while still
        // being depth-tested against terrain.
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);
        // A single QUADS batch stays open through trails, arcs, cones, auras and lightning trails.
        // Nothing in that stretch may begin another batch or flush before the flush below.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        // =========================================================
        // Trails — thick cyan tube + white core, camera facing
        // =========================================================
        for (SpeedsterFxClientHandler.TrailLine t : SpeedsterFxClientHandler.TRAILS) {
            // Age includes the partial tick so fades move smoothly between game ticks. life is 0
            // at start and reaches 1 at the end.
            float age = now - t.startTick + partial;
            float life = age / t.durationTicks;
            if (life >= 1f) continue;
            float alpha = 1f - life;
            // Both trail ends are lifted one block above the stored coordinates.
            Vec3 a = new Vec3(t.ax, t.ay + 1.0, t.az);
            Vec3 b = new Vec3(t.bx, t.by + 1.0, t.bz);
            // Outer cyan glow
            VfxRender.beam(bb, mat, camPos, a, b, 0.55f * (1f - 0.4f * life),
                    CR, CG, CB, alpha * 0.30f);
            // Inner white core
            VfxRender.beam(bb, mat, camPos, a, b, 0.16f,
                    WR, WG, WB, alpha * 0.85f);
        }

        // =========================================================
        // Lightning arcs (flicker / shimmer)
        // =========================================================
        for (SpeedsterFxClientHandler.LightningArc arc : SpeedsterFxClientHandler.ARCS) {
            float age = now - arc.startTick + partial;
            float life = age / arc.durationTicks;
            if (life >= 1f) continue;
            // Re-seed every two game ticks for the shimmer "flicker" feel.
            float flicker = (now % 2L == 0L) ? 1f : 0.55f;
            float alpha = (1f - life) * flicker;
            // Integer division by 2 makes the seed step once per two game ticks.
            long frameSeed = arc.seed + (now / 2L);
            Vec3 a = new Vec3(arc.ax, arc.ay, arc.az);
            Vec3 b = new Vec3(arc.bx, arc.by, arc.bz);
            // Outer glow sheath
            VfxRender.lightning(bb, mat, camPos, a, b, frameSeed,
                    0.13f, CR, CG, CB, alpha * 0.50f);
            // Inner white core strand
            VfxRender.lightning(bb, mat, camPos, a, b, frameSeed,
                    0.05f, WR, WG, WB, alpha);
        }

        // =========================================================
        // Sonic Burst cones — fan of beams emanating from the owner
        // =========================================================
        for (SpeedsterFxClientHandler.SonicBurstCone c : SpeedsterFxClientHandler.CONES) {
            // A cone whose owner is not found in the client world is skipped for this frame.
            Entity owner = mc.f_91073_.m_6815_(c.entityId);
            if (owner == null) continue;
            float age = now - c.startTick + partial;
            float life = age / c.durationTicks;
            if (life >= 1f) continue;

            double ox = lerp(owner.f_19854_, owner.m_20185_(), partial);
            double oy = lerp(owner.f_19855_, owner.m_20186_(), partial) + 1.0;
            double oz = lerp(owner.f_19856_, owner.m_20189_(), partial);
            Vec3 origin = new Vec3(ox, oy, oz);
            // The direction is normalised because renderCone scales it by length and builds
            // perpendicular axes from it.
            Vec3 dir = new Vec3(c.dirX, c.dirY, c.dirZ).m_82541_();

            renderCone(bb, mat, camPos, origin, dir,
                    3.2f, 1.4f, 0.8f * (1f - life));
        }

        mc.f_91073_.m_6907_().forEach(p -> {
            int eid = p.m_19879_();
            boolean any = ClientSpeedsterState.isAfterimageActive(eid, now)
                    || ClientSpeedsterState.isSonicActive(eid, now)
                    || ClientSpeedsterState.isDilationActive(eid, now)
                    || ClientSpeedsterState.isDomainActive(eid, now);
            if (!any) return;
            double px = lerp(p.f_19854_, p.m_20185_(), partial);
            double py = lerp(p.f_19855_, p.m_20186_(), partial);
            double pz = lerp(p.f_19856_, p.m_20189_(), partial);
            renderAura(bb, mat, camPos, camRight, camUp,
                    new Vec3(px, py, pz), now, partial, p.m_20206_());
            renderLightningTrail(bb, mat, camPos, p, now, partial);
        });

        // Flushes the one QUADS batch opened above. Every later pass begins its own batch and ends
        // it with its own flush, so none can share this buffer.
        tess.m_85914_(); // flush POSITION_COLOR billboards

        // =========================================================
        // Sonic ring expanding discs — triangle-strip ring bands
        // =========================================================
        for (SpeedsterFxClientHandler.SonicRing r : SpeedsterFxClientHandler.RINGS) {
            float age = now - r.startTick + partial;
            // A ring whose start tick is ahead of the client clock is skipped until it starts,
            // instead of being drawn with a negative radius.
            if (age < 0f) continue;
            float life = age / r.durationTicks;
            if (life >= 1f) continue;
            // The radius grows from 15% of r.radius at birth to 110% at the end of its life. For
            // example, r.radius 4 goes from 0.6 to 4.4.
            float radius = r.radius * (0.15f + life * 0.95f);
            float alpha  = (1f - life) * 0.9f;

            // The push/pop pair wraps each ring's translation, so the event's pose stack comes
            // back unchanged.
            pose.m_85836_();
            // Translates to the ring centre relative to the camera, with a small lift to keep the
            // band off the ground surface.
            pose.m_85837_(r.x - camPos.f_82479_, r.y - camPos.f_82480_ + 0.03, r.z - camPos.f_82481_);
            Matrix4f rmat = pose.m_85850_().m_252922_();

            int seg = 48;
            // Outer soft cyan ring
            bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            VfxRender.ringBand(bb, rmat, radius * 0.55f, radius, seg,
                    CR, CG, CB, 0.0f, alpha * 0.5f);
            tess.m_85914_();

            // Inner white core ring
            bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            VfxRender.ringBand(bb, rmat, radius * 0.9f, radius, seg,
                    WR, WG, WB, alpha * 0.2f, alpha);
            tess.m_85914_();

            pose.m_85849_();
        }

        // =========================================================
        // Time Field — ground rings, tick marks, rotating hand and pillars
        // around the owner.
        // =========================================================
        for (SpeedsterFxClientHandler.TimeField f : SpeedsterFxClientHandler.FIELDS) {
            Entity owner = mc.f_91073_.m_6815_(f.entityId);
            if (owner == null) continue;
            float age = now - f.startTick + partial;
            float lifeFrac = age / f.durationTicks;
            if (lifeFrac >= 1f) continue;

            double ox = lerp(owner.f_19854_, owner.m_20185_(), partial);
            double oy = lerp(owner.f_19855_, owner.m_20186_(), partial);
            double oz = lerp(owner.f_19856_, owner.m_20189_(), partial);

            // The field radius opens linearly over the first 8 ticks. For example, age 4 gives
            // half the radius.
            float openFrac = (float) Math.min(1.0, age / 8.0);   // linear open over 8 ticks
            // Stays at 1 for the first 90% of the life, then falls linearly to 0. For example,
            // lifeFrac 0.95 gives 1 - 0.05 / 0.10 = 0.5.
            float fadeOut = 1f - Math.max(0f, lifeFrac - 0.90f) / 0.10f;

            renderTimeField(bb, tess, pose,
                    ox - camPos.f_82479_, oy - camPos.f_82480_, oz - camPos.f_82481_,
                    (float) f.radius * openFrac, age, fadeOut);
        }
        // Switch to normal alpha blending for the dome glass pass.
        RenderSystem.defaultBlendFunc();

        // =========================================================
        // Domain Ultimate — translucent energy barrier sphere.
        // Drawn with NORMAL alpha so the dome composites as glass, not a light.
        // =========================================================
        for (SpeedsterFxClientHandler.DomainDome d : SpeedsterFxClientHandler.DOMES) {
            float age = now - d.startTick + partial;
            float lifeFrac = age / d.durationTicks;
            if (lifeFrac >= 1f) continue;
            // Ease-out open over 14 ticks, then hold.
            float openFrac = (float) Math.min(1.0, age / 14.0);
            // Ease-out: 1 - (1 - x)^2. For example, halfway through opening (x 0.5) the radius is
            // already 75% of full.
            openFrac = 1f - (1f - openFrac) * (1f - openFrac);
            float radius = (float) d.radius * openFrac;
            float fadeOut = 1f - Math.max(0f, lifeFrac - 0.90f) / 0.10f;
            // Oscillates between 0.64 and 1.0 and scales the whole dome alpha.
            float pulse = 0.82f + 0.18f * (float) Math.sin(age * 0.18);

            renderSphereBarrier(bb, tess, pose,
                    d.cx - camPos.f_82479_, d.cy - camPos.f_82480_, d.cz - camPos.f_82481_,
                    radius, age, fadeOut, pulse);
        }

        // Ground edge ring + rune (ADDITIVE). Kept separate from the glass pass above.
        RenderSystem.blendFunc(
                GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        for (SpeedsterFxClientHandler.DomainDome d : SpeedsterFxClientHandler.DOMES) {
            float age = now - d.startTick + partial;
            float lifeFrac = age / d.durationTicks;
            if (lifeFrac >= 1f) continue;
            // The bands use the linear open fraction with no ease-out. They are computed on their
            // own here, separate from the sphere loop above.
            float openFrac = (float) Math.min(1.0, age / 14.0);
            float radius = (float) d.radius * openFrac;
            float fadeOut = 1f - Math.max(0f, lifeFrac - 0.90f) / 0.10f;
            renderDomeBands(bb, tess, pose,
                    d.cx - camPos.f_82479_, d.cy - camPos.f_82480_, d.cz - camPos.f_82481_,
                    radius, age, fadeOut);
        }

        // Restore state so any other mod rendering later doesn't inherit ours.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static double lerp(double a, double b, float t) { return a + (b - a) * t; }

    /**
     * Procedural lightning trail behind a moving speedster.
     *
     * 1. Start the path at the player's chest.
     * 2. Walk the player's recent poses in PlayerAfterimageBuffer, newest
     *    first, keeping only those that lie behind the player along the
     *    current horizontal heading, spaced at least 0.6 blocks apart
     *    (at most 8 path points in total).
     * 3. If no pose qualifies, add a single stub behind the player whose
     *    length grows with speed.
     * 4. Draw three slightly offset bolts along the path, thinner and dimmer
     *    toward its far end.
     */
    private static void renderLightningTrail(BufferBuilder bb, Matrix4f mat,
            Vec3 camPos, Player p, long now, float partial) {
        // Player's present (partial-tick interpolated) position.
        double lx = lerp(p.f_19854_, p.m_20185_(), partial);
        double ly = lerp(p.f_19855_, p.m_20186_(), partial);
        double lz = lerp(p.f_19856_, p.m_20189_(), partial);

        // Movement trajectory direction (horizontal) + speed.
        double mdx = p.m_20185_() - p.f_19854_;
        double mdz = p.m_20189_() - p.f_19856_;
        double speed = Math.sqrt(mdx * mdx + mdz * mdz);
        // Guards the division below: speed is the divisor that normalises mdx and mdz. It is
        // measured as the full horizontal step between the two positions, independent of partial
        // tick.
        if (speed < 0.05) return; // barely moving — no discharge trail
        mdx /= speed; mdz /= speed;

        double h = p.m_20206_();

        // --- real recent poses, filtered to the current trajectory ---------
        List<Vec3> path = new ArrayList<>();
        // Always start at the chest so the strike leaves the player.
        path.add(new Vec3(lx, ly + h * 0.55, lz));

        PlayerAfterimageBuffer.Snapshot[] buf = PlayerAfterimageBuffer.get(p.m_20148_());
        if (buf != null) {
            int n = buf.length;
            int head = PlayerAfterimageBuffer.head(p.m_20148_());
            double prevx = lx, prevz = lz;
            double acc = 0;
            // Walks back from the slot just before head, so newest poses come first. It stops
            // after one full lap or once the path holds 8 points, including the chest start.
            for (int off = 1; off <= n && path.size() < 8; off++) {
                // Double modulo keeps the index in 0..n-1 even when head - off is negative. For
                // example, head 2, off 5 and n 8 gives ((-3 % 8) + 8) % 8 = 5, where Java's %
                // alone would give -3.
                int idx = ((head - off) % n + n) % n;
                PlayerAfterimageBuffer.Snapshot s = buf[idx];
                if (s == null) continue;
                // Trajectory filter: keep only samples behind the player along
                // the current heading (drops the old leg after a pivot).
                double rel = (s.x - lx) * mdx + (s.z - lz) * mdz;
                if (rel > -0.05) continue;
                // Distance spacing so waypoints don't stack on one another.
                double dx = s.x - prevx, dz = s.z - prevz;
                acc += Math.sqrt(dx * dx + dz * dz);
                prevx = s.x; prevz = s.z;
                // Distance is summed across every kept sample, not measured from the last added
                // waypoint. Several short steps can therefore add up to one 0.6-block gap, and the
                // sum resets only when a point is added.
                if (acc < 0.6) continue;
                acc = 0;
                path.add(new Vec3(s.x, s.y + h * 0.55, s.z));
            }
        }
        // Guarantee a stub so right after spawn (or a snap turn) the trail
        // still projects behind the player along the current heading.
        if (path.size() < 2) {
            // For example, speed 0.3 blocks per tick gives a stub of 1.6 + 1.2 = 2.8 blocks
            // straight back.
            double len = 1.6 + speed * 4.0;
            path.add(new Vec3(lx - mdx * len, ly + h * 0.55, lz - mdz * len));
        }

        // Perpendicular (horizontal) for the 3 offset bolts.
        double perpX = -mdz, perpZ = mdx;
        int bolts = 3;
        int segs = path.size();
        for (int bi = 0; bi < bolts; bi++) {
            // The offsets are -0.11, 0 and +0.11 blocks, so the middle bolt lies exactly on the
            // path.
            double off = (bi - 1) * 0.11;
            // The seed mixes entity id, game tick and bolt index. Each bolt jitters differently,
            // and the shape changes once per game tick rather than every frame.
            long seedBase = p.m_19879_() * 9173L + now * 31L + bi * 101L;
            Vec3 prev = path.get(0).m_82520_(perpX * off, 0, perpZ * off);
            for (int i = 1; i < segs; i++) {
                Vec3 cur = path.get(i).m_82520_(perpX * off, 0, perpZ * off);
                // segs is at least 2 here, so segs - 1 is never zero. frac runs from 1/(segs-1) on
                // the first segment to exactly 1 on the last.
                float frac = (float) i / (segs - 1); // toward 1 at the far end of the path
                long seed = seedBase + i * 17L;
                // Widths taper toward the far end of the path.
                float wGlow = 0.024f * (1f - 0.5f * frac);
                float wCore = 0.009f * (1f - 0.4f * frac);
                // Brightest near the player, dimmer toward the far end.
                VfxRender.lightningFine(bb, mat, camPos, prev, cur, seed,
                        wGlow, CR, CG, CB, 0.42f * (1f - 0.4f * frac));
                VfxRender.lightningFine(bb, mat, camPos, prev, cur, seed,
                        wCore, WR, WG, WB, 0.95f * (1f - 0.35f * frac));
                prev = cur;
            }
        }
    }

    // =========================================================
    // Aura
    // =========================================================
    private static void renderAura(BufferBuilder bb, Matrix4f mat, Vec3 camPos,
            Vec3 right, Vec3 up, Vec3 base, long now, float partial, float height) {
        float t = now + partial;
        int streaks = 7;
        for (int i = 0; i < streaks; i++) {
            float a = (float) ((i / (float) streaks) * Math.PI * 2.0 + t * 0.25);
            float rad = 0.45f + 0.1f * (float) Math.sin(t * 0.3 + i);
            double sx = base.f_82479_ + Math.cos(a) * rad;
            double sz = base.f_82481_ + Math.sin(a) * rad;
            double yo = base.f_82480_ + height * 0.5 + Math.sin(t * 0.4 + i * 1.7) * (height * 0.45);
            Vec3 c = new Vec3(sx, yo, sz);
            float al = 0.35f + 0.25f * (float) Math.sin(t * 0.5 + i);
            VfxRender.glowQuad(bb, mat, camPos, right, up, c, 0.28f, CR, CG, CB, al);
        }
        VfxRender.glowQuad(bb, mat, camPos, right, up,
                new Vec3(base.f_82479_, base.f_82480_ + height * 0.55, base.f_82481_),
                0.5f, WR, WG, WB, 0.25f);
    }

    // =========================================================
    // Sonic cone — fan of beams toward `dir`
    // =========================================================
    private static void renderCone(BufferBuilder bb, Matrix4f mat, Vec3 camPos,
            Vec3 origin, Vec3 dir, float length, float maxR, float alpha) {
        // Build perpendicular axes
        Vec3 perp1 = dir.m_82537_(new Vec3(0, 1, 0));
        // If dir is nearly vertical, its cross product with up is close to zero. The X axis is
        // used instead so perp1 can still be normalised.
        if (perp1.m_82556_() < 1e-6) perp1 = new Vec3(1, 0, 0);
        perp1 = perp1.m_82541_();
        Vec3 perp2 = dir.m_82537_(perp1).m_82541_();

        // The cone apex sits half a block behind the origin, opposite to dir.
        Vec3 tip = origin.m_82549_(dir.m_82490_(-0.5));
        int ribs = 10;
        for (int i = 0; i < ribs; i++) {
            float ang  = (float) ((i / (float) ribs) * Math.PI * 2.0);
            float ang2 = (float) (((i + 1) / (float) ribs) * Math.PI * 2.0);
            Vec3 rimDir1 = perp1.m_82490_(Math.cos(ang)).m_82549_(perp2.m_82490_(Math.sin(ang)));
            Vec3 rimDir2 = perp1.m_82490_(Math.cos(ang2)).m_82549_(perp2.m_82490_(Math.sin(ang2)));
            Vec3 rim1 = origin.m_82549_(dir.m_82490_(length)).m_82549_(rimDir1.m_82490_(maxR));
            Vec3 rim2 = origin.m_82549_(dir.m_82490_(length)).m_82549_(rimDir2.m_82490_(maxR));
            // Tube from tip to each rim point, and arc between rim points
            VfxRender.beam(bb, mat, camPos, tip, rim1, 0.06f, CR, CG, CB, alpha * 0.5f);
            VfxRender.beam(bb, mat, camPos, rim1, rim2, 0.05f, WR, WG, WB, alpha * 0.7f);
        }
    }

    // =========================================================
    // Time Field — flat ground rings, clock-like tick marks with a rotating
    // hand, and pillars around the rim
    // =========================================================
    private static void renderTimeField(BufferBuilder bb, Tesselator tess,
            PoseStack pose, double dx, double dy, double dz,
            float radius, float age, float fadeOut) {
        // Very small radii, such as at the first instant of opening, are skipped entirely, and
        // nothing is pushed onto the pose stack.
        if (radius < 0.1f) return;
        pose.m_85836_();
        pose.m_85837_(dx, dy + 0.05, dz); // gentle lift only for ground stack
        Matrix4f mat = pose.m_85850_().m_252922_();
        int seg = 64;

        // 1) Ground rings: faint floor wash, inner bright ring, outer rim band,
        //    each as its own triangle strip.
        {
            float R = radius;
            float floorA = 0.14f * fadeOut;   // faint cyan floor wash
            float capBand = 0.85f * fadeOut;  // inner bright ring

            bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            VfxRender.ringBand(bb, mat, 0f, R, seg, CR, CG, CB, floorA, 0f); // floor
            tess.m_85914_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            VfxRender.ringBand(bb, mat, R * 0.62f, R * 0.66f, seg,
                    WR, WG, WB, 0f, capBand);                                // inner bright edge
            tess.m_85914_();
            bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
            VfxRender.ringBand(bb, mat, R * 0.96f, R, seg,
                    CR, CG, CB, 0f, 0.9f * fadeOut);                          // outer rim band
            tess.m_85914_();
        }

        // 2) Twelve radial tick marks plus a rotating hand, like a clock face.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int ticks = 12;
        for (int i = 0; i < ticks; i++) {
            float ang = (float) ((i / (float) ticks) * Math.PI * 2.0);
            float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
            float r0 = radius * 0.66f, r1 = radius * 0.80f, w = 0.12f;
            float px0 = c * r0, pz0 = s * r0, px1 = c * r1, pz1 = s * r1;
            // Sideways half-width vector, perpendicular to the radial direction, so each tick mark
            // is 0.24 blocks wide.
            float ox = -s * w, oz = c * w;
            float al = 0.80f * fadeOut;
            bb.m_252986_(mat, px0 + ox, 0.03f, pz0 + oz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, px0 - ox, 0.03f, pz0 - oz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, px1 - ox, 0.03f, pz1 - oz).m_85950_(WR, WG, WB, al).m_5752_();
            bb.m_252986_(mat, px1 + ox, 0.03f, pz1 + oz).m_85950_(WR, WG, WB, al).m_5752_();
        }
        // rotating hand (turns with age)
        float hand = age * 0.04f;
        float hc = (float) Math.cos(hand), hs = (float) Math.sin(hand);
        float hr = radius * 0.85f, hw = 0.16f;
        float hox = -hs * hw, hoz = hc * hw;
        bb.m_252986_(mat, hox, 0.04f, hoz).m_85950_(WR, WG, WB, 0.9f * fadeOut).m_5752_();
        bb.m_252986_(mat, -hox, 0.04f, -hoz).m_85950_(WR, WG, WB, 0.9f * fadeOut).m_5752_();
        bb.m_252986_(mat, hc * hr - hox, 0.04f, hs * hr - hoz).m_85950_(CR, CG, CB, 0.2f * fadeOut).m_5752_();
        bb.m_252986_(mat, hc * hr + hox, 0.04f, hs * hr + hoz).m_85950_(CR, CG, CB, 0.2f * fadeOut).m_5752_();
        tess.m_85914_();

        // 3) Slowly rotating upright pillars near the rim, fading out toward the top.
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int pillars = 8;
        for (int i = 0; i < pillars; i++) {
            float ang = (float) ((i / (float) pillars) * Math.PI * 2.0 + age * 0.02);
            float c = (float) Math.cos(ang), s = (float) Math.sin(ang);
            float pr = radius * 0.95f;
            float bx = c * pr, bz = s * pr;
            // Pillar height oscillates between 1 and 3 blocks, each pillar out of phase through i.
            float h = 2.0f + 1.0f * (float) Math.sin(age * 0.2 + i);
            float w = 0.15f;
            // upright quad, opaque at the base -> transparent at the top
            float ox = -s * w, oz = c * w;
            float al = 0.5f * fadeOut;
            bb.m_252986_(mat, bx + ox, 0f, bz + oz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, bx - ox, 0f, bz - oz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, bx - ox, h, bz - oz).m_85950_(CR, CG, CB, 0f).m_5752_();
            bb.m_252986_(mat, bx + ox, h, bz + oz).m_85950_(CR, CG, CB, 0f).m_5752_();
        }
        tess.m_85914_();

        pose.m_85849_();
    }

    // =========================================================
    // Domain barrier dome — a full translucent sphere built from latitude
    // strips, with a sin-wave shimmer across its surface.
    // =========================================================
    private static void renderSphereBarrier(BufferBuilder bb, Tesselator tess,
            PoseStack pose, double dx, double dy, double dz,
            float radius, float age, float fadeOut, float pulse) {
        if (radius < 0.1f) return;
        pose.m_85836_();
        pose.m_85837_(dx, dy, dz);
        Matrix4f mat = pose.m_85850_().m_252922_();
        int rings = 28;   // latitude bands
        int seg   = 40;   // longitude segments

        float baseAlpha = 0.26f * fadeOut * pulse;
        // One TRIANGLE_STRIP covers every latitude band. Moving to the next band links back from
        // the top of the last one to the bottom of the new one with no break in the strip.
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int r = 0; r < rings; r++) {
            float lat1 = (float) (-Math.PI / 2 + Math.PI * ((float) r / rings));
            float lat2 = (float) (-Math.PI / 2 + Math.PI * ((float) (r + 1) / rings));
            float y1 = radius * (float) Math.sin(lat1);
            float y2 = radius * (float) Math.sin(lat2);
            float rad1 = radius * (float) Math.cos(lat1);
            float rad2 = radius * (float) Math.cos(lat2);
            // s runs through seg inclusive so each band closes its seam at 2π.
            for (int s = 0; s <= seg; s++) {
                float ang = (float) ((float) s / seg * Math.PI * 2);
                float cos = (float) Math.cos(ang), sin = (float) Math.sin(ang);
                // Animated shimmer pattern over longitude and latitude.
                float shim1 = 0.5f + 0.5f * (float) Math.sin(ang * 7f + lat1 * 9f + age * 0.18);
                float shim2 = 0.5f + 0.5f * (float) Math.sin(ang * 7f + lat2 * 9f + age * 0.18);
                float a1 = baseAlpha * (0.55f + shim1 * 0.45f);
                float a2 = baseAlpha * (0.55f + shim2 * 0.45f);
                // Deep cyan base with a brighter white-cyan shimmer riding on it.
                bb.m_252986_(mat, rad1 * cos, y1, rad1 * sin)
                  .m_85950_(0.35f + shim1 * 0.45f, 0.92f, 1.0f, a1).m_5752_();
                bb.m_252986_(mat, rad2 * cos, y2, rad2 * sin)
                  .m_85950_(0.35f + shim2 * 0.45f, 0.92f, 1.0f, a2).m_5752_();
            }
        }
        tess.m_85914_();
        pose.m_85849_();
    }

    // =========================================================
    // Domain ground edge ring + rune — ADDITIVE energy read only.
    // =========================================================
    private static void renderDomeBands(BufferBuilder bb, Tesselator tess,
            PoseStack pose, double dx, double dy, double dz,
            float radius, float age, float fadeOut) {
        // Unlike the sphere, no minimum radius is checked here, so the bands are drawn even while
        // radius is 0.
        pose.m_85836_();
        pose.m_85837_(dx, dy + 0.05, dz);
        Matrix4f mat = pose.m_85850_().m_252922_();
        int seg = 72;

        // a) glowing ground edge ring (additive rim at the radius, sells the boundary)
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        VfxRender.ringBand(bb, mat, radius * 0.9f, radius, seg,
                WR, WG, WB, 0f, 0.9f * fadeOut);
        tess.m_85914_();

        // b) ground RUNE — ring of pulsing squares rotating on the floor (one quad batch)
        float rot = age * 0.05f;
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        int runes = 12;
        for (int i = 0; i < runes; i++) {
            float ang = (float) ((i / (float) runes) * Math.PI * 2.0 + rot);
            float rr = radius * 0.5f;
            float cx = (float) Math.cos(ang) * rr, cz = (float) Math.sin(ang) * rr;
            float sz = 0.5f;
            // Rune alpha pulses between 0 and 0.8 times fadeOut, each rune out of phase through i.
            float al = (0.5f + 0.5f * (float) Math.sin(age * 0.2 + i)) * 0.8f * fadeOut;
            bb.m_252986_(mat, cx - sz, 0.02f, cz - sz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, cx - sz, 0.02f, cz + sz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, cx + sz, 0.02f, cz + sz).m_85950_(CR, CG, CB, al).m_5752_();
            bb.m_252986_(mat, cx + sz, 0.02f, cz - sz).m_85950_(CR, CG, CB, al).m_5752_();
        }
        tess.m_85914_();

        pose.m_85849_();
    }
}
