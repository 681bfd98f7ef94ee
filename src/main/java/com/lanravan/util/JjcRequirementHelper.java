/*
 * Decides whether an ability may be used by mapping foreign abilities to their source technique
 * and select index and then applying a fixed order of checks. A worn wheel helmet on technique 6,
 * select 18 blocks use unless its shift requirements are met, whatever kind of ability it is. Only
 * native JJK slots that no other registry manages and that have no custom requirement override
 * reach ChangeTechniqueTestProcedure. Before that test runs, a permitted wheel swap can still let
 * technique 6, select 18 through.
 */
package com.lanravan.util;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.CTResolver;
import com.lanravan.data.ExternalModRegistry;
import com.lanravan.data.JJSKRegistry;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

/**
 * Decides whether an ability is blocked by JJK's own technique-change test, resolving
 * foreign abilities to their source technique and select index first.
 */
public final class JjcRequirementHelper {
    private JjcRequirementHelper() {}

    public static boolean isBlocked(LevelAccessor world, double x, double y, double z,
                                    Entity entity, int techniqueNumber, int selectIndex, AbilityData ability) {
        // Foreign abilities are checked as their source technique and select index; all other
        // abilities are checked as the given pair.
        int fallbackTechnique = fallbackTechniqueNumber(ability, techniqueNumber);
        int fallbackSelect = fallbackSelectIndex(ability, selectIndex);
        // This runs before usesFallback, so a worn helmet with unmet requirements blocks even
        // abilities that would skip JJK's test.
        if (isMegumiMahoragaWheelEquipped(entity, fallbackTechnique, fallbackSelect)
                && !meetsMegumiMahoragaWheelRequirements(entity, ability)) return true;
        if (!usesFallback(ability, techniqueNumber, selectIndex)) return false;
        // A permitted wheel swap bypasses JJK's own test for this slot.
        if (isMegumiMahoragaSwapAllowed(entity, fallbackTechnique, fallbackSelect, ability)) return false;
        return ChangeTechniqueTestProcedure.execute(world, x, y, z, entity, fallbackTechnique, fallbackSelect);
    }

    public static boolean meetsMegumiMahoragaWheelRequirements(Entity entity) {
        // 618 is technique 6, select 18 under the techniqueNumber * 100 + selectIndex skill-id
        // formula, which is the pair the wheel checks look for.
        AbilityData ability = CTResolver.getAbilityBySkillIdForPlayer(entity, 618);
        return meetsMegumiMahoragaWheelRequirements(entity, ability);
    }

    /** True only for abilities that rely on a hotkey resolved by JJK's built-in technique data. */
    public static boolean usesFallback(AbilityData ability, int techniqueNumber, int selectIndex) {
        // Abilities with their own requirement override never use the fallback.
        if (ability == null || AdvancementHelper.hasCustomRequirementOverride(ability)) return false;
        int fallbackTechnique = fallbackTechniqueNumber(ability, techniqueNumber);
        int fallbackSelect = fallbackSelectIndex(ability, selectIndex);
        // Technique 0 and numbers below -1 are excluded, so -1 and positive techniques pass;
        // selects 0 to 2 and 21 are excluded as well.
        if (fallbackTechnique == 0 || fallbackTechnique < -1 || fallbackSelect <= 2 || fallbackSelect == 21) return false;
        // A pair handled by the JJSK or external registry uses that registry's rules instead of
        // JJK's test.
        if (JJSKRegistry.isJjskManagedAbility(fallbackTechnique, fallbackSelect)) return false;
        if (ExternalModRegistry.isManagedAbility(fallbackTechnique, fallbackSelect)) return false;
        // Only native JJK slots fall back to JJK's own check.
        return CTRegistry.isNativeAbilityByTechnique(fallbackTechnique, fallbackSelect);
    }

    private static int fallbackTechniqueNumber(AbilityData ability, int techniqueNumber) {
        return ability != null && ability.isForeignAbility() ? ability.getSourceTechniqueNumber() : techniqueNumber;
    }

    private static int fallbackSelectIndex(AbilityData ability, int selectIndex) {
        return ability != null && ability.isForeignAbility() ? ability.getSourceSelectIndex() : selectIndex;
    }

    private static boolean isMegumiMahoragaSwapAllowed(Entity entity, int techniqueNumber, int selectIndex, AbilityData ability) {
        if (entity == null || techniqueNumber != 6 || selectIndex != 18) return false;
        // A negative value under the persistent key TenShadowsTechnique14 disallows the swap
        // before any equipment check.
        if (entity.getPersistentData().m_128459_("TenShadowsTechnique14") < 0) return false;
        // With the helmet worn the requirements alone decide; otherwise the entity must also pass
        // m_6144_() first.
        if (isMegumiMahoragaWheelEquipped(entity, techniqueNumber, selectIndex)) {
            return meetsMegumiMahoragaWheelRequirements(entity, ability);
        }
        return entity.m_6144_() && meetsMegumiMahoragaWheelRequirements(entity, ability);
    }

    private static boolean isMegumiMahoragaWheelEquipped(Entity entity, int techniqueNumber, int selectIndex) {
        if (entity == null || techniqueNumber != 6 || selectIndex != 18) return false;
        // Entities that are not LivingEntity cannot wear equipment and never count as wearing the
        // helmet.
        if (entity instanceof LivingEntity living) {
            ItemStack head = living.m_6844_(EquipmentSlot.HEAD);
            return head.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get();
        }
        return false;
    }

    /** The wheel requires an enabled ability with a shift variant whose requirements are met. */
    private static boolean meetsMegumiMahoragaWheelRequirements(Entity entity, AbilityData ability) {
        if (entity == null || ability == null || !ability.isEnabled() || !ability.hasShiftVariant()) return false;
        // vars is null when the capability is absent and is passed through unchanged.
        JujutsucraftModVariables.PlayerVariables vars = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        return AdvancementHelper.meetsShiftRequirements(entity, ability, vars);
    }

}
