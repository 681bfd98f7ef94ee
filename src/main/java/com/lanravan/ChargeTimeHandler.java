package com.lanravan;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AdvancementHelper;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Modifies ability charge time by the per-ability multiplier from the Spell Config.
 *
 * Charge progress lives in the {@code cnt6} persistent data field. Values at a cap
 * (2.5/5/10) or above 10 are left untouched.
 *
 * This handler detects how much cnt6 increased this tick (delta), then rewrites the
 * value so that the accumulation time matches the configured multiplier. A multiplier
 * of 2.0 doubles the charge time (doubles the ticks needed to reach the cap). A
 * multiplier of 0.5 halves it.
 */
public class ChargeTimeHandler {

    // Track previous cnt6 values per player to detect per-tick increases
    private static final Map<Player, Double> PREV_CNT6 = new WeakHashMap<>();

    /**
     * Runs at the END phase, so it sees the value cnt6 has after this tick's charging has run.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (player == null) return;

        // Only run on server
        if (player.m_9236_().m_5776_()) return;

        try {
            double currentCnt6 = player.getPersistentData().m_128459_("cnt6");
            Double prevCnt6 = PREV_CNT6.get(player);

            // First tick: record and skip
            if (prevCnt6 == null) {
                // The first tick only sets the baseline, because a delta needs an earlier value.
                // The map is weak, so its entries do not keep players alive.
                PREV_CNT6.put(player, currentCnt6);
                return;
            }

            double deltaCnt6 = currentCnt6 - prevCnt6;

            // No increase or value out of range: skip
            if (deltaCnt6 <= 0 || currentCnt6 > 10.0) {
                PREV_CNT6.put(player, currentCnt6);
                return;
            }

            // Check against cap values - if cnt6 is at a cap, don't modify
            if (isChargeCap(currentCnt6)) {
                PREV_CNT6.put(player, currentCnt6);
                return;
            }

            // Get the charge multiplier for the player's current technique
            double multiplier = getChargeMultiplier(player);
            // The negated comparison also rejects NaN, zero and negatives, so the division below
            // never divides by zero or flips sign.
            if (multiplier == 1.0 || !(multiplier > 0)) {
                PREV_CNT6.put(player, currentCnt6);
                return;
            }

            // Scale the charge increase: divide delta by multiplier so higher multiplier
            // = slower accumulation = longer charge time for the same number of ticks
            double adjustedDelta = deltaCnt6 / multiplier;
            // The rescaled delta is added to the last value written, not the raw one. With a
            // multiplier of 2.0, a raw step of 1.0 becomes 0.5 per tick.
            double adjustedCnt6 = prevCnt6 + adjustedDelta;

            // Clamp to non-negative
            adjustedCnt6 = Math.max(0, adjustedCnt6);

            // Write back
            player.getPersistentData().m_128347_("cnt6", adjustedCnt6);
            // The written value becomes the baseline, so next tick's delta holds only that tick's
            // fresh increase.
            PREV_CNT6.put(player, adjustedCnt6);

        } catch (Exception ignored) {
        }
    }

    private static boolean isChargeCap(double cnt6) {
        // Exact equality only: a value merely near a cap is still rescaled.
        return cnt6 == 2.5 || cnt6 == 5.0 || cnt6 == 10.0;
    }

    /**
     * Reads the player's current charge time multiplier from the matching AbilityData.
     * Returns 1.0 when no ability is found (fail-open: unknown abilities charge at
     * normal speed).
     *
     * <p>Resolution order:
     * <ol>
     *   <li>The active skill stored in the player's persistent data</li>
     *   <li>The skillId built from the JJC technique variables</li>
     * </ol>
     */
    private double getChargeMultiplier(Player player) {
        try {
            JujutsucraftModVariables.PlayerVariables playerVars = player.getCapability(
                    JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null
            ).orElse(null);

            if (playerVars == null) return 1.0;

            // Try the stored active skill first
            int activeSkill = player.getPersistentData().m_128451_("jjr_active_skill");
            int skillId;
            if (activeSkill > 0) {
                skillId = activeSkill;
            } else {
                int t1 = (int) playerVars.PlayerCurseTechnique;
                int s1 = (int) Math.round(playerVars.PlayerSelectCurseTechnique);
                if (t1 == 0) return 1.0;
                if (t1 == 18) return 1.0;
                if (JujutsuAlmCompat.isAlmManagedTechnique(t1)) return 1.0;

                // The skill id packs technique and select index: technique 5 with select 3 gives
                // 503.
                skillId = t1 * 100 + s1;
            }

            AbilityData abilityData = CTResolver.getAbilityBySkillIdForPlayer(player, skillId);
            if (abilityData == null) return 1.0;

            boolean isShift = playerVars.flag_shift;
            if (isShift && abilityData.hasShiftVariant()
                    && AdvancementHelper.meetsShiftRequirements(player, abilityData, playerVars)) {
                return abilityData.getShiftChargeTimeMultiplier();
            }
            return abilityData.getChargeTimeMultiplier();
        } catch (Exception ignored) {}
        return 1.0;
    }
}
