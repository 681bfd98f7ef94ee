/*
 * Replaces the second-technique tick for server players. A foreign-swap flag cancels it outright.
 * Without a positive CT2 override the native code runs, except that an entity with the Sukuna
 * effect and technique 21 is pinned to CT2 1.0. With an override the logic runs every fifth tick
 * and picks CT2 by priority: usable loudspeaker, then Sukuna effect, then Death Painting count,
 * then the override itself. A technique change plays a click, sets noChangeTechnique and reruns
 * the key-change procedure before the variables are synced.
 */
package com.lanravan.mixin;

import com.lanravan.data.PlayerCTOverrideManager;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.PlayerTickSecondTechniqueProcedure;
import net.mcreator.jujutsucraft.procedures.ReturnInsideItemProcedure;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerTickSecondTechniqueProcedure.class, priority = 500, remap = false)
public class PlayerTickSecondTechniqueMixin {

    /**
     * Persistent-data flag that decides SecondTechnique in the Sukuna and override branches.
     */
    private static final String FLAG_SECOND_ACTIVE = "jjr_second_active";

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof ServerPlayer sp)) return;
        // A foreign swap in progress suspends second-technique handling entirely.
        if (entity.getPersistentData().m_128471_("jjr_foreign_swap")) {
            ci.cancel();
            return;
        }

        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;

        int ct2Override = PlayerCTOverrideManager.getCt2Override(sp.m_20148_());
        boolean hasSukunaFx = sp.m_21023_(
                JujutsucraftModMobEffects.SUKUNA_EFFECT.get());

        // An override of 0 or less counts as none.
        if (ct2Override <= 0) {
            if (hasSukunaFx && (int) Math.round(vars.PlayerCurseTechnique) == 21) {
                if (vars.PlayerCurseTechnique2 != 1.0) {
                    vars.PlayerCurseTechnique2 = 1.0;
                    vars.syncPlayerVariables(entity);
                }
                ci.cancel();
                return;
            }
            return;
        }

        // Example: tick 10 runs the logic, while ticks 11 to 14 only cancel the native procedure.
        if (sp.f_19797_ % 5 != 0) {
            ci.cancel();
            return;
        }

        boolean changed          = false;
        boolean changedTechnique = false;

        ItemStack mainHand = sp.m_21205_();

        // The loudspeaker counts only when it is in the main hand, lacks the Used tag and is off
        // cooldown.
        boolean loudspeakerActive = mainHand.m_41720_() == JujutsucraftModItems.LOUDSPEAKER.get()
                && !mainHand.m_41784_().m_128471_("Used")
                && !sp.m_36335_().m_41519_(mainHand.m_41720_());

        if (loudspeakerActive) {
            if (!vars.SecondTechnique) { vars.SecondTechnique = true; changed = true; }
            if (vars.PlayerCurseTechnique2 != 3.0) { vars.PlayerCurseTechnique2 = 3.0; changed = changedTechnique = true; }
            // skip foreign override for loudspeaker
        } else if (hasSukunaFx) {
            // While Sukuna's effect is active, CT2 is reset to 1.0 instead of the override.
            boolean wantsSecond = entity.getPersistentData().m_128471_(FLAG_SECOND_ACTIVE);
            if (vars.PlayerCurseTechnique2 != 1.0) {
                vars.PlayerCurseTechnique2 = 1.0;
                changed = changedTechnique = true;
            }
            if (vars.SecondTechnique != wantsSecond) { vars.SecondTechnique = wantsSecond; changed = true; }
        } else {
            ItemStack ret = ReturnInsideItemProcedure.execute(entity).m_41777_();
            // Nine or more Death Painting items from the inner-item procedure set CT2 to 10.0;
            // this path sets only changed, so no click or key-change rerun follows.
            if (ret.m_41720_() == JujutsucraftModItems.DEATH_PAINTING.get() && ret.m_41613_() >= 9) {
                if (vars.PlayerCurseTechnique2 != 10.0) { vars.PlayerCurseTechnique2 = 10.0; changed = true; }
            } else {
                boolean wantsSecond = entity.getPersistentData().m_128471_(FLAG_SECOND_ACTIVE);
                if (vars.PlayerCurseTechnique2 != (double) ct2Override) {
                    vars.PlayerCurseTechnique2 = ct2Override;
                    changed = changedTechnique = true;
                }
                if (vars.SecondTechnique != wantsSecond) { vars.SecondTechnique = wantsSecond; changed = true; }
            }
        }

        if (changedTechnique) {
            changed = true;
            if (!sp.m_9236_().m_5776_() && sp.m_20194_() != null) {
                ServerLevel _slevel = sp.m_9236_() instanceof ServerLevel _sl ? _sl : null;
                // The click runs as a permission-4 command aimed at the player itself.
                sp.m_20194_().m_129892_().m_230957_(
                        new CommandSourceStack(CommandSource.f_80164_, sp.m_20182_(), sp.m_20155_(), _slevel, 4,
                                sp.m_7755_().getString(), sp.m_5446_(), sp.m_20194_(), sp),
                        "playsound ui.button.click master @s");
            }
            vars.noChangeTechnique = true;
            KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
        }

        if (changed) {
            vars.syncPlayerVariables(entity);
        }
        // The native procedure is cancelled even when nothing changed, so the native
        // second-technique logic never runs while an override is set.
        ci.cancel();
    }
}
