/*
 * Keeps four static maps from int entity id to the tick at which an effect ends, one map per
 * effect. The setters only ever extend an expiry. The is*Active queries compare a tick supplied by
 * the caller against the stored value. prune, which PlayerAfterimageBuffer's client tick handler
 * calls, removes expired entries.
 */
package com.lanravan.client.shukuchi;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side cache of per-entity speedster state. Each map stores the
 * absolute world tick at which an effect expires. Calls to {@link #prune()}
 * drop entries that are already past their expiry tick.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientSpeedsterState {
    private ClientSpeedsterState() {}

    /**
     * Each value is an exclusive end tick: an effect counts as active only while now is strictly
     * less than it.
     */
    public static final Map<Integer, Long> AFTERIMAGE_UNTIL = new HashMap<>();
    public static final Map<Integer, Long> SONIC_UNTIL      = new HashMap<>();
    public static final Map<Integer, Long> DILATION_UNTIL   = new HashMap<>();
    public static final Map<Integer, Long> DOMAIN_UNTIL     = new HashMap<>();

    /**
     * merge with Math::max means a shorter duration arriving later never cuts an effect short;
     * storing 100 and then 80 leaves 100.
     */
    public static void setAfterimage(int entityId, long untilTick) { AFTERIMAGE_UNTIL.merge(entityId, untilTick, Math::max); }
    public static void setSonic(int entityId, long untilTick)      { SONIC_UNTIL.merge(entityId, untilTick, Math::max); }
    public static void setDilation(int entityId, long untilTick)   { DILATION_UNTIL.merge(entityId, untilTick, Math::max); }
    public static void setDomain(int entityId, long untilTick)     { DOMAIN_UNTIL.merge(entityId, untilTick, Math::max); }

    public static boolean isAfterimageActive(int entityId, long now) {
        // An absent id means inactive, and the effect is already over at the stored tick itself: a
        // stored 100 gives true at 99 and false at 100.
        Long u = AFTERIMAGE_UNTIL.get(entityId); return u != null && now < u;
    }

    public static boolean isSonicActive(int entityId, long now) {
        Long u = SONIC_UNTIL.get(entityId); return u != null && now < u;
    }

    public static boolean isDilationActive(int entityId, long now) {
        Long u = DILATION_UNTIL.get(entityId); return u != null && now < u;
    }

    public static boolean isDomainActive(int entityId, long now) {
        Long u = DOMAIN_UNTIL.get(entityId); return u != null && now < u;
    }

    /** Remove expired entries, or everything when no level is loaded. Call once per client tick. */
    public static void prune() {
        Minecraft mc = Minecraft.m_91087_();
        // Without f_91073_ there is no tick to compare against, so all four maps are emptied
        // instead of being carried over.
        if (mc.f_91073_ == null) {
            AFTERIMAGE_UNTIL.clear();
            SONIC_UNTIL.clear();
            DILATION_UNTIL.clear();
            DOMAIN_UNTIL.clear();
            return;
        }
        long now = mc.f_91073_.m_46467_();
        // The test is <= so that an entry is removed exactly when the matching is*Active query
        // starts returning false.
        AFTERIMAGE_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
        SONIC_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
        DILATION_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
        DOMAIN_UNTIL.entrySet().removeIf(e -> e.getValue() <= now);
    }
}
