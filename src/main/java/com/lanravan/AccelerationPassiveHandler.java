/*
 * Runs a toggleable passive for players whose cursed technique maps, through CTConfigManager, to
 * the Velocity CT. While the persistent ACTIVE_KEY flag is set, a speed attribute modifier with a
 * fixed UUID is kept on the player and cursed energy is drained once every TICK_INTERVAL ticks.
 * toggle flips the flag, and the end-of-tick handler keeps the modifier in step with it, turning
 * both off as soon as the technique stops matching. Login clears both, so a flag saved in
 * persistent data never carries over unchecked. The flag and the modifier are the only shared
 * state, and each path changes them together.
 */
package com.lanravan;

import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.OverallConfigManager;

import java.util.UUID;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class AccelerationPassiveHandler {

    public static final String ACTIVE_KEY = "JjrbAccelerationActive";

    /**
     * The fixed UUID lets ensureModifier detect an existing modifier and lets removeModifier
     * remove exactly this one, so repeated calls never stack the bonus.
     */
    private static final UUID ACCEL_SPEED_UUID = UUID.fromString("f2e1d0c9-8b7a-6f5e-4d3c-2b1a09f8e7d6");
    /**
     * With MULTIPLY_BASE, a bonus of 1.0 adds the full base value once, so the base speed is
     * doubled.
     */
    private static final double ACCEL_SPEED_BONUS = 1.0;
    private static final double ACCEL_CE_DRAIN_PER_SEC = 4.0;
    private static final int TICK_INTERVAL = 20;

    /**
     * Returns the new state. A player without the Velocity technique is always forced off and gets
     * false, even if the flag was already off.
     */
    public static boolean toggle(ServerPlayer player) {
        if (!hasVelocity(player)) {
            setActive(player, false);
            removeModifier(player);
            return false;
        }
        boolean now = !isActive(player);
        setActive(player, now);
        if (now) ensureModifier(player);
        else removeModifier(player);
        return now;
    }

    public static boolean isActive(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_KEY);
    }

    private static void setActive(Player player, boolean active) {
        player.getPersistentData().m_128379_(ACTIVE_KEY, active);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        boolean active = isActive(player);

        if (!active) return;

        // Losing the technique mid-session turns the passive off here, so no drain or bonus
        // outlives it.
        if (!hasVelocity(player)) {
            setActive(player, false);
            removeModifier(player);
            return;
        }

        ensureModifier(player);

        // With TICK_INTERVAL 20 the drain runs on ticks 0, 20, 40 and so on, taking
        // ACCEL_CE_DRAIN_PER_SEC once per 20 ticks.
        if (player.f_19797_ % TICK_INTERVAL == 0) {
            drainCe(player);
        }
    }

    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        setActive(player, false);
        removeModifier(player);
    }

    private static boolean hasVelocity(ServerPlayer player) {
        return player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(v -> {
                    CTData ct = CTConfigManager.getCtByTechniqueNumber((int) v.PlayerCurseTechnique);
                    return ct != null && ct.getCtId() == CTRegistry.VELOCITY_CT_ID;
                }).orElse(false);
    }

    private static void ensureModifier(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        if (attr.m_22111_(ACCEL_SPEED_UUID) == null) {
            attr.m_22118_(new AttributeModifier(ACCEL_SPEED_UUID, "LanraVan Acceleration", ACCEL_SPEED_BONUS,
                    AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }

    private static void removeModifier(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(Attributes.f_22279_);
        if (attr == null) return;
        if (attr.m_22111_(ACCEL_SPEED_UUID) != null) attr.m_22120_(ACCEL_SPEED_UUID);
    }

    private static void drainCe(ServerPlayer player) {
        if (!OverallConfigManager.getConfig().isCeControlEnabled()) return;
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(v -> {
                    // Energy at or below zero is left untouched. Otherwise it is clamped at zero,
                    // so 3.0 becomes 0.0 rather than -1.0.
                    if (v.PlayerCursePower <= 0) return;
                    v.PlayerCursePower = Math.max(0.0, v.PlayerCursePower - ACCEL_CE_DRAIN_PER_SEC);
                    v.syncPlayerVariables(player);
                });
    }
}
