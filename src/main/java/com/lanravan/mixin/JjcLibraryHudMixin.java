/*
 * Hooks an optional external HUD updater and suppresses it for players whose current technique is
 * a library technique with an enabled resolved definition. Because of the pseudo target and
 * require = 0, the hook is skipped without error when that class or method is absent.
 */
package com.lanravan.mixin;

import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.data.ExternalModRegistry;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "net.api.JJCLibraryAPI", remap = false)
public class JjcLibraryHudMixin {

    @Inject(
            method = "updateSelectedSkillHUD",
            at     = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false
    )
    private static void jjrb$keepRebalancedSelection(Player player, CallbackInfo ci) {
        if (player == null) return;
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(
                JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;

        // The second slot is read when SecondTechnique is set; for example, PlayerCurseTechnique2
        // of 5.0 gives technique 5.
        int technique = (int) (vars.SecondTechnique ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique);
        if (!ExternalModRegistry.isJjcLibraryTechnique(technique)) return;
        CTData ct = CTResolver.getCtForPlayer(player, technique);
        if (ct == null || !ct.isEnabled()) return;

        // Cancelling skips the library's HUD update for this call entirely.
        ci.cancel();
    }
}
