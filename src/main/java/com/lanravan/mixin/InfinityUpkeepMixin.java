/*
 * Intercepts every assignment to PlayerCursePowerChange inside the Infinity tick procedure and
 * performs it only when the drain handler does not claim the entity.
 */
package com.lanravan.mixin;

import com.lanravan.PassiveAbilityDrainHandler;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.InfinityActiveTickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Disables JJC's own Infinity upkeep for entities whose Infinity drain is
 * managed by {@link PassiveAbilityDrainHandler}, so that handler is the
 * single drain path.
 */
@Mixin(value = InfinityActiveTickProcedure.class, remap = false)
public class InfinityUpkeepMixin {

    @Redirect(method = "execute", at = @At(value = "FIELD",
            opcode = Opcodes.PUTFIELD,
            target = "Lnet/mcreator/jujutsucraft/network/JujutsucraftModVariables$PlayerVariables;PlayerCursePowerChange:D"))
    private static void replaceNativeUpkeep(JujutsucraftModVariables.PlayerVariables vars, double value,
            LevelAccessor world, Entity entity) {
        // For a managed entity the new value is dropped, so the field keeps whatever it held
        // before this native upkeep write.
        if (!PassiveAbilityDrainHandler.managesInfinity(entity)) {
            vars.PlayerCursePowerChange = value;
        }
    }
}
