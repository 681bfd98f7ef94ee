package com.lanravan;

import com.lanravan.data.EffectCost;
import com.lanravan.data.EffectCostTiers;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes {@link EffectCost} rows do their job: every second, a player who has a
 * matching status effect loses Cursed Energy.
 */
@Mod.EventBusSubscriber(modid = "lanravan")
public final class EffectCostHandler {

    /** How often players are checked. */
    private static final int INTERVAL_TICKS = 20;

    /** The effect set the resolved map was built from; a mismatch means rebuild. */
    private static List<EffectCost> resolvedFrom;

    /** Effect costs keyed by the effect. */
    private static Map<MobEffect, EffectCostTiers> byEffect = Map.of();

    private EffectCostHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Player player = event.player;
        if (player.m_9236_().m_5776_()) {
            return;
        }
        // Adding the entity id spreads players across the 20 ticks so they are not all charged on
        // the same tick. For example, tick count 15 with id 5 gives 20 % 20 = 0, so that player is
        // charged.
        if (((player.f_19797_ + player.m_19879_()) % INTERVAL_TICKS) != 0) {
            return;
        }

        Map<MobEffect, EffectCostTiers> costs = resolve();
        // Cheap checks come before the capability lookup.
        if (costs.isEmpty() || player.m_21221_().isEmpty()) {
            return;
        }
        // The drain stops while in creative, spectating, or dead
        if (player.m_7500_() || player.m_5833_() || !player.m_6084_()) {
            return;
        }

        if (!OverallConfigManager.getConfig().isCeControlEnabled()) {
            return;
        }

        charge(player, costs);
    }

    /**
     * Builds the per-effect lookup from config once per reload. Rows naming an unknown
     * effect are dropped here, with a single warning per effect id.
     */
    private static Map<MobEffect, EffectCostTiers> resolve() {
        List<EffectCost> current = MiscConfigManager.getConfig().getEffectCosts();
        // This is a reference comparison: the map is rebuilt only when the config hands back a
        // different list object.
        if (current != resolvedFrom) {
            // Registry effects are single instances, so identity keys are enough.
            Map<MobEffect, List<EffectCost>> grouped = new IdentityHashMap<>();
            Map<String, Boolean> warned = new HashMap<>();
            for (EffectCost row : current) {
                ResourceLocation id = ResourceLocation.m_135820_(row.getEffectId());
                MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
                if (effect == null) {
                    // put returns null only on the first sighting of an id, so each unknown id
                    // warns once.
                    if (warned.put(row.getEffectId(), Boolean.TRUE) == null) {
                        LanraVanMain.LOGGER.warn(
                                "[LanraVan] Effect cost for unknown effect '{}' is ignored.",
                                row.getEffectId());
                    }
                    continue;
                }
                grouped.computeIfAbsent(effect, e -> new ArrayList<>()).add(row);
            }
            Map<MobEffect, EffectCostTiers> map = new IdentityHashMap<>();
            grouped.forEach((effect, rows) -> map.put(effect, new EffectCostTiers(rows)));
            byEffect = map;
            resolvedFrom = current;
        }
        return byEffect;
    }

    /**
     * Debits one second of CE per active effect that has a cost. A player who cannot
     * pay loses the effect when the row says so, otherwise his CE is emptied.
     */
    private static void charge(Player player, Map<MobEffect, EffectCostTiers> costs) {
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) {
            return;
        }

        double ce = vars.PlayerCursePower;
        List<MobEffect> unpaid = null;

        for (MobEffectInstance instance : player.m_21220_()) {
            EffectCostTiers tiers = costs.get(instance.m_19544_());
            if (tiers == null) {
                continue;
            }
            // The row is picked by the effect amplifier. A null row means no cost at that level.
            EffectCost row = tiers.rowFor(instance.m_19564_());
            if (row == null) {
                continue;
            }
            double due = row.getCePerSecond();
            if (due <= 0) {
                continue;
            }
            // Costs are paid in effect iteration order, so a later effect can go unpaid once
            // earlier ones have used up the CE.
            if (ce >= due) {
                ce -= due;
            } else if (row.isRemoveWhenUnpaid()) {
                if (unpaid == null) {
                    unpaid = new ArrayList<>(2);
                }
                unpaid.add(instance.m_19544_());
            } else {
                // Positive CE drops to 0, and CE already negative stays as it is.
                ce = Math.min(ce, 0.0);
            }
        }

        // Effects are removed after the loop, so the active effect collection is not changed while
        // it is being iterated.
        if (unpaid != null) {
            for (MobEffect effect : unpaid) {
                player.m_21195_(effect);
            }
        }

        // The sync runs only when CE actually changed.
        if (ce != vars.PlayerCursePower) {
            vars.PlayerCursePower = ce;
            vars.syncPlayerVariables(player);
        }
    }
}
