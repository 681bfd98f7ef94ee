// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.procedures;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetEntityFromUUIDProcedure {
    /** The entity with that UUID in the server level, or null (client side, malformed or unknown UUID). */
    public static Entity execute(LevelAccessor world, String uuid) {
        if (!(world instanceof ServerLevel serverLevel) || uuid == null)
            return null;
        try {
            return serverLevel.m_8791_(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
