package com.lanravan.mixin;

import com.lanravan.data.PlayerCTOverrideManager;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.SukunaFingerFoodEatenProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks Sukuna fingers eaten: SukunaFingerFoodEatenProcedure grows the stack of
 * Sukuna fingers in the player's body item, and the growth is credited to the player.
 *
 * Strategy: count growth, not distinct items.
 */
@Mixin(value = SukunaFingerFoodEatenProcedure.class, remap = false)
public class SukunaFingerCeMixin {

    // Thread-local snapshot of the pre-eat finger count so the TAIL handler can diff after items update.
    private static final ThreadLocal<Integer> COUNT_BEFORE = ThreadLocal.withInitial(() -> -1);

    /**
     * This snapshot runs on both client and server; only the TAIL handler limits itself to the
     * server.
     */
    @Inject(method = "execute", at = @At("HEAD"))
    private static void captureBefore(LevelAccessor world, double x, double y,
                                      double z, Entity entity, CallbackInfo ci) {
        COUNT_BEFORE.set(currentFingerCount(entity));
    }

    @Inject(method = "execute", at = @At("TAIL"))
    private static void incrementFingerCount(LevelAccessor world, double x, double y,
                                             double z, Entity entity, CallbackInfo ci) {
        int before = COUNT_BEFORE.get();
        COUNT_BEFORE.remove();
        // -1 means there were no player variables before eating, so no difference can be measured.
        if (before < 0) return;
        if (!(entity instanceof ServerPlayer player)) return;
        if (world.m_5776_()) return; // server-authoritative

        int after = currentFingerCount(entity);
        // Only growth is credited; if the stack shrinks or stays the same, nothing is recorded.
        int delta = after - before;
        if (delta > 0) {
            PlayerCTOverrideManager.incrementFingers(player.m_20148_(), delta);
        }
    }

    /** Returns the body item's stack size when it is a Sukuna finger, 0 when not, -1 without player variables. */
    private static int currentFingerCount(Entity entity) {
        // The result is -1 with no entity or capability, 0 when the body item is empty or not a
        // finger, and the stack size otherwise.
        if (entity == null) return -1;
        var pVars = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        if (pVars == null) return -1;
        var body = pVars.BodyItem;
        if (body == null || body.m_41619_()) return 0;
        if (body.m_41720_() != JujutsucraftModItems.SUKUNA_FINGER.get()) return 0;
        return body.m_41613_();
    }
}
