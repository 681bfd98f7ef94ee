/*
 * Keeps player vitals in range from three lowest-priority Forge hooks, level join, clone and
 * end-phase tick, each routed through sanitize. For a ServerPlayer it first has PlayerStatsHandler
 * re-apply or strip leveling attributes, so the maximum health read afterwards already reflects
 * any health bonus. A maximum that is NaN, infinite or not positive gets its base reset to 20.
 * Health that is non-finite or above the maximum is set to the maximum, and absorption that is
 * non-finite or negative is zeroed.
 */
package com.lanravan;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Refreshes leveling attributes and keeps a player's maximum health, health
 * and absorption at finite, consistent values on join, clone and every tick.
 */
@Mod.EventBusSubscriber(modid = "lanravan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlayerVitalsSanitizer {

    private PlayerVitalsSanitizer() {
    }

    /**
     * LOWEST priority makes these handlers run after higher-priority listeners of the same event,
     * so they see the values those listeners left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getEntity() instanceof Player player) {
            sanitize(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The clone hook has no side check; sanitize itself skips the leveling refresh for any
        // player that is not a ServerPlayer.
        sanitize(event.getEntity());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        sanitize(event.player);
    }

    public static void sanitize(Player player) {
        if (player == null) return;
        if (player instanceof net.minecraft.server.level.ServerPlayer serverPlayer) {
            PlayerStatsHandler.refreshLevelingAttributes(serverPlayer);
        }

        AttributeInstance maxHealthAttribute = player.m_21051_(Attributes.f_22276_);
        // Without an attribute instance, 20 is used for clamping and nothing is written.
        double maxHealth = maxHealthAttribute == null ? 20.0D : maxHealthAttribute.m_22135_();
        if (!Double.isFinite(maxHealth) || maxHealth <= 0.0D) {
            if (maxHealthAttribute != null) {
                // The base is set to 20 and the value re-read; if modifiers still yield a bad
                // total, the local 20 is used only for the health clamp below.
                maxHealthAttribute.m_22100_(20.0D);
                maxHealth = maxHealthAttribute.m_22135_();
            }
            if (!Double.isFinite(maxHealth) || maxHealth <= 0.0D) {
                maxHealth = 20.0D;
            }
        }

        float health = player.m_21223_();
        if (!Float.isFinite(health)) {
            // Example: a maximum of 24 (20 plus a 4 health bonus) turns health of 30, or NaN
            // health, into 24.
            player.m_21153_((float) maxHealth);
        } else if (health > maxHealth) {
            player.m_21153_((float) maxHealth);
        }

        float absorption = player.m_6103_();
        if (!Float.isFinite(absorption) || absorption < 0.0F) {
            player.m_7911_(0.0F);
        }
    }
}
