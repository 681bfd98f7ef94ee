package com.lanravan.mixin;

import com.lanravan.shukuchi.ShukuchiConstants;
import com.lanravan.shukuchi.ShukuchiHandler;

import java.util.Optional;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server-only interceptor for the Shukuchi/SpeedStar technique.
 *
 * Hooks the tail of StartCursedTechniqueProcedure.execute and, when a Shukuchi
 * skill is being invoked, diverts to ShukuchiHandler.
 */
@Mixin(value = StartCursedTechniqueProcedure.class, priority = 1500, remap = false)
public class ShukuchiSkillMixin {

    /**
     * Shared logger name so messages from every part of the mod appear under one tag.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    /**
     * Injected at RETURN so the base procedure runs fully before the Shukuchi dispatch.
     */
    @Inject(method = "execute", at = @At("RETURN"))
    private static void dispatchShukuchi(LevelAccessor world, double x, double y, double z,
                                         Entity entity, CallbackInfo ci) {
        if (entity == null || world == null) return;
        if (!(world instanceof Level lvl)) return;
        // Client-side levels return here, so the handler only ever runs on the logical server.
        if (lvl.m_5776_()) return; // server only

        // The active skill lives in entity NBT (jjr_active_skill), with the capability as fallback.
        int skillId = resolveSkillId(entity);
        // Non-Shukuchi skills leave the base flow untouched.
        if (!ShukuchiHandler.isShukuchiSkill(skillId)) return;

        // Re-entrancy guard: skip if a dispatch for this entity is already in progress.
        if (entity.getPersistentData().m_128471_("jjr_shukuchi_fired_this_tick")) return;
        // Set before fire so a nested execute call on the same entity returns at the guard above.
        entity.getPersistentData().m_128379_("jjr_shukuchi_fired_this_tick", true);

        try {
            boolean ok = ShukuchiHandler.fire(lvl, entity, skillId);
            LOGGER.info("[Shukuchi] dispatch skillId={} success={}", skillId, ok);
        } catch (Throwable t) {
            // Fail safe — never crash vanilla flow on a handler error.
            LOGGER.error("[Shukuchi] dispatch threw for skillId=" + skillId, t);
        } finally {
            // Cleared in finally so a throwing handler cannot leave the flag stuck and block later
            // casts.
            entity.getPersistentData().m_128379_("jjr_shukuchi_fired_this_tick", false);
        }
    }

    /** Resolve the active skill ID from entity NBT (jjr_active_skill), then capability. */
    private static int resolveSkillId(Entity entity) {
        // Fastest: check NBT.
        int active = entity.getPersistentData().m_128451_("jjr_active_skill");
        // A stored value that is not a Shukuchi skill falls through to the capability, including
        // the 0 returned for a missing key.
        if (ShukuchiHandler.isShukuchiSkill(active)) return active;
        // Fallback: compute from select slot + technique.
        var capOpt = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        // No player variables means no technique to read; -1 is never a Shukuchi skill.
        if (capOpt.isEmpty()) return -1;
        var vars = capOpt.get();
        // The capability stores these as doubles; rounding tolerates values like 51.9999.
        int s = (int) Math.round(vars.PlayerSelectCurseTechnique);
        int t1 = (int) Math.round(vars.PlayerCurseTechnique);
        int t2 = (int) Math.round(vars.PlayerCurseTechnique2);
        // Skill ID is technique * 100 + slot, e.g. technique 52 in slot 5 gives 5205.
        if (t1 == ShukuchiConstants.TECHNIQUE_NUMBER) return t1 * 100 + s;
        // The secondary technique is checked only when the primary is not Shukuchi.
        if (t2 == ShukuchiConstants.TECHNIQUE_NUMBER) return t2 * 100 + s;
        return -1;
    }
}
