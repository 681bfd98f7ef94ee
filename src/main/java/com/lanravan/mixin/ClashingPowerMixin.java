/*
 * Routes each LivingEntity.m_21124_(MobEffect) call inside the execute method of a fixed set of
 * jujutsucraft procedures through ClashingPowerHelper.clashEffect. The MobEffectInstance those
 * procedures read therefore comes from the helper, not from the entity's own lookup. One redirect
 * serves every target class because each call site has the same receiver type, argument type and
 * return type.
 */
package com.lanravan.mixin;

import com.lanravan.util.ClashingPowerHelper;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Targets are named as class-name strings rather than class literals, and remap = false keeps
 * these names and the descriptor below exactly as written. Adding a procedure name here extends
 * the redirect to the matching m_21124_ calls in that class's execute method.
 */
@Mixin(targets = {
    "net.mcreator.jujutsucraft.procedures.AIChojuroHandProcedure",
    "net.mcreator.jujutsucraft.procedures.AIRika3Procedure",
    "net.mcreator.jujutsucraft.procedures.BulletBallProjectileProjectileHitsBlockProcedure",
    "net.mcreator.jujutsucraft.procedures.CleaveProcedure",
    "net.mcreator.jujutsucraft.procedures.Cockroach1Procedure",
    "net.mcreator.jujutsucraft.procedures.Crystal1Procedure",
    "net.mcreator.jujutsucraft.procedures.Crystal3Procedure",
    "net.mcreator.jujutsucraft.procedures.DagonFish1Procedure",
    "net.mcreator.jujutsucraft.procedures.DagonFish2Procedure",
    "net.mcreator.jujutsucraft.procedures.DeathSwarmProcedure",
    "net.mcreator.jujutsucraft.procedures.DismantleProcedure",
    "net.mcreator.jujutsucraft.procedures.FistGunProcedure",
    "net.mcreator.jujutsucraft.procedures.FrostCalmProcedure",
    "net.mcreator.jujutsucraft.procedures.GraniteBlast2Procedure",
    "net.mcreator.jujutsucraft.procedures.HollowPurpleProcedure",
    "net.mcreator.jujutsucraft.procedures.HorizonOfTheCaptivatingSkandhaActiveProcedure",
    "net.mcreator.jujutsucraft.procedures.IcefallProcedure",
    "net.mcreator.jujutsucraft.procedures.IceSpearSkillProcedure",
    "net.mcreator.jujutsucraft.procedures.JogoFlame3Procedure",
    "net.mcreator.jujutsucraft.procedures.MaximumMeteorProcedure",
    "net.mcreator.jujutsucraft.procedures.OpenProcedure",
    "net.mcreator.jujutsucraft.procedures.SkillDoorsProcedure",
    "net.mcreator.jujutsucraft.procedures.SkillKaichiProcedure",
    "net.mcreator.jujutsucraft.procedures.SkillRyuProcedure",
    "net.mcreator.jujutsucraft.procedures.SkillSukunaCombo1Procedure",
    "net.mcreator.jujutsucraft.procedures.SkillSukunaCombo2Procedure",
    "net.mcreator.jujutsucraft.procedures.SkillSukunaCombo3Procedure",
    "net.mcreator.jujutsucraft.procedures.TakumaInoDomainExpansionActiveProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueBlueProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueBodyRepelProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueBodyRepelSingleProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueEmberInsectsProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueEnergyWave1Procedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueFistMeteorProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueFistProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueFistSingleProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueFootProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueFoxFireProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueHanakoHand2Procedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueHanakoHandProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueMahitoHand3Procedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueNeedleProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueRedProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueSkullProcedure",
    "net.mcreator.jujutsucraft.procedures.TechniqueStarRageProcedure",
    "net.mcreator.jujutsucraft.procedures.WindScythe2Procedure",
    "net.mcreator.jujutsucraft.procedures.WindScytheProcedure",
    "net.mcreator.jujutsucraft.procedures.WindScytheTornadeProcedure"
}, remap = false)
public class ClashingPowerMixin {

    // A Redirect handler receives the call's receiver first, then the call's arguments, and
    // returns what the call would have returned. It is declared static to match the execute
    // methods it replaces calls in.
    @Redirect(
        method = "execute",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/entity/LivingEntity;m_21124_(Lnet/minecraft/world/effect/MobEffect;)Lnet/minecraft/world/effect/MobEffectInstance;"),
        remap = false)
    private static MobEffectInstance jjrb$clashAmplifier(
            LivingEntity self,
            MobEffect effect) {
        // Whatever the helper returns, null included, is what the procedure sees in place of the
        // entity's own result. self and effect are passed unchanged, so the helper decides from
        // the same entity and effect the original call would have used.
        return ClashingPowerHelper.clashEffect(self, effect);
    }
}
