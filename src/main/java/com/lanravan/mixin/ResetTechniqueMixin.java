package com.lanravan.mixin;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.JjcRequirementHelper;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyResetTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * ResetTechniqueMixin — intercepts KeyResetTechniqueOnKeyPressedProcedure.
 *
 * Techniques 18, -1 and -99 and ALM-managed techniques keep the stock reset.
 *
 * For all other CTs: select the CT's first enabled ability (skipping select 21; slots
 * from 3 upwards must also pass the requirement and selection-visibility checks unless
 * the player is in creative). If none exists, stay on the CT with a "-----" selection.
 */
@Mixin(value = KeyResetTechniqueOnKeyPressedProcedure.class, remap = false)
public class ResetTechniqueMixin {

    /**
     * Runs before the stock reset; every path that stays on a CT cancels it, so the stock body
     * only runs for the early returns below.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onResetTechnique(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        if (entity == null) return;

        // Without the capability a fresh default PlayerVariables is used, so the reads below never
        // see null.
        JujutsucraftModVariables.PlayerVariables vars = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsucraftModVariables.PlayerVariables());

        boolean foreignSwap = entity.getPersistentData().m_128471_("jjr_foreign_swap");

        // During a foreign swap the original technique stored in persistent data decides the CT,
        // not the player's current variables.
        double ct = foreignSwap
                ? entity.getPersistentData().m_128459_("jjr_foreign_orig_t")
                : vars.SecondTechnique
                        ? vars.PlayerCurseTechnique2
                        : vars.PlayerCurseTechnique;

        // Truncating the double gives the CT id used for every lookup below.
        int t1 = (int) ct;

        // These techniques keep the stock reset behaviour.
        if (t1 == 18 || t1 == -1 || t1 == -99) return;

        // ALM escape hatch — leave stock behaviour intact.
        if (JujutsuAlmCompat.isAlmManagedTechnique(t1)) return;

        CTData ctData = CTResolver.getCtForPlayer(entity, t1);
        // A missing or disabled CT cancels the reset outright, leaving the selection untouched.
        if (ctData == null || !ctData.isEnabled()) {
            ci.cancel();
            return;
        }

        // Reset: return to CT's first selectable enabled ability.
        boolean isCreative = AdvancementHelper.isCreative(entity);
        AbilityData firstAbility = null;
        int firstSelect = -1;
        // Abilities are scanned in list order; the first one that passes the filters wins.
        for (AbilityData ab : ctData.getAbilities()) {
            if (!ab.isEnabled()) continue;
            int s1 = ab.getSelectIndex(t1);
            // Select 21 is never a reset target, even in creative.
            if (s1 == 21) continue;
            // Creative bypasses all reset filters. Otherwise skip non-base slots that are
            // blocked by a JJC requirement or hidden from selection.
            if (s1 >= 3 && !isCreative && (JjcRequirementHelper.isBlocked(world, x, y, z, entity, t1, s1, ab)
                    || AbilityRestrictionHelper.shouldHideInSelection(entity, ab, vars))) continue;
            firstAbility = ab;
            firstSelect = s1;
            break;
        }

        // No selectable ability — don't switch CTs, just idle.
        if (firstAbility == null) {
            // The current select index is kept and only the name becomes "-----", so the player
            // stays on this CT.
            TechniqueDecideProcedure.execute(entity, false, false, 0, ct,
                    vars.PlayerSelectCurseTechnique, "-----");
            ci.cancel();
            return;
        }

        // Foreign CT path: record the pending selection on the player instead of deciding now.
        if (foreignSwap) {
            // The pending select is stored as a double; no TechniqueDecideProcedure call happens
            // on this path.
            entity.getPersistentData().m_128379_("jjr_foreign_selection_changed", true);
            entity.getPersistentData().m_128347_("jjr_foreign_pending_select", (double) firstSelect);
            ci.cancel();
            return;
        }

        String name = firstAbility.getDisplayName();
        double cost = firstAbility.getCost();
        boolean passive = firstAbility.isPassive();
        boolean physical = firstAbility.isPhysical();

        // Base slots 0-2 are always shown as free, physical, non-passive.
        if (firstSelect >= 0 && firstSelect <= 2) {
            // These overrides only affect what is passed here; TechniqueDecideMixin applies the
            // same base-slot rule again.
            passive  = false;
            physical = true;
            cost     = 0;
        }

        // This call goes through TechniqueDecideMixin, which may replace these values with its own
        // resolved ones.
        TechniqueDecideProcedure.execute(entity, passive, physical, cost, ct,
                (double) firstSelect, name);
        ci.cancel();
    }
}
