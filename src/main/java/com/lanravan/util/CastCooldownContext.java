/*
 * Keeps per-thread cooldown state: a stack of entities that are casting, and a flag that is raised
 * while a cooldown effect is being re-applied. Callers wrap a cast in begin and end, so nested
 * casts on one thread are tracked and only the innermost caster counts as active. reset empties
 * the stack and lowers the flag.
 */
package com.lanravan.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

/**
 * 当前线程的施放者上下文。
 *
 * 以栈记录正在施放技能的实体，并标记 CastCooldownHandler 是否正在重新写入冷却效果。
 */
public final class CastCooldownContext {

    /**
     * Each thread has its own stack, so casters on one thread are never seen by code running on
     * another.
     */
    private static final ThreadLocal<Deque<Entity>> CASTERS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Boolean> APPLYING = ThreadLocal.withInitial(() -> false);

    private CastCooldownContext() {}

    public static void begin(Entity caster) {
        if (caster != null) {
            CASTERS.get().push(caster);
        }
    }

    public static void end(Entity caster) {
        Deque<Entity> casters = CASTERS.get();
        if (caster == null || casters.isEmpty()) {
            return;
        }
        if (casters.peek() == caster) {
            casters.pop();
        } else {
            // When the caster is not on top because casts ended out of order, only its most recent
            // entry is removed and the other entries keep their order.
            casters.removeFirstOccurrence(caster);
        }
    }

    /** 该实体是否为当前线程栈顶的施放者。 */
    public static boolean isActiveFor(Entity entity) {
        Deque<Entity> casters = CASTERS.get();
        // Compares by identity, so an equal but different entity object is not treated as active.
        return entity != null && !casters.isEmpty() && casters.peek() == entity;
    }

    /** CastCooldownHandler 重新写入冷却效果期间为 true。 */
    public static boolean isApplying() {
        return APPLYING.get();
    }

    public static void setApplying(boolean applying) {
        APPLYING.set(applying);
    }

    /** 清空当前线程的施放者栈与写入标记。 */
    public static void reset() {
        CASTERS.get().clear();
        APPLYING.set(false);
    }
}
