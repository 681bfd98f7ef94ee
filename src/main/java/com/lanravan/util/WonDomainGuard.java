package com.lanravan.util;

import java.util.ArrayDeque;
import java.util.Deque;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Per-thread stack of hits in progress. While a hit is on the stack,
 * {@link #keeps} tells whether the Domain Expansion effect of the hit's
 * victim should be kept: the victim has won the domain clash
 * ({@code jjr_domain_clash_won}), is not marked {@code DomainDefeated},
 * and the hit comes from the victim itself (directly or via its own
 * projectile).
 */
public final class WonDomainGuard {

    private static final String DOMAIN_CLASH_WON = "jjr_domain_clash_won";

    private WonDomainGuard() {}

    private record Hit(Entity victim, Entity immediateSource, Entity sourceEntity) {}

    /**
     * Each thread keeps its own stack, so hits handled on different threads never see each other.
     * Nested hits stack, and the last begun is innermost.
     */
    private static final ThreadLocal<Deque<Hit>> HITS = ThreadLocal.withInitial(ArrayDeque::new);

    public static void begin(Entity victim, Entity immediateSource, Entity sourceEntity) {
        final Deque<Hit> hits = HITS.get();
        // Guards against a stack left unbalanced by missing end() calls.
        if (hits.size() > 16) {
            hits.clear();
        }
        hits.push(new Hit(victim, immediateSource, sourceEntity));
    }

    public static void end() {
        final Deque<Hit> hits = HITS.get();
        // An extra end() on an empty stack is ignored.
        if (!hits.isEmpty()) {
            hits.pop();
        }
    }

    /**
     * {@code true} only when {@code effect} is Domain Expansion on the victim of
     * the innermost current hit, the victim has won the clash and the hit is its
     * own — see class javadoc.
     */
    public static boolean keeps(LivingEntity target, MobEffect effect) {
        final Deque<Hit> hits = HITS.get();
        if (hits.isEmpty()) {
            return false;
        }
        // Only the innermost hit decides; outer hits still on the stack are not consulted.
        final Hit hit = hits.peek();
        return shouldKeep(target, effect, hit.victim(), hit.immediateSource(), hit.sourceEntity());
    }

    private static boolean shouldKeep(LivingEntity target, MobEffect effect, Entity victim,
                        Entity immediateSource, Entity sourceEntity) {
        // The victim is compared by reference, while the source checks below compare UUIDs.
        if (effect != JujutsucraftModMobEffects.DOMAIN_EXPANSION.get() || target != victim) {
            return false;
        }
        if (!target.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return false;
        }
        final CompoundTag data = target.getPersistentData();
        return data.m_128471_(DOMAIN_CLASH_WON)
                && !data.m_128471_("DomainDefeated")
                && isOwnSource(target, immediateSource, sourceEntity);
    }

    private static boolean isOwnSource(LivingEntity target, Entity immediateSource, Entity sourceEntity) {
        if (isSameEntity(target, sourceEntity) || isSameEntity(target, immediateSource)) {
            return true;
        }
        // A projectile counts as the target's own hit when m_19749_ returns the target.
        return immediateSource instanceof Projectile projectile
                && isSameEntity(target, projectile.m_19749_());
    }

    private static boolean isSameEntity(LivingEntity target, Entity source) {
        // A UUID match also accepts a different object that stands for the same entity.
        return source != null && source.m_20148_().equals(target.m_20148_());
    }
}
