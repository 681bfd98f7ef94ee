/*
 * Recomputes the selected technique's cost once the technique-decision procedure has finished,
 * passing the cost argument and physical flag through CostModifierHelper. The result is written
 * into the entity's player-variables capability and synced, but only when it differs from the
 * stored value.
 */
package com.lanravan.mixin;

import com.lanravan.util.CostModifierHelper;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies cost modifiers to the selected-technique cost after TechniqueDecideProcedure runs.
 */
@Mixin(value = TechniqueDecideProcedure.class, remap = false)
public class MiscCostMixin {

    /**
     * Injecting at TAIL means this runs after execute's own body, so the value stored here
     * replaces whatever the procedure left in PlayerSelectCurseTechniqueCost.
     */
    @Inject(method = "execute", at = @At("TAIL"))
    private static void applyMiscCostConfig(Entity entity, boolean passive, boolean physical,
                                            double cost, double playerCT, double playerSelect,
                                            String name, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        JujutsucraftModVariables.PlayerVariables pVars = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pVars == null) {
            return;
        }

        // Starts from the cost argument rather than the stored field, so repeated executions with
        // the same cost do not stack modifiers.
        double finalCost = CostModifierHelper.apply(entity, cost, physical);
        // Exact double comparison skips the network sync when nothing changed.
        if (pVars.PlayerSelectCurseTechniqueCost == finalCost) {
            return;
        }

        pVars.PlayerSelectCurseTechniqueCost = finalCost;
        pVars.syncPlayerVariables(entity);
    }
}
