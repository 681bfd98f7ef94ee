/*
 * Intercepts the start of the native technique-decide call and checks whether the name, cost,
 * passive and physical values it received match those derived from the player's configured ability
 * data. On any mismatch it cancels the call and runs execute again with the derived values. A
 * thread-local flag lets that nested call pass through untouched. Values are chosen by precedence:
 * hidden slot, panda state, dynamic state, base slots 0–2, shift variant, then the addon or
 * display name. Any exception is swallowed, and the native call then proceeds as it was.
 */
package com.lanravan.mixin;

import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.CTResolver;
import com.lanravan.data.ExternalModRegistry;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AddonWheelSlots;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.DynamicTechniqueState;
import com.lanravan.util.JjskPandaState;
import com.lanravan.util.MixinFlags;
import com.lanravan.util.SelectIndexGuard;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.TechniqueDecideProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniqueDecideProcedure.class, remap = false)
public class TechniqueDecideMixin {

    /**
     * True only while this class is running its own nested execute call, so the injector does not
     * intercept itself; it is reset in finally blocks so a thrown exception cannot leave the
     * thread bypassing the override.
     */
    private static final ThreadLocal<Boolean> IN_OVERRIDE = ThreadLocal.withInitial(() -> false);

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void overrideCost(Entity entity, boolean passive, boolean physical,
                                     double cost, double playerCT, double playerSelect, String name, CallbackInfo ci) {
        if (entity == null) return;
        if (IN_OVERRIDE.get()) return;
        // Technique 18 is left to the native procedure.
        if ((int) playerCT == 18) return;
        // ALM drives its own execute() for the techniques it manages.
        if (JujutsuAlmCompat.isAlmManagedTechnique((int)playerCT)) return;
        // Only select indices the guard accepts are resolved against our CT data.
        if (!SelectIndexGuard.isManageable(playerSelect)) return;
        try {
            // A foreign target skill stored in persistent data takes precedence over the CT/select pair.
            int skillId;
            // A missing tag reads as 0, so the CT/select pair below is used unless a positive
            // foreign skill id was stored.
            int persistentSkillId = entity.getPersistentData().m_128451_("jjr_foreign_target_skill");
            if (persistentSkillId > 0) {
                skillId = persistentSkillId;
            } else {
                // Packs technique and select into one id, e.g. CT 5 with select 7 gives 507; this
                // relies on select staying below 100.
                skillId = (int) playerCT * 100 + (int) playerSelect;
            }

            // In no-change mode shift counts from sneaking or the stored flag_shift; otherwise
            // only sneaking sets flagShift.
            boolean shiftAvailable = false;
            boolean flagShift = false;
            JujutsucraftModVariables.PlayerVariables pVars =
                    entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                            .orElse(null);
            if (pVars != null && pVars.noChangeTechnique) {
                shiftAvailable = entity.m_6144_() || pVars.flag_shift;
                flagShift = shiftAvailable;
            }
            if (!flagShift && entity.m_6144_()) {
                flagShift = true;
            }

            // Set only after the guard checks pass, and it stays set even when no override
            // follows.
            MixinFlags.DECIDE_HANDLED.set(true);
            int selIdx = (int) playerSelect;

            // An entry that is missing or disabled leaves the native call alone, except for the
            // removed addon-slot case below.
            AbilityData configured = CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
            // Native slots of addon-driven techniques that are no longer configured are cleared to "-----".
            if ((configured == null || !configured.isEnabled())
                    && isRemovedAddonDrivenSlot((int) playerCT, selIdx, name)) {
                // Cancelled before the nested call so the original arguments are not also applied;
                // the nested call passes "-----", which isRemovedAddonDrivenSlot rejects, so it
                // cannot loop.
                ci.cancel();
                IN_OVERRIDE.set(true);
                try {
                    TechniqueDecideProcedure.execute(entity, false, false, 0.0, playerCT, playerSelect, "-----");
                } finally {
                    IN_OVERRIDE.set(false);
                }
                return;
            }
            if (configured == null || !configured.isEnabled()) return;

            JjskPandaState.State pandaState = JjskPandaState.resolve(entity, (int) playerCT, selIdx);
            String expectedName;
            double expectedCost;
            boolean expectedPassive;
            boolean expectedPhysical;
            // Selects 0–2 and 21 are never blanked here; only selects 3 and above can be hidden by
            // restrictions.
            if (selIdx >= 3 && selIdx != 21
                    && AbilityRestrictionHelper.shouldHideInSelection(entity, configured, pVars)) {
                expectedName = "-----";
                expectedCost = 0.0;
                expectedPassive = false;
                expectedPhysical = false;
            } else if (pandaState != null) {
                expectedName = pandaState.name();
                expectedCost = pandaState.cost();
                expectedPassive = pandaState.passive();
                expectedPhysical = pandaState.physical();
            } else {
                DynamicTechniqueState.State dynamicState =
                        DynamicTechniqueState.resolve(entity.m_9236_(), entity, (int) playerCT, selIdx);
                if (dynamicState != null) {
                    expectedName = dynamicState.name();
                    expectedCost = dynamicState.cost();
                    expectedPassive = dynamicState.passive();
                    expectedPhysical = dynamicState.physical();
                } else if (selIdx >= 0 && selIdx <= 2) {
                    expectedName = configured.getDisplayName();
                    expectedCost = 0.0;
                    expectedPassive = false;
                    expectedPhysical = true;
                } else if (flagShift && configured.hasShiftVariant()
                        && AdvancementHelper.meetsShiftRequirements(entity, configured, pVars)) {
                    expectedName = AbilityDisplayName.shift(configured);
                    expectedCost = configured.getShiftCost();
                    expectedPassive = configured.isShiftPassive();
                    expectedPhysical = configured.isShiftPhysical();
                } else {
                    String addonName = AddonWheelSlots.dynamicName(entity, configured, (int) playerCT, selIdx);
                    // The incoming name wins only for slots managed by an external mod with no
                    // custom name; otherwise the addon's dynamic name is used, falling back to the
                    // display name.
                    if (keepsAddonName(configured, (int) playerCT, selIdx, name)) {
                        expectedName = name;
                    } else {
                        expectedName = addonName != null ? addonName : configured.getDisplayName();
                    }
                    expectedCost = configured.getCost();
                    expectedPassive = configured.isPassive();
                    expectedPhysical = configured.isPhysical();
                }
            }

            // Exact double and string comparison. When everything already matches, the native call
            // runs with its own arguments, which also ends the nested call this method makes.
            boolean needsOverride = expectedCost != cost
                    || expectedPassive != passive
                    || expectedPhysical != physical
                    || !expectedName.equals(name);
            if (!needsOverride) return;

            ci.cancel();
            IN_OVERRIDE.set(true);
            try {
                TechniqueDecideProcedure.execute(
                        entity, expectedPassive, expectedPhysical, expectedCost, playerCT, playerSelect, expectedName);
            } finally {
                IN_OVERRIDE.set(false);
            }
        } catch (Exception ignored) {}
    }

    /**
     * True only for selects 3 and above other than 21, where the incoming name is not already
     * "-----", the technique is addon-driven and the registry lists the slot as native.
     */
    private static boolean isRemovedAddonDrivenSlot(int techniqueNumber, int selectIndex, String incoming) {
        return selectIndex >= 3 && selectIndex != 21 && !"-----".equals(incoming)
                && AddonWheelSlots.isAddonDrivenTechnique(techniqueNumber)
                && CTRegistry.isNativeAbilityByTechnique(techniqueNumber, selectIndex);
    }

    /**
     * Keep addon-provided names only for slots managed by an external mod and
     * without an explicit custom name.
     */
    private static boolean keepsAddonName(AbilityData configured, int techniqueNumber, int selectIndex, String incoming) {
        if (incoming == null || incoming.isEmpty() || "-----".equals(incoming)) return false;
        if (configured.getCustomName() != null && !configured.getCustomName().isEmpty()) return false;
        // Foreign abilities are looked up by their source technique and select, so a borrowed
        // skill keeps its home slot's managing mod rather than the current one.
        int sourceTechnique = configured.isForeignAbility()
                ? configured.getSourceTechniqueNumber() : techniqueNumber;
        int sourceSelect = configured.isForeignAbility()
                ? configured.getSourceSelectIndex() : selectIndex;
        return ExternalModRegistry.getManagingCategory(sourceTechnique, sourceSelect) != null;
    }
}
