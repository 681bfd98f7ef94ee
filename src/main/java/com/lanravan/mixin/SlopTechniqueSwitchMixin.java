/*
 * Stops the technique-switch observer from running for a player while that player's
 * jjr_foreign_swap tag is set.
 */
package com.lanravan.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.stovetoptoad.jujutsuslop.TechniqueSwitches", remap = false)
public class SlopTechniqueSwitchMixin {

    /**
     * Cancelling at head skips the whole method body; require = 0 tolerates a missing target
     * method.
     */
    @Inject(method = "observe", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void jjrb$ignoreBorrowedCastSwap(ServerPlayer player, CallbackInfo ci) {
        if (player != null && player.getPersistentData().m_128471_("jjr_foreign_swap")) {
            ci.cancel();
        }
    }
}
