/*
 * Adjusts the selected-ability fields of the player variables at the start of syncPlayerVariables,
 * so that the synced copy reflects configured ability data, and undoes a temporary override at its
 * end. For each call the head hook picks one source. It may use the foreign-swap visible state, or
 * honour a one-shot skip through MixinFlags.DECIDE_HANDLED. Otherwise it looks the ability up by
 * skill id and tries, in order, the hidden-ability rule, JjskPandaState, DynamicTechniqueState,
 * then the configured ability with an optional shift variant. Only the foreign-swap path fills the
 * jjrSaved fields and sets jjrForeignSyncOverride, which the return hook reads to copy the real
 * values back and clear the flag.
 */
package com.lanravan.mixin;

import com.lanravan.CooldownResolver;
import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.CostModifierHelper;
import com.lanravan.util.DynamicTechniqueState;
import com.lanravan.util.ForeignSwapHelper;
import com.lanravan.util.JjskPandaState;
import com.lanravan.util.MixinFlags;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Writes the configured name, cost and cooldown of the selected ability into
 * PlayerVariables before they are synced. While a foreign technique is swapped
 * in, the visible values are shown for the sync and the real ones restored
 * afterwards.
 */
@Mixin(targets = "net.mcreator.jujutsucraft.network.JujutsucraftModVariables$PlayerVariables", remap = false)
public class PlayerVarsSyncMixin {

    /**
     * Persistent-data tag that, when true, makes the head hook ignore an active foreign swap and
     * resolve the selection through the normal skill-id path instead.
     */
    @Unique private static final String FOREIGN_CAST_RESOLVE = "jjr_foreign_cast_resolve";

    @Shadow public double PlayerCurseTechnique;
    @Shadow public double PlayerCurseTechnique2;
    @Shadow public boolean SecondTechnique;
    @Shadow public double PlayerSelectCurseTechnique;
    @Shadow public double PlayerSelectCurseTechniqueCost;
    @Shadow public String PlayerSelectCurseTechniqueName;
    @Shadow public double PlayerSelectCurseTechniqueCostOrgin;
    @Shadow public boolean PassiveTechnique;
    @Shadow public boolean PhysicalAttack;
    @Shadow public boolean flag_shift;

    /**
     * True only between a foreign-swap override at sync head and its restore at sync return;
     * restoreAfterSync does nothing while it is false.
     */
    @Unique private boolean jjrForeignSyncOverride;
    /**
     * Real field values captured just before the foreign-swap override replaces them, and written
     * back verbatim by restoreAfterSync.
     */
    @Unique private double jjrSavedPlayerCurseTechnique;
    @Unique private double jjrSavedPlayerSelectCurseTechnique;
    @Unique private double jjrSavedPlayerSelectCurseTechniqueCost;
    @Unique private double jjrSavedPlayerSelectCurseTechniqueCostOrgin;
    @Unique private String jjrSavedPlayerSelectCurseTechniqueName;
    @Unique private boolean jjrSavedPassiveTechnique;
    @Unique private boolean jjrSavedPhysicalAttack;

    @Inject(method = "syncPlayerVariables", at = @At("HEAD"))
    private void overrideBeforeSync(Entity entity, CallbackInfo ci) {
        // Foreign-swap branch, taken only for a non-null entity whose jjr_foreign_swap tag is set
        // and whose cast-resolve tag is not.
        if (entity != null
            && entity.getPersistentData().m_128471_("jjr_foreign_swap")
            && !entity.getPersistentData().m_128471_(FOREIGN_CAST_RESOLVE)) {
            // The one-shot DECIDE_HANDLED flag is cleared here too, so it cannot carry over and
            // suppress the next normal sync.
            if (MixinFlags.DECIDE_HANDLED.get()) {
                MixinFlags.DECIDE_HANDLED.set(false);
            }
            applyForeignSyncOverride(entity);
            return;
        }
        // When the flag was set earlier, this sync consumes it and leaves every field as it is.
        if (MixinFlags.DECIDE_HANDLED.get()) {
            MixinFlags.DECIDE_HANDLED.set(false);
            return;
        }
        // The active technique follows SecondTechnique; both candidates are stored as doubles and
        // truncated to int.
        int techniqueNumber = (int)(SecondTechnique ? PlayerCurseTechnique2 : PlayerCurseTechnique);
        int selectIndex = (int)PlayerSelectCurseTechnique;
        boolean flagShift = flag_shift || entity.m_6144_();

        // These early returns leave all fields unchanged: technique 18, techniques
        // JujutsuAlmCompat reports as managed, select indices 2 and below, select index 21, and a
        // null, empty or placeholder name.
        if (techniqueNumber == 18) return;
        if (JujutsuAlmCompat.isAlmManagedTechnique(techniqueNumber)) return;
        if (selectIndex <= 2 || selectIndex == 21) return;
        if (PlayerSelectCurseTechniqueName == null
            || PlayerSelectCurseTechniqueName.equals("-----")
            || PlayerSelectCurseTechniqueName.isEmpty()) return;

        // Skill id packs technique and select index, e.g. technique 5 with select 7 gives 507; the
        // paths below also store it as jjr_active_skill.
        int skillId = techniqueNumber * 100 + selectIndex;
        JujutsucraftModVariables.PlayerVariables vars = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(null);
        try {
            AbilityData configured = CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
            if (configured == null || !configured.isEnabled()) {
                return;
            }
            // A hidden ability is blanked to the placeholder name with zero cost and cooldown, and
            // the active-skill and shift tags are reset.
            if (AbilityRestrictionHelper.shouldHideInSelection(entity, configured, vars)) {
                entity.getPersistentData().m_128405_("jjr_active_skill", 0);
                entity.getPersistentData().m_128379_("jjr_shift_used", false);
                // The skill tag is zeroed only when no cast is in progress, so a running cast
                // keeps its value.
                if (!entity.getPersistentData().m_128471_("jjr_is_casting")) {
                    entity.getPersistentData().m_128347_("skill", 0.0);
                }
                PlayerSelectCurseTechniqueCost = 0.0;
                PlayerSelectCurseTechniqueCostOrgin = 0.0;
                PlayerSelectCurseTechniqueName = "-----";
                PassiveTechnique = false;
                PhysicalAttack = false;
                return;
            }
            // A panda state, when present, takes precedence over both the dynamic state and the
            // configured values and never uses a shift variant.
            JjskPandaState.State pandaState = JjskPandaState.resolve(entity, techniqueNumber, selectIndex);
            if (pandaState != null) {
                entity.getPersistentData().m_128405_("jjr_active_skill", skillId);
                entity.getPersistentData().m_128379_("jjr_shift_used", false);
                PlayerSelectCurseTechniqueCost = pandaState.cost();
                // The cost-origin field carries the cooldown, converted from ticks by
                // CooldownResolver on every path here.
                PlayerSelectCurseTechniqueCostOrgin = CooldownResolver.toCooldownCostOrigin(pandaState.cooldownTicks());
                PlayerSelectCurseTechniqueName = pandaState.name();
                PassiveTechnique = pandaState.passive();
                PhysicalAttack = pandaState.physical();
                return;
            }

            DynamicTechniqueState.State dynamicState = DynamicTechniqueState.resolve(
                entity.m_9236_(),
                entity,
                techniqueNumber,
                selectIndex);
            if (dynamicState == null) {
                // Shift applies only when the shift key or flag_shift is active, the ability has a
                // shift variant and the player meets its requirements; the result is also stored
                // as jjr_shift_used.
                boolean shiftAllowed = flagShift
                    && configured.hasShiftVariant()
                    && AdvancementHelper.meetsShiftRequirements(entity, configured, vars);
                entity.getPersistentData().m_128405_("jjr_active_skill", skillId);
                entity.getPersistentData().m_128379_("jjr_shift_used", shiftAllowed);
                if (shiftAllowed) {
                    // A shift cost of zero or less falls back to the base cost, e.g. shift cost 0
                    // and cost 40 give a raw cost of 40 before CostModifierHelper adjusts it by
                    // the shift physical flag.
                    double rawCost = configured.getShiftCost() > 0
                        ? configured.getShiftCost()
                        : configured.getCost();
                    PlayerSelectCurseTechniqueName = AbilityDisplayName.shift(configured);
                    PlayerSelectCurseTechniqueCost = CostModifierHelper.apply(entity, rawCost, configured.isShiftPhysical());
                    PlayerSelectCurseTechniqueCostOrgin = CooldownResolver.toCooldownCostOrigin(configured.getShiftCooldownTicks());
                    PassiveTechnique = configured.isShiftPassive();
                    PhysicalAttack = configured.isShiftPhysical();
                    return;
                }
                // The base cost goes through the same modifier, keyed on the ability's own
                // physical flag.
                PlayerSelectCurseTechniqueCost = CostModifierHelper.apply(entity, configured.getCost(), configured.isPhysical());
                PlayerSelectCurseTechniqueName = configured.getDisplayName();
                PlayerSelectCurseTechniqueCostOrgin = CooldownResolver.toCooldownCostOrigin(configured.getCooldownTicks());
                PassiveTechnique = configured.isPassive();
                PhysicalAttack = configured.isPhysical();
                return;
            }
            // A dynamic state overrides the configured values entirely and disables shift for this
            // selection.
            entity.getPersistentData().m_128405_("jjr_active_skill", skillId);
            entity.getPersistentData().m_128379_("jjr_shift_used", false);
            PlayerSelectCurseTechniqueCost = dynamicState.cost();
            PlayerSelectCurseTechniqueCostOrgin = CooldownResolver.toCooldownCostOrigin(dynamicState.cooldownTicks());
            PlayerSelectCurseTechniqueName = dynamicState.name();
            PassiveTechnique = dynamicState.passive();
            PhysicalAttack = dynamicState.physical();
        } catch (Exception e) {
            // Leave the selection values untouched if resolving fails
        }
    }

    /**
     * Runs when syncPlayerVariables returns, after the visible values have been sent, and puts
     * back the real values saved at head.
     */
    @Inject(method = "syncPlayerVariables", at = @At("RETURN"))
    private void restoreAfterSync(Entity entity, CallbackInfo ci) {
        if (!jjrForeignSyncOverride) return;
        PlayerCurseTechnique = jjrSavedPlayerCurseTechnique;
        PlayerSelectCurseTechnique = jjrSavedPlayerSelectCurseTechnique;
        PlayerSelectCurseTechniqueCost = jjrSavedPlayerSelectCurseTechniqueCost;
        PlayerSelectCurseTechniqueCostOrgin = jjrSavedPlayerSelectCurseTechniqueCostOrgin;
        PlayerSelectCurseTechniqueName = jjrSavedPlayerSelectCurseTechniqueName;
        PassiveTechnique = jjrSavedPassiveTechnique;
        PhysicalAttack = jjrSavedPhysicalAttack;
        jjrForeignSyncOverride = false;
    }

    /**
     * Saves the real values, then replaces them with the visible technique, the select index and
     * the selection state that ForeignSwapHelper resolves for them, taking shift into account.
     */
    @Unique
    private void applyForeignSyncOverride(Entity entity) {
        int visibleTechnique = ForeignSwapHelper.getVisibleTechnique(entity);
        int visibleSelect = ForeignSwapHelper.getVisibleSelect(entity);
        // A visible technique of 0 means there is nothing to show: nothing is saved or changed, so
        // the return hook has nothing to restore.
        if (visibleTechnique == 0) {
            jjrForeignSyncOverride = false;
            return;
        }

        ForeignSwapHelper.SelectionState state =
            ForeignSwapHelper.resolveSelectionState(entity, visibleTechnique, visibleSelect, entity.m_6144_() || flag_shift);

        // A positive foreign target skill becomes the active skill id; zero or less leaves
        // jjr_active_skill unchanged.
        int foreignTargetSkill = entity.getPersistentData().m_128451_("jjr_foreign_target_skill");
        if (foreignTargetSkill > 0) {
            entity.getPersistentData().m_128405_("jjr_active_skill", foreignTargetSkill);
        }

        // The save must precede the overwrite below, since restoreAfterSync copies these values
        // back as they stand.
        jjrSavedPlayerCurseTechnique = PlayerCurseTechnique;
        jjrSavedPlayerSelectCurseTechnique = PlayerSelectCurseTechnique;
        jjrSavedPlayerSelectCurseTechniqueCost = PlayerSelectCurseTechniqueCost;
        jjrSavedPlayerSelectCurseTechniqueCostOrgin = PlayerSelectCurseTechniqueCostOrgin;
        jjrSavedPlayerSelectCurseTechniqueName = PlayerSelectCurseTechniqueName;
        jjrSavedPassiveTechnique = PassiveTechnique;
        jjrSavedPhysicalAttack = PhysicalAttack;

        jjrForeignSyncOverride = true;
        PlayerCurseTechnique = visibleTechnique;
        PlayerSelectCurseTechnique = visibleSelect;
        PlayerSelectCurseTechniqueCost = state.cost();
        PlayerSelectCurseTechniqueCostOrgin = state.costOrigin();
        PlayerSelectCurseTechniqueName = state.name();
        PassiveTechnique = state.passive();
        PhysicalAttack = state.physical();
    }
}
