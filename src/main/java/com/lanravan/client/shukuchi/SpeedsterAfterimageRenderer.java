/*
 * At the AFTER_TRANSLUCENT_BLOCKS stage, draws cyan ghosts by moving a real player entity to
 * another pose and rendering it through the entity render dispatcher into a CyanTintBufferSource.
 * Every field it moved is then restored in a finally block. Trailing ghosts come from
 * PlayerAfterimageBuffer snapshots, thinned by direction and spacing and faded by fadeAlpha.
 * Travelling clones come from SpeedsterFxClientHandler.CLONES, each driven by its start and
 * target, start tick, duration and phase. Each batch is flushed with m_109911_ only when something
 * was drawn.
 */
package com.lanravan.client.shukuchi;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders speedsters leaving ghost copies of themselves while their
 * afterimage state is active, plus travelling holographic clones.
 *
 * Method: render translucent clones of the player via the entity render
 * dispatcher with a tinted buffer source, per recent buffered position.
 * This keeps the player's actual appearance (skin, animations, armour) but
 * fades and tints them so they read as afterimages, not the live character.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
public final class SpeedsterAfterimageRenderer {
    private SpeedsterAfterimageRenderer() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        PoseStack pose = event.getPoseStack();
        Camera cam = event.getCamera();
        Vec3 camPos = cam.m_90583_();
        float partial = event.getPartialTick();
        long now = mc.f_91073_.m_46467_();

        for (Player player : mc.f_91073_.m_6907_()) {
            if (!PlayerAfterimageBuffer.isActive(player)) continue;
            PlayerAfterimageBuffer.Snapshot[] buf = PlayerAfterimageBuffer.get(player.m_20148_());
            if (buf == null) continue;

            // fade is 1 while the effect is active and falls toward 0 over FADE_TICKS afterwards;
            // at 0 the ring is skipped but kept.
            float fade = PlayerAfterimageBuffer.fadeAlpha(player, now, partial);
            if (fade <= 0f) continue;

            renderAfterimages(mc, pose, camPos, player, buf,
                PlayerAfterimageBuffer.head(player.m_20148_()), partial, fade);
        }

        // Holographic clones travelling from their start to their target position.
        if (!SpeedsterFxClientHandler.CLONES.isEmpty()) {
            // All clones share this one buffer source and a single flush after the loop.
            MultiBufferSource.BufferSource cloneBs = mc.m_91269_().m_110104_();
            boolean drawn = false;
            for (SpeedsterFxClientHandler.HoloClone c : SpeedsterFxClientHandler.CLONES) {
                if (renderHoloClone(mc, pose, camPos, c, now, partial, cloneBs)) drawn = true;
            }
            if (drawn) cloneBs.m_109911_();
        }
    }

    private static boolean renderHoloClone(Minecraft mc, PoseStack pose, Vec3 camPos,
                                            SpeedsterFxClientHandler.HoloClone c, long now, float partial,
                                            MultiBufferSource.BufferSource baseBs) {
        // The clone is drawn with its owner's model, so it is skipped when the entity looked up by
        // ownerId is not a Player.
        if (!(mc.f_91073_.m_6815_(c.ownerId) instanceof Player owner)) return false;

        float age = (now - c.startTick) + partial;
        // life is the fraction of the clone's duration that has passed; at 1 or more it is no
        // longer drawn, though it stays in CLONES.
        float life = age / c.durationTicks;
        if (life >= 1f) return false;
        // Smoothly traverse the full straight line with gentle end-deceleration.
        double p = Math.min(1.0, age / (c.durationTicks * 0.7));
        // Travel finishes at 70% of the duration, and the clone then stands at the target. With a
        // duration of 20, p reaches 1 at age 14, and the ease-out 1-(1-p)^2 gives 0.75 at p = 0.5.
        double ease = 1 - (1 - p) * (1 - p);
        double bx = c.sx + (c.tx - c.sx) * ease;
        double by = c.sy + (c.ty - c.sy) * ease;
        double bz = c.sz + (c.tz - c.sz) * ease;
        // Subtle perpendicular wiggle + tiny bob so the clone looks like a person
        // moving, not a rail-locked mannequin.
        double dx = c.tx - c.sx, dz = c.tz - c.sz;
        double dl = Math.sqrt(dx * dx + dz * dz);
        // Unit vector perpendicular to the horizontal path; when start and target nearly share a
        // column, it falls back to the +X axis.
        double px = dl > 1e-4 ? -dz / dl : 1, pz = dl > 1e-4 ? dx / dl : 0;
        // The sideways sway of up to 2.3 blocks shrinks to zero as p reaches 1, so the clone
        // settles on the target line, while the 0.25 bob lasts the whole life.
        double wob = Math.sin(age * 0.35 + c.phase) * 2.3 * (1 - p);
        double bob = Math.sin(age * 0.5 + c.phase) * 0.25;
        double cx = bx + px * wob, cy = by + bob, cz = bz + pz * wob;
        // Face toward the target.
        float yaw = (float)(Math.toDegrees(Math.atan2(c.tz - cz, c.tx - cx)) - 90);
        // The yaw above turns the direction toward the target into an angle for the body, head and
        // render call, and pitch is held level.
        float pitch = 0;

        // Alpha stays at 0.5 until 85% of life and then falls linearly to 0; at life 0.925 it is
        // 0.25.
        float alpha = 0.5f * (life < 0.85f ? 1f : 1f - (life - 0.85f) / 0.15f);
        // Save owner state down to every interpolation field that EntityRenderer reads.
        double oX = owner.m_20185_(), oY = owner.m_20186_(), oZ = owner.m_20189_();
        // These saved values are written back in finally, so the owner returns to its real pose
        // even if rendering throws.
        double oXo = owner.f_19854_, oYo = owner.f_19855_, oZo = owner.f_19856_;
        float  oYB = owner.f_20883_, oYBo = owner.f_20884_;
        float  oYH = owner.f_20885_, oYHo = owner.f_20886_;
        float  oP  = owner.m_146909_(), oPo = owner.f_19860_;
        try {
            owner.m_6034_(cx, cy, cz);
            // The previous-tick fields are set equal to the current ones so that interpolation at
            // any partial tick lands on the same pose.
            owner.f_19854_ = cx; owner.f_19855_ = cy; owner.f_19856_ = cz;
            owner.f_20883_ = owner.f_20884_ = yaw;
            owner.f_20885_ = owner.f_20886_ = yaw;
            owner.m_146926_(pitch); owner.f_19860_ = pitch;

            CyanTintBufferSource tinted = new CyanTintBufferSource(baseBs, alpha);
            // Positions are passed as offsets from the camera position.
            mc.m_91290_().m_114384_(
                owner, cx - camPos.f_82479_, cy - camPos.f_82480_, cz - camPos.f_82481_, yaw, 1f, pose, tinted, 0xF000F0);
            return true;
        } finally {
            owner.m_6034_(oX, oY, oZ);
            owner.f_19854_ = oXo; owner.f_19855_ = oYo; owner.f_19856_ = oZo;
            owner.f_20883_ = oYB; owner.f_20884_ = oYBo;
            owner.f_20885_ = oYH; owner.f_20886_ = oYHo;
            owner.m_146926_(oP); owner.f_19860_ = oPo;
        }
    }

    private static void renderAfterimages(Minecraft mc, PoseStack pose, Vec3 camPos,
                                           Player player, PlayerAfterimageBuffer.Snapshot[] buf,
                                           int head, float partial, float fade) {
        EntityRenderDispatcher disp = mc.m_91290_();
        // Capture interpolation fields EntityRenderer reads from the entity.
        double origX = player.m_20185_(), origY = player.m_20186_(), origZ = player.m_20189_();
        double origXo = player.f_19854_, origYo = player.f_19855_, origZo = player.f_19856_;
        float origYBody = player.f_20883_, origYHead = player.f_20885_;
        float origYBodyO = player.f_20884_, origYHeadO = player.f_20886_;
        float origPitch = player.m_146909_(), origPitchO = player.f_19860_;
        // Unlike the clones, each player's trailing ghosts get their own flush once that player is
        // done.
        MultiBufferSource.BufferSource baseBs = mc.m_91269_().m_110104_();
        boolean anyDrawn = false;
        try {
            int n = buf.length;
            // Ghosts are spaced at least MIN_SPACING blocks apart along the
            // buffered travel path, newest first, up to MAX_GHOSTS copies.
            final double MIN_SPACING = 0.55;
            // Nine ghosts at most; together with the spacing, this bounds how far back the trail
            // reaches.
            final int MAX_GHOSTS = 9;
            // Interpolated current position of the player this frame.
            double lx = origXo + (origX - origXo) * partial;
            // Interpolation by partial tick keeps the direction filter anchored where the live
            // model is drawn this frame.
            double ly = origYo + (origY - origYo) * partial;
            double lz = origZo + (origZ - origZo) * partial;
            // Horizontal travel direction from this tick's motion; without one,
            // no snapshots are filtered by direction.
            double mdx = origX - origXo, mdz = origZ - origZo;
            double mdl = Math.sqrt(mdx * mdx + mdz * mdz);
            // With less than 0.02 blocks of horizontal motion this tick, the direction is treated
            // as unknown.
            boolean hasDir = mdl > 0.02;
            if (hasDir) { mdx /= mdl; mdz /= mdl; }
            double prevX = 0, prevY = 0, prevZ = 0;
            boolean havePrev = false;
            // accum starts at MIN_SPACING so the first snapshot that passes the direction filter
            // is always drawn.
            double accum = MIN_SPACING;
            int rendered = 0;

            for (int offset = 1; offset <= n && rendered < MAX_GHOSTS; offset++) {
                // Walks back from the newest snapshot: with head 3 and n 16, it visits slots 2, 1,
                // 0, 15 and on round to 3. The double modulo keeps negative values in range.
                int idx = ((head - offset) % n + n) % n;
                PlayerAfterimageBuffer.Snapshot s = buf[idx];
                if (s == null) continue;
                if (hasDir) {
                    // rel is the snapshot's signed distance along the motion direction. Snapshots
                    // ahead of the current position, or less than 0.1 blocks behind it, are
                    // skipped so they do not overlap the live model.
                    double rel = (s.x - lx) * mdx + (s.z - lz) * mdz;
                    if (rel > -0.1) continue;   // must trail the current position
                }
                if (havePrev) {
                    double dx = s.x - prevX, dy = s.y - prevY, dz = s.z - prevZ;
                    // Distance adds up over every snapshot that passes the direction filter,
                    // including those skipped for spacing, so spacing follows path length.
                    accum += Math.sqrt(dx * dx + dy * dy + dz * dz);
                }
                prevX = s.x; prevY = s.y; prevZ = s.z; havePrev = true;
                if (accum < MIN_SPACING) continue;   // too close to the previous ghost

                accum = 0;
                // Alpha falls from 0.85 for the nearest ghost to about 0.18 for the ninth (t =
                // 8/9), then is multiplied by fade. Once a low fade drives it under 0.03, the
                // fainter ghosts after it are not drawn either.
                float t = rendered / (float) MAX_GHOSTS;   // 0 near → 1 far
                float alpha = (0.85f - 0.75f * t) * fade;
                if (alpha < 0.03f) break;
                rendered++;

                // The live player's fields take the snapshot's values for this render call only;
                // the finally block restores them.
                player.m_6034_(s.x, s.y, s.z);
                player.f_19854_ = s.x; player.f_19855_ = s.y; player.f_19856_ = s.z;
                player.f_20883_ = player.f_20884_ = s.yBody;
                player.f_20885_ = player.f_20886_ = s.yHead;
                player.m_146926_(s.pitch); player.f_19860_ = s.pitch;

                CyanTintBufferSource tinted = new CyanTintBufferSource(baseBs, alpha);
                disp.m_114384_(player, s.x - camPos.f_82479_, s.y - camPos.f_82480_, s.z - camPos.f_82481_,
                    s.yBody, 1.0f, pose, tinted, 0xF000F0);
                anyDrawn = true;
            }
        } finally {
            player.m_6034_(origX, origY, origZ);
            player.f_19854_ = origXo; player.f_19855_ = origYo; player.f_19856_ = origZo;
            player.f_20883_ = origYBody; player.f_20884_ = origYBodyO;
            player.f_20885_ = origYHead; player.f_20886_ = origYHeadO;
            player.m_146926_(origPitch); player.f_19860_ = origPitchO;
            // The flush sits in finally, so ghosts already buffered are still drawn if a later one
            // throws.
            if (anyDrawn) baseBs.m_109911_();
        }
    }

}
