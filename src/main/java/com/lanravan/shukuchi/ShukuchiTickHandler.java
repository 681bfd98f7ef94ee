package com.lanravan.shukuchi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 *  Server player tick for Shukuchi: runs acceleration upkeep, the Temporal Domain
 *  field and After Images pulses while their timers last, and clears expired timers.
 */
public class ShukuchiTickHandler {

	@SubscribeEvent
	public void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Runs only in the END phase so each player is handled once per tick, after vanilla
		// movement.
		if (event.phase != TickEvent.Phase.END) return;
		Player player = event.player;
		if (!(player instanceof ServerPlayer sp)) return;
		if (!(sp.m_9236_() instanceof ServerLevel level)) return;
		long now = level.m_46467_();
		CompoundTag pd = sp.getPersistentData();

		if (pd.m_128471_("jjr_shukuchi_accel_active")) {
			ShukuchiHandler.tickAcceleration(level, sp);
		} else {
			// Expire the afterimage once its timer has run out.
			long afterUntil = pd.m_128454_("jjr_shukuchi_afterimage_until");
			// A zero timer means no afterimage was scheduled; when acceleration is active,
			// tickAcceleration keeps renewing it instead.
			if (afterUntil != 0L && afterUntil <= now) {
				pd.m_128473_("jjr_shukuchi_afterimage_until");
				pd.m_128379_("jjr_shukuchi_afterimage_active", false);
			}
		}

		long temporalUntil = pd.m_128454_("jjr_shukuchi_temporal_field_until");
		// A timer that has run out is removed, so later ticks read 0 and skip both branches.
		if (temporalUntil > now) {
			ShukuchiHandler.tickTemporalField(level, sp);
		} else if (temporalUntil != 0L) {
			pd.m_128473_("jjr_shukuchi_temporal_field_until");
		}

		long afterImagesUntil = pd.m_128454_("jjr_shukuchi_afterimages_until");
		if (afterImagesUntil > now) {
			ShukuchiHandler.tickAfterImages(level, sp);
		} else if (afterImagesUntil != 0L) {
			pd.m_128473_("jjr_shukuchi_afterimages_until");
		}
	}
}
