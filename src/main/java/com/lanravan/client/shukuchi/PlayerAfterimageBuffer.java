/*
 * On the END phase of each client tick, records the position, body yaw, head yaw and pitch of
 * every player whose afterimage effect is active. Each snapshot goes into a 16-slot ring keyed by
 * the player's UUID. HEADS holds the next slot to write, and LAST_ACTIVE holds the last tick a
 * snapshot was taken, which fadeAlpha uses to ramp ghosts out. The renderer reads the rings
 * through get and head. A ring is discarded once the fade window passes or its player is missing
 * from this tick's player list, and the same handler also drives ClientSpeedsterState.prune.
 */
package com.lanravan.client.shukuchi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A small ring-buffer of recent positions per player, used by
 * {@link SpeedsterAfterimageRenderer} to render ghost copies of active
 * speedsters. The buffer fades out 22 ticks after the player's afterimage
 * state ends.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
public final class PlayerAfterimageBuffer {
    public static final int CAPACITY = 16;
    public static final int FADE_TICKS = 22;

    public static final class Snapshot {
        public final double x, y, z;
        public final float yBody, yHead, pitch;
        public final long tick;
        public Snapshot(double x, double y, double z, float yBody, float yHead, float pitch, long tick) {
            this.x = x; this.y = y; this.z = z;
            this.yBody = yBody; this.yHead = yHead; this.pitch = pitch;
            this.tick = tick;
        }
    }

    /**
     * All three maps use the same UUID keys, and entries are added and removed together.
     */
    private static final Map<UUID, Snapshot[]> BUFFERS = new HashMap<>();
    private static final Map<UUID, Integer> HEADS = new HashMap<>();
    private static final Map<UUID, Long> LAST_ACTIVE = new HashMap<>();

    private PlayerAfterimageBuffer() {}

    public static Snapshot[] get(UUID id) { return BUFFERS.get(id); }

    /**
     * This is the slot the next snapshot will fill, so the newest snapshot sits at head minus one
     * modulo CAPACITY.
     */
    public static int head(UUID id) { return HEADS.getOrDefault(id, 0); }

    public static boolean isActive(Player p) {
        // Stays true from the first recorded snapshot until the buffer is dropped, so it also
        // covers the fade period.
        return BUFFERS.containsKey(p.m_20148_());
    }

    /**
     * Returns 1.0 while the player's afterimage state is active, then fades
     * over FADE_TICKS to 0.0.
     */
    public static float fadeAlpha(Player p, long now, float partial) {
        if (ClientSpeedsterState.isAfterimageActive(p.m_19879_(), now)) return 1f;
        Long last = LAST_ACTIVE.get(p.m_20148_());
        if (last == null) return 0f;
        // Example: last active at tick 100, with now 111 and partial 0.5, gives elapsed 11.5 and
        // alpha 1 - 11.5/22, about 0.48; an elapsed value of 22 or more clamps to 0.
        float elapsed = (now - last) + partial;
        return Math.max(0f, Math.min(1f, 1f - elapsed / (float) FADE_TICKS));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent ev) {
        if (ev.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            ClientSpeedsterState.prune();
            return;
        }
        // While m_91104_ returns true, nothing is pruned or recorded.
        if (mc.m_91104_()) return;

        ClientSpeedsterState.prune();
        long now = mc.f_91073_.m_46467_();
        Set<UUID> seen = new HashSet<>();
        for (Player p : mc.f_91073_.m_6907_()) {
            UUID id = p.m_20148_();
            seen.add(id);
            if (ClientSpeedsterState.isAfterimageActive(p.m_19879_(), now)) {
                // The ring is created on the first active tick, and its slots stay null until
                // written; readers skip null slots.
                Snapshot[] buf = BUFFERS.computeIfAbsent(id, k -> new Snapshot[CAPACITY]);
                int head = HEADS.getOrDefault(id, 0);
                buf[head] = new Snapshot(
                    p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    p.f_20883_, p.f_20885_, p.m_146909_(),
                    now
                );
                // The index wraps after 16 writes, so each new snapshot then overwrites the oldest
                // one.
                HEADS.put(id, (head + 1) % CAPACITY);
                LAST_ACTIVE.put(id, now);
            } else if (BUFFERS.containsKey(id)) {
                // Drop the buffer once the fade window has elapsed.
                long last = LAST_ACTIVE.getOrDefault(id, 0L);
                // now < last covers a tick lower than the recorded one, which would otherwise keep
                // the buffer until the tick caught up.
                if (now - last > FADE_TICKS || now < last) {
                    BUFFERS.remove(id);
                    HEADS.remove(id);
                    LAST_ACTIVE.remove(id);
                }
            }
        }
        // Drops all state for players absent from this tick's list, even in the middle of a fade.
        BUFFERS.keySet().retainAll(seen);
        HEADS.keySet().retainAll(seen);
        LAST_ACTIVE.keySet().retainAll(seen);
    }
}
