/*
 * Lets callers mark a domain effect removal as explicit. The caller arms the entity before
 * removing, onRemoved consumes the arming when it sees that same entity, and disarm clears any
 * leftover arming afterwards.
 */
package com.lanravan.util;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * 标记那些确属主动结束的领域移除。
 * 只有在移除前已布置的实体，其领域效果被移除时才会写入 TAG。
 */
public final class DomainExplicitEnd {

    private DomainExplicitEnd() {}

    public static final String TAG = "jjr_domain_explicit_end";

    /**
     * Holds one armed entity per thread, and arming again replaces it.
     */
    private static final ThreadLocal<Entity> ARMED = new ThreadLocal<>();

    /** 布置当前线程的下一次移除为主动移除。 */
    public static void arm(Entity entity) {
        ARMED.set(entity);
    }

    /** 收起布置，防止其泄漏到之后的移除操作。 */
    public static void disarm() {
        ARMED.remove();
    }

    /** 只有已布置的主动移除才会设置 TAG。 */
    public static void onRemoved(LivingEntity target, MobEffect effect, boolean removed) {
        // Uses an identity check, so a removal on any other target leaves the arming in place.
        if (ARMED.get() != target) {
            return;
        }
        ARMED.remove();
        // The arming is already consumed at this point, so a failed removal or a different effect
        // leaves no tag and no arming.
        if (removed && effect == JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()) {
            target.getPersistentData().m_128379_(TAG, true);
        }
    }
}
