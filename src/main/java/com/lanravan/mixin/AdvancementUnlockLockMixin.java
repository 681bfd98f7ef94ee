/*
 * Hooks the start of a PlayerAdvancements method and makes it return false without running its
 * body. This happens only when the advancement id's m_135827_() equals "jujutsucraft" and
 * GradeLockHelper reports the owning player locked out of the grade required for that id's
 * m_135815_(). Every other advancement, and any with no required grade, passes through to the
 * original method.
 */
package com.lanravan.mixin;

import com.lanravan.data.SorcererRank;
import com.lanravan.util.GradeLockHelper;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerAdvancements.class)
public class AdvancementUnlockLockMixin {

    /**
     * The shadowed player field of this PlayerAdvancements instance; the lock check is made
     * against this player.
     */
    @Shadow private ServerPlayer f_135968_;

    @Inject(
        method = "m_135988_",
        at = @At("HEAD"),
        cancellable = true)
    private void jjrb$blockLockedUnlock(Advancement advancement, String criterion,
                                         CallbackInfoReturnable<Boolean> cir) {
        // With a null advancement or player there is nothing to check, so the original call
        // proceeds.
        if (advancement == null || f_135968_ == null) return;
        ResourceLocation id = advancement.m_138327_();
        if (id == null || !"jujutsucraft".equals(id.m_135827_())) return;
        SorcererRank required = GradeLockHelper.requiredGradeForAdvancement(id.m_135815_());
        // A null grade means no lock applies to this advancement, and it is left alone.
        if (required == null) return;
        if (GradeLockHelper.isLocked(f_135968_, required)) {
            // Setting a return value in a cancellable HEAD injection ends the call with false
            // before the original body runs.
            cir.setReturnValue(false);
        }
    }
}
