// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class CursedSpiritGrade010Entity extends Monster {
    public CursedSpiritGrade010Entity(EntityType<CursedSpiritGrade010Entity> type, Level world) {
        super(type, world);
    }
}
