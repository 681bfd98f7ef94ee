/*
 * Applies a CE cost discount from the jujutsufaith mod, reaching it only through reflection. The
 * first call to apply runs resolve, which caches the capability and the game-rule method. If the
 * mod is absent or the lookup fails, capability stays null and costs pass through unchanged.
 * Otherwise apply checks the game rule, the player's capability object and its efficiency level
 * before multiplying the cost.
 */
package com.lanravan.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FaithCeEfficiencyCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static boolean resolved;

    private static Capability<?> capability;

    private static Method gameRuleEnabled;

    private FaithCeEfficiencyCompat() {}

    private static synchronized void resolve() {
        if (resolved) return;
        // Marked resolved before the lookup, so a failure is logged once and never retried.
        resolved = true;
        if (!ModCompat.isLoaded("jujutsufaith")) return;
        try {
            Field instance = Class.forName("net.mcreator.jujutsufaith.capability.CESkillTreeCapability")
                    .getField("INSTANCE");
            capability = (Capability<?>) instance.get(null);
            gameRuleEnabled = Class.forName("net.mcreator.jujutsufaith.init.ModGameRules")
                    .getMethod("isCESkillTreeEnabled", Level.class);
        } catch (Throwable t) {
            capability = null;
            LOGGER.warn("[LanraVan] Faith is present but its CE efficiency tree is not readable, so its cost discount will not apply to our costs: {}", t.toString());
        }
    }

    public static double apply(Entity entity, double cost) {
        resolve();
        // Entities that are not players keep the full cost.
        if (capability == null || !(entity instanceof Player player)) return cost;
        try {
            if (!(Boolean) gameRuleEnabled.invoke(null, player.m_9236_())) return cost;
            LazyOptional<?> holder = player.getCapability(capability);
            Object tree = holder.orElse(null);
            if (tree == null) return cost;
            Method level = tree.getClass().getMethod("getCEEfficiencyLevel");
            level.setAccessible(true);
            // An efficiency level of zero or less means no discount.
            if (((Number) level.invoke(tree)).intValue() <= 0) return cost;
            Method multiplier = tree.getClass().getMethod("getEfficiencyMultiplier");
            multiplier.setAccessible(true);
            // The product is rounded to a whole number: cost 25 with multiplier 0.9 gives 22.5,
            // which rounds to 23. Any reflective error returns the original cost.
            return Math.round(cost * ((Number) multiplier.invoke(tree)).doubleValue());
        } catch (Throwable t) {
            return cost;
        }
    }
}
