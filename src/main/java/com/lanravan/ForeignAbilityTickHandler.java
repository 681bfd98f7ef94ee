package com.lanravan;

import com.lanravan.util.ForeignSwapHelper;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors CURSED_TECHNIQUE effect state every tick.
 * When the effect is not present and foreign swap is still active,
 * restores the original ability/skill.
 */
public class ForeignAbilityTickHandler {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at END only, after the player's own tick update.
        if (event.phase != TickEvent.Phase.END) return;
        
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return; // Server only
        
        // Without an active swap there is nothing to restore, so the effect lookup is skipped.
        if (!player.getPersistentData().m_128471_("jjr_foreign_swap")) return;
        
        // Restore the foreign swap once the CURSED_TECHNIQUE effect is gone
        boolean hasCursedTechnique = false;
        try {
            MobEffect ctEffect = JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
            hasCursedTechnique = player.m_21023_(ctEffect);
        } catch (Exception ignored) {}
        
        // Restores on the first tick the effect is missing, including when it was never applied.
        if (!hasCursedTechnique) {
            LOGGER.debug("[LanraVan] CURSED_TECHNIQUE ended, restoring foreign swap for {}", player.m_7755_().getString());
            ForeignSwapHelper.restoreForeignSwap(player);
        }
    }
}
