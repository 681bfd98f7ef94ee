/*
 * Restores a player's swapped ability state and clears cast-related persistent data on death, on
 * clone and on respawn. Each handler runs at lowest priority, cancels any active cast, calls the
 * restore helper when the swap flag is set, and then wipes the transient keys with
 * clearTransientCastState. On clone, the swap keys are first copied from the old player's data
 * onto the new one, so the restore acts on the new player holding the saved values.
 */
package com.lanravan;

import com.lanravan.util.ForeignSwapHelper;
import com.lanravan.util.SkillKeybindExecutor;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Restores foreign ability state across player lifecycle events.
 */
public class ForeignSwapLifecycleHandler {

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        SkillKeybindExecutor.cancelActiveCast(player);
        // Restore runs before the clear below, because clearing resets the swap flag and removes
        // the saved original values.
        if (player.getPersistentData().m_128471_("jjr_foreign_swap")) {
            ForeignSwapHelper.restoreForeignSwap(player);
        }
        clearTransientCastState(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        Player original = event.getOriginal();
        CompoundTag originalData = original.getPersistentData();
        // Only the swap keys are copied; the other cast keys are not carried over and are reset on
        // the new player below.
        if (originalData.m_128471_("jjr_foreign_swap")) {
            CompoundTag cloneData = player.getPersistentData();
            cloneData.m_128379_("jjr_foreign_swap", true);
            cloneData.m_128347_("jjr_foreign_orig_t", originalData.m_128459_("jjr_foreign_orig_t"));
            cloneData.m_128347_("jjr_foreign_orig_s", originalData.m_128459_("jjr_foreign_orig_s"));
            cloneData.m_128405_("jjr_foreign_orig_slot", originalData.m_128451_("jjr_foreign_orig_slot"));
            cloneData.m_128405_("jjr_foreign_target_skill", originalData.m_128451_("jjr_foreign_target_skill"));

            // The pending selection is copied only when the changed flag was set, which keeps the
            // two keys paired.
            if (originalData.m_128471_("jjr_foreign_selection_changed")) {
                cloneData.m_128379_("jjr_foreign_selection_changed", true);
                cloneData.m_128347_("jjr_foreign_pending_select", originalData.m_128459_("jjr_foreign_pending_select"));
            }

            ForeignSwapHelper.restoreForeignSwap(player);
        }

        // Cancelling and clearing happen whether or not a swap was active, so the new player never
        // starts with a cast in progress.
        SkillKeybindExecutor.cancelActiveCast(player);
        clearTransientCastState(player);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        SkillKeybindExecutor.cancelActiveCast(player);
        // Same order as on death: restore, then clear. A player whose state was already cleared on
        // death has the flag false here, so only the clear repeats.
        if (player.getPersistentData().m_128471_("jjr_foreign_swap")) {
            ForeignSwapHelper.restoreForeignSwap(player);
        }
        clearTransientCastState(player);
    }

    /**
     * Some keys are set to false, 0 or -1 instead of being removed, so later reads see those
     * explicit values; skill is written as a double 0.
     */
    private static void clearTransientCastState(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128379_("jjr_foreign_swap", false);
        data.m_128405_("jjr_foreign_target_skill", 0);
        data.m_128473_("jjr_foreign_orig_t");
        data.m_128473_("jjr_foreign_orig_s");
        data.m_128473_("jjr_foreign_orig_slot");
        data.m_128473_("jjr_foreign_pending_select");
        data.m_128473_("jjr_foreign_selection_changed");
        data.m_128379_("jjr_is_casting", false);
        data.m_128379_("jjr_foreign_cast_resolve", false);
        data.m_128405_("jjr_pending_cooldown_ticks", -1);
        data.m_128379_("jjr_ctool_firing", false);
        data.m_128405_("jjr_active_skill", 0);
        data.m_128379_("jjr_shift_used", false);
        data.m_128379_("jjr_suppress_shift", false);
        data.m_128347_("skill", 0);
        data.m_128473_("jjr_ctool_orig_t");
        data.m_128473_("jjr_ctool_orig_s");
        data.m_128473_("jjr_temp_tick_skill_active");
        data.m_128473_("jjr_temp_tick_skill_original");
        data.m_128473_("jjr_temp_tick_skill_resolved");
    }
}
