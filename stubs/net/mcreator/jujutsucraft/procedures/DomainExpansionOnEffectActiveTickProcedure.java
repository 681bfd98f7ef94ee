// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DomainExpansionOnEffectActiveTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }

    /** Named as javac names the host's upkeep lambda in execute, which DomainExpansionConfigMixin targets. */
    private static void lambda$execute$2(Entity entity, JujutsucraftModVariables.PlayerVariables capability) {
    }
}
