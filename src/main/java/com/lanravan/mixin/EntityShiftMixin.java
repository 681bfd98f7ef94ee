/*
 * Post-processes Entity.isShiftKeyDown: a true result becomes false when the entity's persistent
 * data has jjr_suppress_shift set, unless ShiftVariantHandler's static bypass flag is raised.
 */
package com.lanravan.mixin;

import com.lanravan.ShiftVariantHandler;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Global mixin on Entity.isShiftKeyDown() to suppress shift for entities
 * tagged with jjr_suppress_shift, unless ShiftVariantHandler.bypassShiftSuppress is set.
 */
@Mixin(Entity.class)
public class EntityShiftMixin {

    @Inject(method = "m_6144_", at = @At("RETURN"), cancellable = true)
    private void suppressShiftForRebalanced(CallbackInfoReturnable<Boolean> cir) {
        // Only true results are examined, so a false result is never changed.
        if (!cir.getReturnValue()) return;
        if (ShiftVariantHandler.bypassShiftSuppress) return;

        Entity self = (Entity)(Object)this;
        if (self.getPersistentData().m_128471_("jjr_suppress_shift")) {
            cir.setReturnValue(false);
        }
    }
}
