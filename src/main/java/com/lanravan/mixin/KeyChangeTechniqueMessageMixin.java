/*
 * Brackets each type-0 call of KeyChangeTechniqueMessage.pressAction with begin and end calls on
 * SelectionScrollContext. This marks the span in which that press runs; other press types pass
 * through untouched.
 */
package com.lanravan.mixin;

import com.lanravan.util.SelectionScrollContext;

import net.mcreator.jujutsucraft.network.KeyChangeTechniqueMessage;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = KeyChangeTechniqueMessage.class, remap = false)
public class KeyChangeTechniqueMessageMixin {

    @Inject(method = "pressAction", at = @At("HEAD"))
    private static void onPressActionHead(Player entity, int type, int pressedms, CallbackInfo ci) {
        if (type == 0) {
            SelectionScrollContext.beginUserScroll();
        }
    }

    /**
     * Injecting at RETURN fires before every return in pressAction, so each type-0 call that
     * returns normally pairs its begin with an end.
     */
    @Inject(method = "pressAction", at = @At("RETURN"))
    private static void onPressActionReturn(Player entity, int type, int pressedms, CallbackInfo ci) {
        if (type == 0) {
            SelectionScrollContext.endUserScroll();
        }
    }
}
