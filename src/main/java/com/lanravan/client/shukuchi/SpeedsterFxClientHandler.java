/*
 * Turns each incoming speedster effect packet into timed visual records and per-entity end ticks
 * on the client. handle reads the tick from the client level, stamps it as the start tick of the
 * records it creates, appends them to the shared public lists, and pushes end ticks into
 * ClientSpeedsterState. prune must be given a tick on the same clock: it drops records once that
 * tick passes start plus duration, and drops cones and time fields early once their owning entity
 * can no longer be found. The nested classes are plain immutable holders whose fields are all
 * public and final.
 */
package com.lanravan.client.shukuchi;

import com.lanravan.network.SpeedsterFxPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side receiver for {@link SpeedsterFxPacket}. Stores live VFX
 * instances for the renderers. Entries expire by comparing their start
 * tick plus duration against the current client game tick.
 *
 * <p>Also updates {@link ClientSpeedsterState} with the afterimage / sonic /
 * dilation / domain end ticks of the affected entity.
 */
@OnlyIn(Dist.CLIENT)
public final class SpeedsterFxClientHandler {

    // ── Live VFX collections ─────────────────────────────────────────────
    public static final List<SonicRing>      RINGS  = new ArrayList<>();
    /**
     * All seven lists grow only through handle and shrink only through prune, so entries stay in
     * insertion order and pile up if prune is never called.
     */
    public static final List<TrailLine>      TRAILS = new ArrayList<>();
    public static final List<DomainDome>     DOMES  = new ArrayList<>();
    public static final List<LightningArc>   ARCS   = new ArrayList<>();
    public static final List<SonicBurstCone> CONES  = new ArrayList<>();
    public static final List<TimeField>      FIELDS = new ArrayList<>();
    public static final List<HoloClone>      CLONES = new ArrayList<>();

    private SpeedsterFxClientHandler() {}

    /**
     * Dispatches on pkt.type, and a type without a case adds nothing. Records start at now except
     * the delayed second rings, which start 3, 4 or 6 ticks later.
     */
    public static void handle(SpeedsterFxPacket pkt) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded there is no tick to stamp records with, so the packet is dropped
        // and nothing is stored.
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();

        switch (pkt.type) {
            case AFTERIMAGE_ON -> {
                // The afterimage outlives the packet duration by two ticks; now 1000 with duration
                // 40 gives end tick 1042.
                ClientSpeedsterState.setAfterimage(pkt.entityId, now + pkt.duration + 2);
            }
            case FLASH_STEP -> {
                // FLASH_STEP ignores pkt.duration: the afterimage lasts 26 ticks and the trail 22.
                ClientSpeedsterState.setAfterimage(pkt.entityId, now + 26);
                TRAILS.add(new TrailLine(pkt.ax, pkt.ay, pkt.az, pkt.bx, pkt.by, pkt.bz, now, 22));
                // Sonic ring at burst origin + arrival
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 14, 3.5f, true));
                RINGS.add(new SonicRing(pkt.bx, pkt.by, pkt.bz, now, 14, 3.5f, true));
                // A few single-shot lightning bolts around the trail
                for (int i = 0; i <= 7; i++) {
                    // The loop runs i = 0..7 inclusive, so eight arcs sit at t = 0, 1/7, ..., 1
                    // and cover both endpoints. Each starts 1.0 above the trail and ends within
                    // ±1.25 horizontally and ±0.9 vertically of its start.
                    double t = i / 7.0;
                    double mx = pkt.ax + (pkt.bx - pkt.ax) * t;
                    double my = pkt.ay + (pkt.by - pkt.ay) * t + 1.0;
                    double mz = pkt.az + (pkt.bz - pkt.az) * t;
                    ARCS.add(new LightningArc(mx, my, mz,
                            mx + (Math.random() - 0.5) * 2.5,
                            my + (Math.random() - 0.5) * 1.8,
                            mz + (Math.random() - 0.5) * 2.5,
                            now, 9));
                }
            }
            case SONIC_BURST_START -> {
                // The sonic window ends 20 ticks out, 4 after the 16-tick cone, while the
                // afterimage lingers to 26.
                ClientSpeedsterState.setSonic(pkt.entityId, now + 16 + 4);
                ClientSpeedsterState.setAfterimage(pkt.entityId, now + 16 + 10);
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 18, 7.5f, false));
                // This ring starts 3 ticks in the future, and prune measures from its own start,
                // so it survives through tick now + 21.
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now + 3, 18, 5.5f, false));
                // The b components are stored as the cone's direction, not as a second point.
                CONES.add(new SonicBurstCone(pkt.entityId, pkt.bx, pkt.by, pkt.bz, now, 16));
            }
            case SONIC_BURST_END -> {
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 18, 7.5f, false));
            }
            case DILATION_START -> {
                ClientSpeedsterState.setDilation(pkt.entityId, now + pkt.duration);
                ClientSpeedsterState.setAfterimage(pkt.entityId, now + pkt.duration + 4);
                // The field radius is fixed at 24.0 here, whatever the packet carries; only its
                // lifetime comes from pkt.duration.
                FIELDS.add(new TimeField(pkt.entityId, now, pkt.duration, 24.0));
            }
            case DOMAIN_OPEN -> {
                ClientSpeedsterState.setDomain(pkt.entityId, now + pkt.duration);
                ClientSpeedsterState.setAfterimage(pkt.entityId, now + pkt.duration + 4);
                DOMES.add(new DomainDome(pkt.ax, pkt.ay, pkt.az, now, pkt.duration, 24.0, true));
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 45, 24f, false));
                // Both rings last 45 ticks, the second starting 6 ticks later at a smaller radius.
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now + 6, 45, 16.8f, false));
                // Flash a dense lightning veil from the center out to the dome surface
                for (int i = 0; i < 40; i++) {
                    // 40 bolts are evenly spaced around a full turn (i = 10 gives ang = π/2). Each
                    // starts 0.5 above the center, and its end height |sin(i*0.7)|*6 + 1 varies by
                    // index between 1 and 7 above pkt.ay.
                    double ang = (i / 40.0) * Math.PI * 2;
                    double rad = 22.799999999999997;
                    ARCS.add(new LightningArc(pkt.ax, pkt.ay + 0.5, pkt.az,
                            pkt.ax + Math.cos(ang) * rad,
                            pkt.ay + Math.abs(Math.sin(i * 0.7)) * 6.0 + 1.0,
                            pkt.az + Math.sin(ang) * rad,
                            now, 20));
                }
            }
            case DOMAIN_PULSE -> {
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 14, 21.599998f, false));
                // Transient flash: a handful of short bolts from the
                // dome surface toward the center.
                for (int i = 0; i < 5; i++) {
                    // Five bolts start at random angles on a circle around the center, 0 to 6
                    // above pkt.ay. They end within ±2 horizontally of the center, 1 to 4 above
                    // it.
                    double ang = Math.random() * Math.PI * 2;
                    double rad = 22.080000000000002;
                    ARCS.add(new LightningArc(pkt.ax + Math.cos(ang) * rad,
                            pkt.ay + Math.random() * 6.0,
                            pkt.az + Math.sin(ang) * rad,
                            pkt.ax + (Math.random() - 0.5) * 4,
                            pkt.ay + 1.0 + Math.random() * 3.0,
                            pkt.az + (Math.random() - 0.5) * 4,
                            now, 7));
                }
            }
            case LIGHTNING_ARC -> {
                // This is the only case where an arc's lifetime comes straight from pkt.duration.
                ARCS.add(new LightningArc(pkt.ax, pkt.ay, pkt.az, pkt.bx, pkt.by, pkt.bz, now, pkt.duration));
            }
            case TEMPORAL_FX -> {
                // Spawn compact temporal-distortion visuals at the given position.
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now, 22, 2.6f, true));
                RINGS.add(new SonicRing(pkt.ax, pkt.ay, pkt.az, now + 4, 22, 1.8f, true));
                // A few short jittering arcs around the impact point
                for (int i = 0; i < 3; i++) {
                    // Three arcs end 1.6 horizontally from the impact point, at a random angle and
                    // within ±0.8 vertically.
                    double a = Math.random() * Math.PI * 2;
                    ARCS.add(new LightningArc(pkt.ax, pkt.ay, pkt.az,
                            pkt.ax + Math.cos(a) * 1.6,
                            pkt.ay + (Math.random() - 0.5) * 1.6,
                            pkt.az + Math.sin(a) * 1.6,
                            now, 12));
                }
            }
            case HOLO_CLONES -> {
                // Six clone instances, one per index.
                for (int i = 0; i < 6; i++) {
                    // All six clones share owner, start, duration and both endpoints; only the
                    // index i (0..5) differs, and it feeds the clone's phase.
                    CLONES.add(new HoloClone(pkt.entityId, now, pkt.duration,
                            pkt.ax, pkt.ay, pkt.az, pkt.bx, pkt.by, pkt.bz, i));
                }
            }
        }
    }

    /** Purge expired entries. */
    public static void prune(long now) {
        // The strict > keeps an entry alive through its last tick; start 100 with duration 14 is
        // first removed when now reaches 115.
        RINGS.removeIf(r -> now > r.startTick + r.durationTicks);
        TRAILS.removeIf(t -> now > t.startTick + t.durationTicks);
        ARCS.removeIf(a -> now > a.startTick + a.durationTicks);
        DOMES.removeIf(d -> now > d.startTick + d.durationTicks);
        // Also tear down cones/fields that have outlived their owner entities
        // so a dead entity's field doesn't keep spinning.
        Minecraft mc = Minecraft.m_91087_();
        Iterator<SonicBurstCone> cit = CONES.iterator();
        while (cit.hasNext()) {
            SonicBurstCone c = cit.next();
            if (now > c.startTick + c.durationTicks) { cit.remove(); continue; }
            // With no level loaded, the owner lookup is skipped, so only time expiry applies.
            if (mc.f_91073_ == null) continue;
            Entity e = mc.f_91073_.m_6815_(c.entityId);
            // A cone whose id no longer resolves to an entity is removed before its time runs out.
            if (e == null) cit.remove();
        }
        Iterator<TimeField> fit = FIELDS.iterator();
        while (fit.hasNext()) {
            TimeField f = fit.next();
            if (now > f.startTick + f.durationTicks) { fit.remove(); continue; }
            if (mc.f_91073_ == null) continue;
            Entity e = mc.f_91073_.m_6815_(f.entityId);
            if (e == null) fit.remove();
        }
        // Clones carry an ownerId but are pruned by time alone.
        CLONES.removeIf(c -> now > c.startTick + c.durationTicks);
    }

    // ── FX record types the renderers iterate ───────────────────────────

    public static final class SonicRing {
        public final double x, y, z;
        public final long startTick;
        public final int durationTicks;
        public final float radius;
        /**
         * handle sets this true only for the FLASH_STEP and TEMPORAL_FX rings.
         */
        public final boolean small;
        public SonicRing(double x, double y, double z, long startTick, int durationTicks, float radius, boolean small) {
            this.x = x; this.y = y; this.z = z;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
            this.radius = radius;
            this.small = small;
        }
    }

    public static final class TrailLine {
        /**
         * The a and b endpoints are copied from the packet's a and b positions.
         */
        public final double ax, ay, az, bx, by, bz;
        public final long startTick;
        public final int durationTicks;
        public TrailLine(double ax, double ay, double az, double bx, double by, double bz,
                         long startTick, int durationTicks) {
            this.ax = ax; this.ay = ay; this.az = az;
            this.bx = bx; this.by = by; this.bz = bz;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
        }
    }

    public static final class DomainDome {
        public final double cx, cy, cz, radius;
        public final long startTick;
        public final int durationTicks;
        public final boolean opaque;
        /**
         * radius comes after durationTicks in the parameter list, unlike in the field
         * declarations; handle passes 24.0 and opaque true.
         */
        public DomainDome(double cx, double cy, double cz, long startTick, int durationTicks, double radius, boolean opaque) {
            this.cx = cx; this.cy = cy; this.cz = cz;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
            this.radius = radius;
            this.opaque = opaque;
        }
    }

    public static final class TimeField {
        /**
         * prune looks this id up each pass and removes the field once it no longer resolves.
         */
        public final int entityId;
        public final long startTick;
        public final int durationTicks;
        public final double radius;
        public TimeField(int entityId, long startTick, int durationTicks, double radius) {
            this.entityId = entityId;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
            this.radius = radius;
        }
    }

    public static final class LightningArc {
        public final double ax, ay, az, bx, by, bz;
        public final long startTick;
        public final int durationTicks;
        public final long seed; // random seed for the jagged line
        public LightningArc(double ax, double ay, double az, double bx, double by, double bz,
                            long startTick, int durationTicks) {
            this.ax = ax; this.ay = ay; this.az = az;
            this.bx = bx; this.by = by; this.bz = bz;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
            // The cast truncates to 0..999,999,999. Since the seed is fixed per arc, a Random
            // seeded from it, as VfxRender.lightning uses, yields the same jagged shape every
            // frame.
            this.seed = (long) (Math.random() * 1_000_000_000);
        }
    }

    /** Client-side holographic afterimage entry; phase is spread by index plus a random jitter. */
    public static final class HoloClone {
        public final int ownerId;
        public final long startTick;
        public final int durationTicks;
        /**
         * s* and t* receive the packet's a and b positions respectively.
         */
        public final double sx, sy, sz, tx, ty, tz;
        public final int index;
        public final double phase;
        public HoloClone(int ownerId, long startTick, int durationTicks,
                         double sx, double sy, double sz, double tx, double ty, double tz, int index) {
            this.ownerId = ownerId; this.startTick = startTick; this.durationTicks = durationTicks;
            this.sx = sx; this.sy = sy; this.sz = sz;
            this.tx = tx; this.ty = ty; this.tz = tz;
            this.index = index;
            // Index 2 gives 4.188 plus a jitter in [0, 0.6), so a phase from 4.188 up to just
            // under 4.788.
            this.phase = index * 2.094 + Math.random() * 0.6;
        }
    }

    public static final class SonicBurstCone {
        public final int entityId;
        /**
         * These are stored exactly as received from pkt.bx, pkt.by and pkt.bz, with no scaling.
         */
        public final double dirX, dirY, dirZ;
        public final long startTick;
        public final int durationTicks;
        public SonicBurstCone(int entityId, double dirX, double dirY, double dirZ,
                              long startTick, int durationTicks) {
            this.entityId = entityId;
            this.dirX = dirX; this.dirY = dirY; this.dirZ = dirZ;
            this.startTick = startTick;
            this.durationTicks = durationTicks;
        }
    }
}
