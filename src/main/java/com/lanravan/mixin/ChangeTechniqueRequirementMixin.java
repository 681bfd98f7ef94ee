package com.lanravan.mixin;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTest2Procedure;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts the procedure's verdict on whether a technique selection is blocked, where true means
 * blocked. Non-positive techniques, selects 0-2 and select 21 pass through unchanged. The ability
 * is looked up from the entity's configuration first and then the native registry. An ability with
 * a custom requirement override has its verdict fully recomputed; otherwise the verdict can only
 * change from allowed to blocked.
 */
@Mixin(value = {ChangeTechniqueTestProcedure.class, ChangeTechniqueTest2Procedure.class}, remap = false)
public class ChangeTechniqueRequirementMixin {

    @Inject(method = "execute", at = @At("RETURN"), cancellable = true)
    private static void blockByConfiguredRequirements(
            LevelAccessor world, double x, double y, double z,
            Entity entity, double playerCT, double playerSelect,
            CallbackInfoReturnable<Boolean> cir) {

        if (entity == null) return;

        int techniqueNumber = (int) Math.round(playerCT);
        int selectIndex = (int) Math.round(playerSelect);
        // Select 20 is still checked, so the domain rule below can apply to it.
        if (techniqueNumber <= 0 || selectIndex <= 2 || selectIndex == 21) {
            return;
        }

        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(
            entity, techniqueNumber * 100 + selectIndex);
        if (ability == null) {
            ability = CTRegistry
                .getNativeAbilityByTechnique(techniqueNumber, selectIndex);
        }
        if (ability == null) {
            return;
        }

        // With an override, the procedure's own answer is discarded, so an ability it blocked can
        // become allowed.
        if (AdvancementHelper.hasCustomRequirementOverride(ability)) {
            JujutsucraftModVariables.PlayerVariables pVars =
                entity.getCapability(
                    JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY,
                    null).orElse(null);
            boolean blocked = !AdvancementHelper.meetsCastRequirements(entity, ability, pVars)
                || AbilityRestrictionHelper.isBlocked(entity, ability)
                || isDomainReExpansionBlocked(entity, selectIndex);
            cir.setReturnValue(blocked);
            return;
        }

        // Without an override, configured restrictions only add blocks and never lift one.
        if (!cir.getReturnValue() && AbilityRestrictionHelper.isBlocked(entity, ability)) {
            cir.setReturnValue(true);
        }
    }

    private static boolean isDomainReExpansionBlocked(Entity entity, int selectIndex) {
        // Re-selecting index 20 is blocked while the entity already has the domain expansion
        // effect. This is checked only on the override path.
        return selectIndex == 20
            && entity instanceof LivingEntity living
            && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
    }
}
