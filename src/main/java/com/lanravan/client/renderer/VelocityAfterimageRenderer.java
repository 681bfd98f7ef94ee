package com.lanravan.client.renderer;

import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Velocity Afterimage trail.
 *
 * <p>While {@link #localAccelerationActive} is set, the local player's recent positions and body
 * rotations are recorded each tick. Before the local player model is drawn, the same model is drawn
 * again at those past positions through {@link GhostBuffer}, which recolors every vertex with a cyan
 * tint and an alpha that fades toward the oldest snapshot and scales with movement speed. The
 * {@code renderingGhosts} guard keeps the ghost draws from triggering more ghosts and hides their
 * nameplates.</p>
 */
@Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
public final class VelocityAfterimageRenderer {

    /**
     * CLIENT: whether the local player's acceleration is active. Cleared when the player changes or
     * the technique no longer applies.
     */
    public static volatile boolean localAccelerationActive = false;

    /** How many past positions to keep (and ghosts to draw). */
    private static final int MAX_SNAPSHOTS = 30;

    /** Cyan tint applied to every ghost vertex. */
    private static final int TINT_R = 140;
    private static final int TINT_G = 210;
    private static final int TINT_B = 255;

    /** Faintness range, scaled by speed so speeding up makes the afterimage brighter. */
    private static final int MIN_ALPHA = 6;   // oldest, slowest
    private static final int MAX_ALPHA = 55;  // newest, fastest
    private static final double SPEED_LO = 0.06; // below this (blocks/tick): no afterimage
    private static final double SPEED_HI = 0.45; // speed treated as "fastest"

    /** Past {@code (x, y, z, bodyYaw, headYaw)} snapshots. Only filled while acceleration is active. */
    private static final Deque<double[]> HISTORY = new ArrayDeque<>();

    /** Tracks which player the history belongs to, so it clears when the local player changes. */
    private static WeakReference<LocalPlayer> lastPlayer = new WeakReference<>(null);

    /** Re-entrancy guard: while ghosts are being drawn, the handler must not draw more ghosts. */
    private static boolean renderingGhosts = false;

    private VelocityAfterimageRenderer() {}

    /** CLIENT: does the local player's curse technique map to the Acceleration CT (id 50)? */
    public static boolean isLocalVelocity() {
        // False when there is no local player or the capability is absent.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        return player
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> {
                    CTData ct = CTConfigManager.getCtByTechniqueNumber((int) vars.PlayerCurseTechnique);
                    return ct != null && ct.getCtId() == CTRegistry.VELOCITY_CT_ID;
                })
                .orElse(false);
    }

    // ============================ Per-tick snapshot capture ============================

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so exactly one snapshot is recorded per tick.
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            HISTORY.clear();
            localAccelerationActive = false;
            return;
        }

        // Compared by identity, so a new player object after a world or dimension change clears
        // the previous trail.
        if (lastPlayer.get() != player) {
            localAccelerationActive = false;
            HISTORY.clear();
            lastPlayer = new WeakReference<>(player);
        }

        // Auto-clear the active flag once the technique no longer applies.
        if (localAccelerationActive && !isLocalVelocity()) {
            localAccelerationActive = false;
        }

        if (localAccelerationActive) {
            // The fourth and fifth entries are the body and head rotations that are later put on
            // the model, so each ghost faces as the player did on that tick.
            HISTORY.addLast(new double[] {player.m_20185_(), player.m_20186_(), player.m_20189_(), player.f_20883_, player.f_20885_});
            while (HISTORY.size() > MAX_SNAPSHOTS) HISTORY.removeFirst();
        } else if (!HISTORY.isEmpty()) {
            HISTORY.clear();
        }
    }

    // ============================ Ghost rendering ============================

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // The ghost-draw re-render below also fires this event; ignore it.
        if (renderingGhosts) return;
        // Only the local player leaves a trail.
        if (!localAccelerationActive) return;
        AbstractClientPlayer player = (AbstractClientPlayer) event.getEntity();
        if (player != Minecraft.m_91087_().f_91074_) return;
        // Speed needs the two newest snapshots.
        if (HISTORY.size() < 2) return;

        double[][] snaps = HISTORY.toArray(new double[0][]);
        final int count = snaps.length;
        // Speed from the two most recent snapshots (blocks/tick); drives how bright the afterimage is.
        double[] prev = snaps[count - 2];
        double[] last = snaps[count - 1];
        double dx = last[0] - prev[0];
        double dz = last[2] - prev[2];
        // Horizontal speed only, so falling or jumping straight up leaves no trail.
        double speed = Math.sqrt(dx * dx + dz * dz);
        // Example: a speed of 0.255 gives (0.255 - 0.06) / 0.39 = 0.5. A speed of 0.06 or less
        // gives 0, and 0.45 or more gives 1.
        double speedFactor = Mth.m_14008_((speed - SPEED_LO) / (SPEED_HI - SPEED_LO), 0.0, 1.0);
        if (speedFactor <= 0.0) return; // standing still → no afterimage

        final float partialTick = event.getPartialTick();
        // Interpolated live player position (the model being posed now).
        final double px = Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_());
        final double py = Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_());
        final double pz = Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_());

        final PoseStack pose = event.getPoseStack();
        final MultiBufferSource buffers = event.getMultiBufferSource();
        final int light = event.getPackedLight();
        final PlayerRenderer renderer = event.getRenderer();

        // The flag and the rotations are restored in finally, so an exception cannot leave later
        // player renders and nameplates suppressed, or the player turned.
        final float bodyRot = player.f_20883_;
        final float bodyRotO = player.f_20884_;
        final float headRot = player.f_20885_;
        final float headRotO = player.f_20886_;
        renderingGhosts = true;
        try {
            // The newest snapshot is skipped; it sits at about the player's current position.
            for (int i = 0; i < count - 1; i++) {
                double[] snap = snaps[i];
                // For 30 snapshots at full speed, the oldest gets ageT 1/30 and alpha 6 + 49 *
                // 0.033 = 7, and the newest drawn gets 29/30 and alpha 53.
                float ageT = (float) (i + 1) / count;
                // Older = fainter, scaled by speed so the afterimage brightens as you speed up.
                int alpha = (int) (Mth.m_14179_(ageT, MIN_ALPHA, MAX_ALPHA) * speedFactor);
                // At low speed the oldest ghosts fall below 3 first and are dropped.
                if (alpha < 3) continue;

                // A new wrapper per ghost, since each ghost has its own alpha.
                MultiBufferSource ghost = new GhostBuffer(buffers, TINT_R, TINT_G, TINT_B, alpha);
                // The translation is scoped to this ghost so offsets do not build up across
                // iterations.
                pose.m_85836_();
                pose.m_85837_(snap[0] - px, snap[1] - py, snap[2] - pz);
                player.f_20883_ = player.f_20884_ = (float) snap[3];
                player.f_20885_ = player.f_20886_ = (float) snap[4];
                renderer.m_7392_(player, (float) snap[3], partialTick, pose, ghost, light);
                pose.m_85849_();
            }
        } finally {
            player.f_20883_ = bodyRot;
            player.f_20884_ = bodyRotO;
            player.f_20885_ = headRot;
            player.f_20886_ = headRotO;
            renderingGhosts = false;
        }
    }

    /** Suppress nameplates while the ghost models are being drawn. */
    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        if (renderingGhosts) event.setResult(Event.Result.DENY);
    }

    /** Wrap the player-model buffers so every vertex is recolored with the ghost tint and alpha. */
    private record GhostBuffer(MultiBufferSource delegate, int r, int g, int b, int a)
            implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return new GhostConsumer(delegate.m_6299_(type), r, g, b, a);
        }
    }

    /** Forwards position/UV/overlay/light/normal to the delegate but replaces the vertex color. */
    private record GhostConsumer(VertexConsumer delegate, int r, int g, int b, int a)
            implements VertexConsumer {
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            delegate.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            // The caller's colour is discarded; every vertex gets the ghost tint and alpha.
            delegate.m_6122_(r, g, b, a);
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            delegate.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            delegate.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            delegate.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            delegate.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            delegate.m_5752_();
        }

        @Override
        public void m_7404_(int red, int green, int blue, int alpha) {
            delegate.m_7404_(red, green, blue, alpha);
        }

        @Override
        public void m_141991_() {
            delegate.m_141991_();
        }
    }
}
