/*
 * Turns a sneaking main-hand use of the gavel into a throw and cancels the item's own use logic;
 * any other use runs unchanged.
 */
package com.lanravan.mixin;

import com.lanravan.entity.ThrownGavelEntity;

import net.mcreator.jujutsucraft.item.GavelItem;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = GavelItem.class, remap = false)
public abstract class GavelItemMixin {

    @Inject(method = {"m_7203_", "use"}, at = @At("HEAD"), cancellable = true)
    private void jrb$throwGavel(
            Level level,
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResultHolder<ItemStack>> cir) {

        if (hand != InteractionHand.MAIN_HAND) return;

        ItemStack stack = player.m_21120_(hand);

        // Only throw on sneak; let all other uses fall through to the original logic.
        if (!player.m_6144_()) return;

        // Only the server spawns the projectile, puts the item on a 400-tick cooldown and removes
        // one from the stack; the client only reports the result.
        if (!level.f_46443_) {
            ThrownGavelEntity.shoot(level, player);
            player.m_36335_().m_41524_(stack.m_41720_(), 400);
            stack.m_41774_(1);
        }

        InteractionResultHolder<ItemStack> result =
                InteractionResultHolder.m_19092_(stack, level.f_46443_);
        cir.setReturnValue(result);
        cir.cancel();
    }
}
