// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

public class TechniqueDecideProcedure {
    /** Makes the given ability the selected one: index, name, cost and kind, then syncs. */
    public static void execute(Entity entity, boolean passive, boolean physical, double cost, double playerCT, double playerSelect, String name) {
        if (entity == null)
            return;
        entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
            capability.PlayerSelectCurseTechnique = playerSelect;
            capability.PlayerSelectCurseTechniqueName = name;
            capability.PlayerSelectCurseTechniqueCost = cost;
            capability.PassiveTechnique = passive;
            capability.PhysicalAttack = physical;
            capability.syncPlayerVariables(entity);
        });
    }
}
