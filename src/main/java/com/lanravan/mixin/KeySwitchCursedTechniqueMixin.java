package com.lanravan.mixin;

import com.lanravan.data.PlayerCTOverrideManager;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeySwitchCursedTechniqueOnKeyPressedProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin on KeySwitchCursedTechniqueOnKeyPressedProcedure
 * to toggle a custom second-technique flag when PlayerCTOverrideManager has a CT2 override set.
 *
 * When CT2 is set:
 *   - If the main technique != CT2: toggle SecondTechnique, set PlayerCurseTechnique2 to CT2,
 *     mirror the flag in jjr_second_active and call KeyResetTechniqueOnKeyPressedProcedure.
 *   - If the main technique == CT2: clear SecondTechnique and jjr_second_active.
 * The original procedure is cancelled in both cases.
 *
 * When CT2 is unset: no interference — the original swap flow runs normally.
 */
@Mixin(value = KeySwitchCursedTechniqueOnKeyPressedProcedure.class, priority = 1100000, remap = false)
public class KeySwitchCursedTechniqueMixin {

    private static final String FLAG_SECOND_ACTIVE = "jjr_second_active";

    /**
     * Players without a CT2 override fall through to the original swap unchanged.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onSwitch(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer serverPlayer)) return;

        int ct2Override = PlayerCTOverrideManager.getCt2Override(serverPlayer.m_20148_());
        if (ct2Override <= 0) return; // no CT2 override → original swap flow

        var vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;

        // Toggling the second slot forces it to hold CT2, so switching always alternates between
        // the main technique and CT2.
        if (vars.PlayerCurseTechnique != ct2Override) {
            // Main technique is not CT2 → toggle the second technique slot holding CT2
            boolean newSecond = !vars.SecondTechnique; // toggles the actual field
            vars.SecondTechnique = newSecond;
            if (vars.PlayerCurseTechnique2 != ct2Override) {
                vars.PlayerCurseTechnique2 = ct2Override;
            }
            // The custom flag is kept identical to SecondTechnique.
            entity.getPersistentData().m_128379_(FLAG_SECOND_ACTIVE, newSecond);
            // Variables are synced to the client before the reset procedure runs, so that
            // procedure sees the new slot.
            vars.syncPlayerVariables(entity);
            KeyResetTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
        } else {
            // Main technique is CT2 → stay on the main technique
            if (vars.SecondTechnique) {
                vars.SecondTechnique = false;
                vars.syncPlayerVariables(entity);
            }
            entity.getPersistentData().m_128379_(FLAG_SECOND_ACTIVE, false);
        }
        // Cancelled on both branches, so the original swap never runs while a CT2 override exists.
        ci.cancel();
    }
}
