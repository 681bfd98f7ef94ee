// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import net.minecraft.world.entity.Entity;

public class OCoolTimeCombatProcedure {
    public static String execute(Entity entity) {
        return "";
    }
}
