/*
 * Intercepts the start of a cursed-technique cast and decides whether the original procedure runs,
 * is cancelled, or is replaced by a cast this class performs itself. At the head of execute it
 * works out the skill being cast, either from a held item's tag or from the player's technique
 * number and select index. It then applies the requirement and wheel-slot gates, folds in shift,
 * panda, dynamic and cost-modifier overrides, and writes the result into the player variables and
 * persistent-data keys. Foreign abilities and Faith-intercepted slots swap in their source
 * technique, run through runManagedCast, and cancel the original. While the original body runs,
 * redirects rewrite its "skill" writes and skip technique switching during a foreign resolve. The
 * RETURN hook closes the cooldown context, clears casting flags and leftover managed cooldowns,
 * and restores a foreign swap unless the CURSED_TECHNIQUE effect is still active.
 */
package com.lanravan.mixin;

import com.lanravan.CooldownResolver;
import com.lanravan.ShiftVariantHandler;
import com.lanravan.compat.JJSKCompat;
import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.compat.ModCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityDisplayName;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AddonCastHooks;
import com.lanravan.util.AddonWheelSlots;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.CastCooldownContext;
import com.lanravan.util.CostModifierHelper;
import com.lanravan.util.DynamicTechniqueState;
import com.lanravan.util.ForeignCastSkillResolver;
import com.lanravan.util.ForeignSwapHelper;
import com.lanravan.util.JjcRequirementHelper;
import com.lanravan.util.JjskPandaState;
import com.lanravan.util.SelectIndexGuard;

import net.mcreator.jujutsucraft.init.JujutsucraftModGameRules;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.LogicStartProcedure;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * priority = 1 and remap = false apply to every injector below; the target is the jujutsucraft
 * procedure class, and its members are named exactly as written in the At targets.
 */
@Mixin(value = StartCursedTechniqueProcedure.class, priority = 1, remap = false)
public class StartCursedTechniqueMixin {

    /**
     * Every message from this class is prefixed "[LanraVan]" by hand, on top of this logger's
     * name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Whether the current cast resolved to the shift variant. The foreign and configured paths
     * write the real choice, and the generic path resets it to false.
     */
    private static final String SHIFT_USED = "jjr_shift_used";
    /**
     * Skill id of the current cast, in the form technique * 100 + select index, for example 705
     * for technique 7, slot 5.
     */
    private static final String ACTIVE_SKILL = "jjr_active_skill";
    /**
     * Resolved cooldown ticks waiting to be applied. -1 means none; the head, every cancel path
     * and onAbilityEnd write -1.
     */
    private static final String PENDING_COOLDOWN = "jjr_pending_cooldown_ticks";
    /**
     * True only between the start of the foreign-swap setup and the end of its managed cast.
     * redirectKeyChange reads it to skip technique switching.
     */
    private static final String FOREIGN_CAST_RESOLVE = "jjr_foreign_cast_resolve";
    /**
     * Together with DOMAIN_COOLDOWN_SKILL_ID, written by rememberDomainUnstable when a select
     * index 20 cast has its cooldown deferred.
     */
    private static final String DOMAIN_COOLDOWN_TICKS = "jjr_domain_cooldown_ticks";
    private static final String DOMAIN_COOLDOWN_SKILL_ID = "jjr_domain_cooldown_skill_id";
    /**
     * Set when a select index 20 cast defers its cooldown. It is removed on item use, on any other
     * slot, and by clearWonDomainCooldown.
     */
    private static final String DOMAIN_CAST_COOLDOWN_PENDING = "jjr_domain_cast_cooldown_pending";
    /**
     * Only read here. It gates clearWonDomainCooldown and markWonDomainAbilityCast together with
     * the DOMAIN_EXPANSION effect.
     */
    private static final String DOMAIN_CLASH_WON = "jjr_domain_clash_won";
    /**
     * Set by markWonDomainAbilityCast for slots other than 20 and 21 while a won domain is active.
     * It is removed for every other case, including select index 21.
     */
    private static final String DOMAIN_CLASH_ABILITY_ACTIVE = "jjr_domain_clash_ability_active";

    /**
     * Runs before the original body. Returning from the lambda without ci.cancel() lets the
     * original procedure run with whatever variables were written. Any exception is logged and the
     * original proceeds, even if some keys were already changed.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void onAbilityStart(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }

        try {
            // Expired managed cooldowns are cleared, and the pending cooldown and foreign-resolve
            // flag are reset, before anything reads them, so values from an earlier cast do not
            // carry into this one.
            CooldownResolver.clearExpiredManagedCooldowns(entity);
            entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
            entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);
            // Without the player-variables capability the lambda never runs and the original
            // procedure proceeds with only the resets above.
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                // A positive value means the held stack is tagged used_item and its "skill" number
                // replaces the technique and select index.
                int itemUseSkill = resolveItemUseSkill(entity);
                boolean itemUse = itemUseSkill > 0;

                // One-off per entity under JJSK: the first non-item cast runs KeyChange with
                // noChangeTechnique set, then marks skChange so it never repeats. This is a direct
                // call from the mixin, so redirectKeyChange does not apply to it.
                if (!itemUse && JJSKCompat.detect() && !entity.getPersistentData().m_128471_("skChange")) {
                    vars.noChangeTechnique = true;
                    vars.syncPlayerVariables(entity);
                    KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
                    entity.getPersistentData().m_128379_("skChange", true);
                }

                // t and s are read from the capability again after the possible KeyChange above,
                // which can have changed them.
                int t = resolveTechniqueNumber(entity, vars);
                int s = resolveSelectIndex(entity, vars);
                AbilityData ability = null;
                int skillId;
                // Item path: a skill of 1507 gives t = 15 and s = 7. The ability is looked up for
                // the player first, then among native abilities. The item path also skips the
                // wheel and JJC gates below.
                if (itemUse) {
                    entity.getPersistentData().m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
                    skillId = itemUseSkill;
                    t = skillId / 100;
                    s = skillId % 100;
                    ability = CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
                    if (ability == null) {
                        ability = CTRegistry.getNativeAbilityByTechnique(t, s);
                    }
                    CTResolver.getCtForPlayer(entity, t);
                } else {
                    // Each bare return here leaves the lambda without cancelling, so the original
                    // procedure handles the cast unchanged.
                    if (t == 0) {
                        return;
                    }
                    // 非可管理的选择槽位交给原版选择流程处理
                    if (!SelectIndexGuard.isManageable(resolveRawSelect(entity, vars))) {
                        return;
                    }

                    // 术式 18 完全交给原版逻辑
                    if (t == 18) {
                        return;
                    }
                    // ALM 管理的术式交给原版逻辑
                    if (JujutsuAlmCompat.isAlmManagedTechnique(t)) {
                        return;
                    }

                    // s21 直接放行，并清除领域对抗能力标记
                    if (s == 21) {
                        entity.getPersistentData().m_128473_(DOMAIN_CLASH_ABILITY_ACTIVE);
                        return;
                    }
                    // Select index 22 passes straight to the original only when the selected name
                    // matches exactly and the reinforce cost is zero or more; otherwise it goes on
                    // to the normal lookup.
                    if (s == 22 && "Reinforce Domain Expansion".equals(vars.PlayerSelectCurseTechniqueName)
                            && AddonWheelSlots.jjrReinforceDomainCost(entity) >= 0.0) {
                        return;
                    }

                    // 空选槽位：取消释放并清理施放状态
                    if (s < 0 || "-----".equals(vars.PlayerSelectCurseTechniqueName)) {
                        entity.getPersistentData().m_128379_("jjr_is_casting", false);
                        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                        ci.cancel();
                        return;
                    }

                    // skillId packs technique and slot, for example t = 12 and s = 4 give 1204.
                    // This relies on s staying below 100.
                    skillId = t * 100 + s;

                    // Takes the first enabled ability of the player's CT whose select index for
                    // technique t equals s. Each ability is asked for its index per technique
                    // number.
                    CTData ct = CTResolver.getCtForPlayer(entity, t);
                    if (ct != null) {
                        for (AbilityData a : ct.getAbilities()) {
                            if (a.getSelectIndex(t) == s && a.isEnabled()) {
                                ability = a;
                                break;
                            }
                        }
                        // CT存在但无匹配能力时视为已删除的能力并拦截，未知新加槽为例外。
                        if (ability == null) {
                            if (SelectIndexGuard.isUnknownAddonSlot(ct, t, s)) {
                                return;
                            }
                            LOGGER.debug("[LanraVan] Blocked removed ability: skillId={}, t={}, s={}",
                                skillId, t, s);
                            ci.cancel();
                            return;
                        }
                    }

                    // Reached only when the player has no CT for t. Player-specific skill ids are
                    // tried before native abilities.
                    if (ability == null) {
                        ability = CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
                    }
                    if (ability == null) {
                        ability = CTRegistry.getNativeAbilityByTechnique(t, s);
                    }
                }
                // Both domain-clash helpers run before the gates, so their flags are updated even
                // when the cast is then refused.
                clearWonDomainCooldown(entity, s, itemUse);
                markWonDomainAbilityCast(entity, s);

                // Three refusal gates, each sending the dont_use message and clearing casting
                // state before cancelling. Item use skips the first two, and it meets the third
                // only when the ability has a custom requirement override.
                if (!itemUse && ability != null && JjcRequirementHelper.isBlocked(world, x, y, z, entity, t, s, ability)) {
                    sendDontUseMessage(entity);
                    entity.getPersistentData().m_128379_("jjr_is_casting", false);
                    entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                    entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                    ci.cancel();
                    return;
                }
                // Only slots 3 and up are checked against the wheel; slots 0 to 2 are never
                // refused here.
                if (!itemUse && ability != null && s >= 3 && !AddonWheelSlots.isOpen(entity, ability, t, s)) {
                    sendDontUseMessage(entity);
                    entity.getPersistentData().m_128379_("jjr_is_casting", false);
                    entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                    entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                    ci.cancel();
                    return;
                }
                if (ability != null && (!itemUse || AdvancementHelper.hasCustomRequirementOverride(ability))
                        && isConfiguredRequirementBlocked(entity, ability, vars)) {
                    sendDontUseMessage(entity);
                    entity.getPersistentData().m_128379_("jjr_is_casting", false);
                    entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                    entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                    ci.cancel();
                    return;
                }

                // Foreign ability: the player's technique and select index are temporarily
                // switched to the ability's source, the cast is run by runManagedCast, and the
                // original procedure is always cancelled.
                if (!itemUse && ability != null && ability.isForeignAbility()) {
                    int sourceT = ability.getSourceTechniqueNumber();
                    int sourceS = ability.getSourceSelectIndex();
                    // The execution id uses the source technique, for example source t = 3 and s =
                    // 6 give 306. ACTIVE_SKILL and the foreign target key keep the wheel's own
                    // skillId.
                    int sourceSkillId = sourceT * 100 + sourceS;

                    // Slot 2 means the second technique is active, so its technique field is the
                    // one saved and later overwritten.
                    int activeSlot = vars.SecondTechnique ? 2 : 1;
                    double foreignOriginalT = activeSlot == 2 ? vars.PlayerCurseTechnique2 : vars.PlayerCurseTechnique;
                    double foreignOriginalS = vars.PlayerSelectCurseTechnique;

                    // While jjr_ctool_firing is set, the saved originals come from the
                    // jjr_ctool_orig keys, not from the current variables.
                    if (entity.getPersistentData().m_128471_("jjr_ctool_firing")) {
                        foreignOriginalT = entity.getPersistentData().m_128459_("jjr_ctool_orig_t");
                        foreignOriginalS = entity.getPersistentData().m_128459_("jjr_ctool_orig_s");
                    }

                    LOGGER.debug("[LanraVan] Foreign ability swap: slot{} t{}s{} -> t{}s{} ({})",
                        activeSlot, t, s, sourceT, sourceS, ability.getDisplayName());

                    // The original technique, slot and target are stored before any check, so
                    // restoreForeignSwap has them on every failure path below.
                    entity.getPersistentData().m_128379_("jjr_foreign_swap", true);
                    entity.getPersistentData().m_128347_("jjr_foreign_orig_t", foreignOriginalT);
                    entity.getPersistentData().m_128347_("jjr_foreign_orig_s", foreignOriginalS);
                    entity.getPersistentData().m_128405_("jjr_foreign_orig_slot", activeSlot);
                    entity.getPersistentData().m_128405_("jjr_foreign_target_skill", skillId);
                    entity.getPersistentData().m_128473_("jjr_foreign_pending_select");
                    entity.getPersistentData().m_128473_("jjr_foreign_selection_changed");
                    entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, true);
                    // The bypass flag is set only around this single shift read and cleared
                    // straight after, so it affects nothing else.
                    ShiftVariantHandler.bypassShiftSuppress = true;
                    boolean isShift = entity.m_6144_();
                    ShiftVariantHandler.bypassShiftSuppress = false;

                    // Failing base requirements undoes everything set so far, including the swap,
                    // and cancels.
                    if (!AdvancementHelper.meetsBaseRequirements(entity, ability, vars)) {
                        entity.getPersistentData().m_128379_("jjr_is_casting", false);
                        entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);
                        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                        CooldownResolver.clearManagedCooldown(entity);
                        ForeignSwapHelper.restoreForeignSwap(entity);
                        ci.cancel();
                        return;
                    }

                    // The shift variant is used only if shift is held, the ability has one, and
                    // its shift requirements are met.
                    boolean shiftAllowed = isShift
                        && ability.hasShiftVariant()
                        && AdvancementHelper.meetsShiftRequirements(entity, ability, vars);

                    // Shift cost is used only when it is positive; a shift cost of 0 falls back to
                    // the normal cost. Shift cooldown has no such fallback and is used even when
                    // it is 0.
                    double configuredCost = shiftAllowed && ability.getShiftCost() > 0.0
                        ? ability.getShiftCost()
                        : ability.getCost();
                    int configuredCooldown = shiftAllowed
                        ? ability.getShiftCooldownTicks()
                        : ability.getCooldownTicks();
                    double configuredCooldownCostOrigin = CooldownResolver.toCooldownCostOrigin(configuredCooldown);
                    boolean configuredPassive = shiftAllowed ? ability.isShiftPassive() : ability.isPassive();
                    boolean configuredPhysical = shiftAllowed ? ability.isShiftPhysical() : ability.isPhysical();
                    String configuredName = resolveConfiguredName(entity, ability, shiftAllowed, t, s);
                    // Override order: panda state first, then dynamic state, both keyed by the
                    // source technique. The cost modifier applies only when neither exists, and
                    // overriding states' costs are taken as they are.
                    JjskPandaState.State pandaState = JjskPandaState.resolve(entity, sourceT, sourceS);
                    if (pandaState != null) {
                        configuredCost = pandaState.cost();
                        configuredCooldown = pandaState.cooldownTicks();
                        configuredCooldownCostOrigin = CooldownResolver.toCooldownCostOrigin(configuredCooldown);
                        configuredPassive = pandaState.passive();
                        configuredPhysical = pandaState.physical();
                        configuredName = pandaState.name();
                    } else {
                        DynamicTechniqueState.State dynamicState = DynamicTechniqueState.resolve(world, entity, sourceT, sourceS);
                        if (dynamicState != null) {
                            configuredCost = dynamicState.cost();
                            configuredCooldown = dynamicState.cooldownTicks();
                            configuredCooldownCostOrigin = CooldownResolver.toCooldownCostOrigin(configuredCooldown);
                            configuredPassive = dynamicState.passive();
                            configuredPhysical = dynamicState.physical();
                            configuredName = dynamicState.name();
                        } else {
                            configuredCost = CostModifierHelper.apply(entity, configuredCost, configuredPhysical);
                        }
                    }
                    // Physical casts get the weapon-weighted cooldown, computed with the source
                    // select index. The cost origin is then recomputed from the new ticks.
                    if (configuredPhysical) {
                        configuredCooldown = applyWeaponWeightedBaseCooldown(entity, sourceS, configuredCooldown);
                        configuredCooldownCostOrigin = CooldownResolver.toCooldownCostOrigin(configuredCooldown);
                    }
                    // Source slot 20 records its real cooldown through rememberDomainUnstable and
                    // marks it pending. The cast itself then runs with zero cooldown and zero cost
                    // origin.
                    if (sourceS == 20) {
                        rememberDomainUnstable(entity, sourceSkillId, configuredCooldown);
                        entity.getPersistentData().m_128379_(DOMAIN_CAST_COOLDOWN_PENDING, true);
                        configuredCooldown = 0;
                        configuredCooldownCostOrigin = 0.0;
                    } else {
                        entity.getPersistentData().m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
                    }
                    entity.getPersistentData().m_128379_(SHIFT_USED, shiftAllowed);
                    entity.getPersistentData().m_128405_(ACTIVE_SKILL, skillId);
                    entity.getPersistentData().m_128405_(PENDING_COOLDOWN, configuredCooldown);
                    entity.getPersistentData().m_128347_("COOLDOWN_TICKS", configuredCooldown);
                    entity.getPersistentData().m_128379_("jjr_is_casting", true);

                    // The variables are switched to the source technique, slot and resolved
                    // values, so the managed cast and the procedures it triggers see the source
                    // ability.
                    if (activeSlot == 2) {
                        vars.PlayerCurseTechnique2 = sourceT;
                    } else {
                        vars.PlayerCurseTechnique = sourceT;
                    }
                    vars.PlayerSelectCurseTechnique = sourceS;
                    vars.PlayerSelectCurseTechniqueName = configuredName;
                    vars.PlayerSelectCurseTechniqueCost = configuredCost;
                    vars.PlayerSelectCurseTechniqueCostOrgin = configuredCooldownCostOrigin;
                    vars.PassiveTechnique = configuredPassive;
                    vars.PhysicalAttack = configuredPhysical;
                    vars.noChangeTechnique = true;

                    // On failure the casting state and managed cooldown are cleared and the swap
                    // is restored. On success only the casting and resolve flags are cleared, and
                    // the swap flag stays set.
                    if (!executeManagedForeignCast(
                        entity, vars, sourceSkillId, configuredCost,
                        configuredCooldown, configuredPhysical)) {
                        entity.getPersistentData().m_128379_("jjr_is_casting", false);
                        entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);
                        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                        CooldownResolver.clearManagedCooldown(entity);
                        ForeignSwapHelper.restoreForeignSwap(entity);
                        ci.cancel();
                        return;
                    }
                    entity.getPersistentData().m_128379_("jjr_is_casting", false);
                    entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);
                    vars.syncPlayerVariables(entity);
                    ci.cancel();
                    return;
                }

                // Generic path: the shift flag defaults to false and is overwritten below only
                // when a configured, enabled ability is found.
                entity.getPersistentData().m_128405_(ACTIVE_SKILL, skillId);
                entity.getPersistentData().m_128379_(SHIFT_USED, false);
                entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);

                AbilityData configured = ability != null
                    ? ability
                    : CTResolver.getAbilityBySkillIdForPlayer(entity, skillId);
                double configuredCost;
                int configuredCooldown;
                // Stays -1 for item use or a missing or disabled ability. A disabled configured
                // ability therefore writes -1 into both PENDING_COOLDOWN and COOLDOWN_TICKS below.
                int pendingCooldown = -1;
                double configuredCooldownCostOrigin;
                boolean configuredPassive;
                boolean configuredPhysical;

                // This refusal cancels without the dont_use message, unlike the gates above.
                if (!itemUse && configured != null && configured.isEnabled()) {
                    if (isConfiguredRequirementBlocked(entity, configured, vars)) {
                        entity.getPersistentData().m_128379_("jjr_is_casting", false);
                        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                        ci.cancel();
                        return;
                    }

                    ShiftVariantHandler.bypassShiftSuppress = true;
                    boolean isShift = entity.m_6144_();
                    ShiftVariantHandler.bypassShiftSuppress = false;
                    boolean shiftAllowed = isShift
                        && configured.hasShiftVariant()
                        && AdvancementHelper.meetsShiftRequirements(entity, configured, vars);
                    // Same shift rule as the foreign path: shift cost only when positive, shift
                    // cooldown always.
                    if (shiftAllowed) {
                        configuredCost = configured.getShiftCost() > 0.0 ? configured.getShiftCost() : configured.getCost();
                        configuredCooldown = configured.getShiftCooldownTicks();
                        configuredPassive = configured.isShiftPassive();
                        configuredPhysical = configured.isShiftPhysical();
                    } else {
                        configuredCost = configured.getCost();
                        configuredCooldown = configured.getCooldownTicks();
                        configuredPassive = configured.isPassive();
                        configuredPhysical = configured.isPhysical();
                    }

                    String configuredName = resolveConfiguredName(entity, configured, shiftAllowed, t, s);
                    // Overrides are keyed by the wheel's own t and s here, not by a source
                    // technique.
                    JjskPandaState.State pandaState = JjskPandaState.resolve(entity, t, s);
                    if (pandaState != null) {
                        configuredCost = pandaState.cost();
                        configuredCooldown = pandaState.cooldownTicks();
                        configuredPassive = pandaState.passive();
                        configuredPhysical = pandaState.physical();
                        configuredName = pandaState.name();
                    } else {
                        DynamicTechniqueState.State dynamicState = DynamicTechniqueState.resolve(world, entity, t, s);
                        if (dynamicState != null) {
                            configuredCost = dynamicState.cost();
                            configuredCooldown = dynamicState.cooldownTicks();
                            configuredPassive = dynamicState.passive();
                            configuredPhysical = dynamicState.physical();
                            configuredName = dynamicState.name();
                        } else {
                            configuredCost = CostModifierHelper.apply(entity, configuredCost, configuredPhysical);
                        }
                    }
                    if (!itemUse && configuredPhysical) {
                        configuredCooldown = applyWeaponWeightedBaseCooldown(entity, s, configuredCooldown);
                    }
                    // The cost origin is derived after weapon weighting. For select index 20 it is
                    // then forced to 0 along with the cooldown.
                    configuredCooldownCostOrigin = CooldownResolver.toCooldownCostOrigin(configuredCooldown);

                    if (s == 20) {
                        rememberDomainUnstable(entity, skillId, configuredCooldown);
                        entity.getPersistentData().m_128379_(DOMAIN_CAST_COOLDOWN_PENDING, true);
                        configuredCooldown = 0;
                        configuredCooldownCostOrigin = 0.0;
                    } else {
                        entity.getPersistentData().m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
                    }

                    entity.getPersistentData().m_128379_(SHIFT_USED, shiftAllowed);
                    // pendingCooldown holds the final value, so a select index 20 cast stores 0
                    // while its real cooldown waits in DOMAIN_COOLDOWN_TICKS.
                    pendingCooldown = configuredCooldown;
                    entity.getPersistentData().m_128379_("jjr_is_casting", true);

                    // If shift is held but the variant's requirements fail, flag_shift is turned
                    // off and synced so the original procedure runs the normal variant. Otherwise
                    // jjr_suppress_shift is cleared.
                    if (!itemUse && isShift && configured.hasShiftVariant() && !shiftAllowed) {
                        vars.flag_shift = false;
                        vars.syncPlayerVariables(entity);
                    } else if (!itemUse) {
                        entity.getPersistentData().m_128379_("jjr_suppress_shift", false);
                    }

                    // The variables are written and synced only when one of them differs from the
                    // resolved values, so an unchanged selection causes no sync.
                    if (vars.PlayerSelectCurseTechnique != s
                        || vars.PlayerSelectCurseTechniqueCost != configuredCost
                        || vars.PlayerSelectCurseTechniqueCostOrgin != configuredCooldownCostOrigin
                        || vars.PassiveTechnique != configuredPassive
                        || vars.PhysicalAttack != configuredPhysical
                        || !configuredName.equals(vars.PlayerSelectCurseTechniqueName)) {
                        vars.PlayerSelectCurseTechniqueCost = configuredCost;
                        vars.PlayerSelectCurseTechniqueCostOrgin = configuredCooldownCostOrigin;
                        vars.PlayerSelectCurseTechniqueName = configuredName;
                        vars.PassiveTechnique = configuredPassive;
                        vars.PhysicalAttack = configuredPhysical;
                        vars.PlayerSelectCurseTechnique = s;
                        vars.syncPlayerVariables(entity);
                    }
                }
                if (!itemUse && configured != null) {
                    entity.getPersistentData().m_128405_(PENDING_COOLDOWN, pendingCooldown);
                    entity.getPersistentData().m_128347_("COOLDOWN_TICKS", pendingCooldown);
                }

                // Technique 70 slots 3 to 8, with Faith and JJSK present, are cast through
                // runManagedCast using the values just written to the variables. A negative
                // pending cooldown is passed as 0, and the original is cancelled whether or not
                // the cast succeeded.
                if (!itemUse && configured != null && configured.isEnabled()
                    && isInterceptedByFaith(t, s)) {
                    boolean cast = executeManagedForeignCast(
                        entity, vars, skillId, vars.PlayerSelectCurseTechniqueCost,
                        Math.max(pendingCooldown, 0), vars.PhysicalAttack);
                    entity.getPersistentData().m_128379_("jjr_is_casting", false);
                    if (!cast) {
                        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", 0.0);
                        CooldownResolver.clearManagedCooldown(entity);
                    }
                    vars.syncPlayerVariables(entity);
                    ci.cancel();
                }
            });
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Error in ability requirement check", e);
        }
    }

    /**
     * Opens the cast cooldown context right after this procedure's
     * ResetCounterProcedure call.
     */
    @Inject(method = "execute", at = @At(value = "INVOKE",
        target = "Lnet/mcreator/jujutsucraft/procedures/ResetCounterProcedure;"
            + "execute(Lnet/minecraft/world/entity/Entity;)V",
        shift = At.Shift.AFTER))
    private static void jjrb$beginCooldownContext(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Pairs with CastCooldownContext.end in onAbilityEnd. It opens only when the original body
        // itself reaches its ResetCounterProcedure call.
        CastCooldownContext.begin(entity);
    }

    /**
     * foreign_cast_resolve 期间跳过 KeyChangeTechniqueOnKeyPressedProcedure。
     */
    @Redirect(method = "execute",
        at = @At(value = "INVOKE",
            target = "Lnet/mcreator/jujutsucraft/procedures/KeyChangeTechniqueOnKeyPressedProcedure;"
                + "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            remap = false))
    private static void redirectKeyChange(LevelAccessor world, double x, double y, double z, Entity entity) {
        // Only the KeyChange call inside the original body passes through here, so the direct call
        // made in onAbilityStart is never skipped.
        if (entity != null && entity.getPersistentData().m_128471_(FOREIGN_CAST_RESOLVE)) {
            LOGGER.debug("[LanraVan] Skipping KeyChangeTechniqueOnKeyPressed - foreign cast active");
            return;
        }
        KeyChangeTechniqueOnKeyPressedProcedure.execute(world, x, y, z, entity);
    }

    /**
     * Every double write to a CompoundTag inside execute comes here. The trailing parameters
     * capture the target method's own arguments, so the entity being cast is known.
     */
    @Redirect(method = "execute",
        at = @At(value = "INVOKE",
            target = "Lnet/minecraft/nbt/CompoundTag;m_128347_(Ljava/lang/String;D)V",
            remap = false))
    private static void redirectSkillWrite(CompoundTag tag, String key, double value, LevelAccessor unusedWorld, double unusedX, double unusedY, double unusedZ, Entity entity) {
        // Writes under any other key pass through unchanged.
        if (!"skill".equals(key)) {
            tag.m_128347_(key, value);
            return;
        }

        // The value is rounded before resolving, so 705.0 becomes 705. The resolver's id replaces
        // it, and the tag is written only once.
        int resolvedSkillId = ForeignCastSkillResolver.resolveExecutionSkillId(entity, (int) Math.round(value));
        tag.m_128347_(key, resolvedSkillId);
    }

    /**
     * Returns 0 for a non-living entity, an empty stack, a stack without a tag, or a tag without
     * used_item. Otherwise it returns the tag's rounded "skill" value.
     */
    private static int resolveItemUseSkill(Entity entity) {
        if (entity instanceof LivingEntity living) {
            ItemStack stack = living.m_21205_();
            if (stack.m_41619_()) {
                return 0;
            }
            if (!stack.m_41782_()) {
                return 0;
            }
            CompoundTag tag = stack.m_41783_();
            if (tag != null && tag.m_128471_("used_item")) {
                return (int) Math.round(tag.m_128459_("skill"));
            }
        }
        return 0;
    }

    /**
     * The capability is read again, with the caller's vars only as fallback, and the active slot's
     * technique is rounded, so 3.6 gives 4. A missing variables object gives 0, which makes the
     * caller return early.
     */
    private static int resolveTechniqueNumber(Entity entity, JujutsucraftModVariables.PlayerVariables fallback) {
        JujutsucraftModVariables.PlayerVariables current = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(fallback);
        if (current == null) {
            return 0;
        }
        return (int) Math.round(current.SecondTechnique ? current.PlayerCurseTechnique2 : current.PlayerCurseTechnique);
    }

    /**
     * The unrounded value is kept because SelectIndexGuard.isManageable judges the raw double.
     */
    private static double resolveRawSelect(Entity entity, JujutsucraftModVariables.PlayerVariables fallback) {
        JujutsucraftModVariables.PlayerVariables current = entity.getCapability(
            JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(fallback);
        return current == null ? 0.0 : current.PlayerSelectCurseTechnique;
    }

    /**
     * Rounded like the technique number, so 4.5 gives 5. The same 0 fallback applies.
     */
    private static int resolveSelectIndex(Entity entity, JujutsucraftModVariables.PlayerVariables fallback) {
        JujutsucraftModVariables.PlayerVariables current = entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(fallback);
        if (current == null) {
            return 0;
        }
        return (int) Math.round(current.PlayerSelectCurseTechnique);
    }

    /**
     * Runs at the original body's returns. The cooldown context is closed first, and the variables
     * are synced only on the server side.
     */
    @Inject(method = "execute", at = @At("RETURN"))
    private static void onAbilityEnd(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) {
            return;
        }
        CastCooldownContext.end(entity);
        if (!world.m_5776_()) {
            entity.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                vars.syncPlayerVariables(entity);
            });
        }
        // Casting flags are cleared unconditionally, so a cast never stays marked after the
        // procedure ends.
        entity.getPersistentData().m_128379_("jjr_is_casting", false);
        entity.getPersistentData().m_128379_(FOREIGN_CAST_RESOLVE, false);
        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);

        // An exception while checking the effects is swallowed and counts as no cooldown.
        boolean hasCooldown = false;
        if (entity instanceof LivingEntity len) {
            try {
                hasCooldown = len.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME.get())
                    || len.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get());
            } catch (Exception ignored) {
            }
        }
        // When neither cooldown effect is present, any managed cooldown with no remaining time is
        // dropped, so stale managed state does not outlive its effect.
        if (!hasCooldown) {
            if (CooldownResolver.getManagedRemainingCooldown(entity) <= 0) {
                entity.getPersistentData().m_128405_(PENDING_COOLDOWN, -1);
                CooldownResolver.clearManagedCooldown(entity);
            }
        }

        // A foreign swap is restored here only when the CURSED_TECHNIQUE effect is gone. While it
        // lasts, the restore is left to a tick handler, as the debug message states.
        try {
            if (!entity.getPersistentData().m_128471_("jjr_foreign_swap")) {
                return;
            }
            if (entity instanceof LivingEntity ypLe) {
                try {
                    if (ypLe.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
                        LOGGER.debug("[LanraVan] Foreign swap active, CURSED_TECHNIQUE running - deferring restore to tick handler");
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
            ForeignSwapHelper.restoreForeignSwap(entity);
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Error in foreign ability RETURN handler", e);
        }
    }

    /**
     * True only for technique 70, select index 3 to 8 inclusive, with Faith loaded and JJSK
     * detected. The cheap number checks come first.
     */
    private static boolean isInterceptedByFaith(int techniqueNumber, int selectIndex) {
        return techniqueNumber == 70
            && selectIndex >= 3
            && selectIndex <= 8
            && ModCompat.isFaithLoaded()
            && JJSKCompat.detect();
    }

    /**
     * Dynamic addon wheel names are consulted only for the normal variant. Shift casts, or a null
     * addon name, fall back to AbilityDisplayName.
     */
    private static String resolveConfiguredName(Entity entity, AbilityData ability, boolean shiftAllowed,
                                                int techniqueNumber, int selectIndex) {
        if (!shiftAllowed) {
            String addonName = AddonWheelSlots.dynamicName(entity, ability, techniqueNumber, selectIndex);
            if (addonName != null) {
                return addonName;
            }
        }
        return AbilityDisplayName.resolve(ability, shiftAllowed);
    }

    /**
     * Negative cooldowns are stored as 0.
     */
    private static void rememberDomainUnstable(Entity entity, int skillId, int configuredCooldown) {
        entity.getPersistentData().m_128405_(DOMAIN_COOLDOWN_SKILL_ID, skillId);
        entity.getPersistentData().m_128405_(DOMAIN_COOLDOWN_TICKS, Math.max(configuredCooldown, 0));
    }

    /**
     * Applies only to non-item casts of slots other than 20, by a living entity that won the
     * domain clash and still has DOMAIN_EXPANSION. In that case the deferred domain cooldown flag
     * is dropped and the UNSTABLE effect is removed.
     */
    private static void clearWonDomainCooldown(Entity entity, int selectIndex, boolean itemUse) {
        if (itemUse || selectIndex == 20 || !(entity instanceof LivingEntity living)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (!data.m_128471_(DOMAIN_CLASH_WON) || !living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())) {
            return;
        }
        data.m_128473_(DOMAIN_CAST_COOLDOWN_PENDING);
        living.m_21195_(JujutsucraftModMobEffects.UNSTABLE.get());
    }

    /**
     * The flag reflects only the latest cast: set for slots other than 20 and 21 during a won
     * domain, removed in every other case, including non-living entities, which return without
     * touching it.
     */
    private static void markWonDomainAbilityCast(Entity entity, int selectIndex) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        if (data.m_128471_(DOMAIN_CLASH_WON)
                && living.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
                && selectIndex != 20 && selectIndex != 21) {
            data.m_128379_(DOMAIN_CLASH_ABILITY_ACTIVE, true);
            return;
        }
        data.m_128473_(DOMAIN_CLASH_ABILITY_ACTIVE);
    }

    /**
     * Only slots 0 to 2 are weighted. Negative ticks start at 0. Example: 40 ticks with the Sukuna
     * body chestplate become 20; an attribute value of 1.0 then adds 20 * 0.7 = 14, giving 34. A
     * value of 1.7 or more adds nothing.
     */
    private static int applyWeaponWeightedBaseCooldown(Entity entity, int selectIndex, int cooldownTicks) {
        if (selectIndex < 0 || selectIndex > 2) {
            return cooldownTicks;
        }
        double ticks = Math.max(cooldownTicks, 0);
        if (entity instanceof LivingEntity living) {
            ItemStack chest = living.m_6844_(EquipmentSlot.CHEST);
            if (chest.m_41720_() == JujutsucraftModItems.SUKUNA_BODY_CHESTPLATE.get()) {
                ticks *= 0.5;
            }
            AttributeInstance attackDamage = living.m_21051_(Attributes.f_22281_);
            if (attackDamage != null) {
                ticks += 20.0 * Math.max(1.7 - attackDamage.m_22135_(), 0.0);
            }
        }
        return (int) Math.round(ticks);
    }

    /**
     * Blocked when cast requirements fail or the restriction helper refuses the ability; either
     * one is enough.
     */
    private static boolean isConfiguredRequirementBlocked(Entity entity, AbilityData ability,
                                                         JujutsucraftModVariables.PlayerVariables vars) {
        return !AdvancementHelper.meetsCastRequirements(entity, ability, vars)
                || AbilityRestrictionHelper.isBlocked(entity, ability);
    }

    /**
     * The enter and exit hooks bracket the cast in try/finally, so exit runs after a false return
     * or an exception as well.
     */
    private static boolean executeManagedForeignCast(
            Entity entity, JujutsucraftModVariables.PlayerVariables vars, int executionSkillId,
            double configuredCost, int configuredCooldown, boolean configuredPhysical) {
        AddonCastHooks.enterManagedStart(entity);
        try {
            return runManagedCast(entity, vars, executionSkillId, configuredCost,
                    configuredCooldown, configuredPhysical);
        } finally {
            AddonCastHooks.exitManagedStart(entity);
        }
    }

    /**
     * Returns false without a message for a null entity or variables and when an addon takes over
     * the start. Each other refusal sends dont_use. The caller undoes cooldown and swap state on
     * any false.
     */
    private static boolean runManagedCast(
            Entity entity, JujutsucraftModVariables.PlayerVariables vars, int executionSkillId,
            double configuredCost, int configuredCooldown, boolean configuredPhysical) {
        if (entity == null || vars == null) {
            return false;
        }
        if (!LogicStartProcedure.execute(entity)) {
            sendDontUseMessage(entity);
            return false;
        }
        if (entity instanceof Player player && player.m_5833_()) {
            sendDontUseMessage(entity);
            return false;
        }
        if (AddonCastHooks.addonHandlesManagedStart(entity, executionSkillId)) {
            return false;
        }
        boolean creative = AdvancementHelper.isCreative(entity);
        // Example: with 100 curse power and cost 30, 70 remains. A cost of 120 leaves -20 and is
        // refused. Creative players skip both the check and the deduction.
        double remainingCursePower = vars.PlayerCursePower - configuredCost;
        if (!creative) {
            if (remainingCursePower < 0.0) {
                sendDontUseMessage(entity);
                return false;
            }
            // 由 addon 自行扣除咒力时这里不扣
            if (!AddonCastHooks.addonPaysCost(executionSkillId)) {
                vars.PlayerCursePower = remainingCursePower;
            }
        }
        // This direct write does not pass through redirectSkillWrite, which covers only writes
        // inside the original body; the started skill comes from the addon hook instead.
        entity.getPersistentData().m_128347_(
                "skill", AddonCastHooks.resolveStartedSkill(entity, executionSkillId));
        ResetCounterProcedure.execute(entity);
        AddonCastHooks.afterManagedStart(entity, executionSkillId, configuredCost);
        // The effect is added with Integer.MAX_VALUE duration on the server only. While it lasts,
        // onAbilityEnd defers the foreign swap restore.
        if (entity instanceof LivingEntity living && !living.m_9236_().m_5776_()) {
            living.m_7292_(new MobEffectInstance(
                    JujutsucraftModMobEffects.CURSED_TECHNIQUE.get(),
                    Integer.MAX_VALUE, 0, false, false));
        }
        // Negative cooldowns become 0, and creative players keep any positive cooldown as just 1
        // tick, which also limits their mastery gain to 1.
        int cooldownTicks = Math.max(configuredCooldown, 0);
        if (creative && cooldownTicks > 0) {
            cooldownTicks = 1;
        }
        entity.getPersistentData().m_128405_(PENDING_COOLDOWN, cooldownTicks);
        entity.getPersistentData().m_128347_("COOLDOWN_TICKS", cooldownTicks);
        applyManagedForeignCooldown(entity, executionSkillId % 100, configuredPhysical,
                cooldownTicks);
        awardTechniqueMastery(entity, vars, executionSkillId, cooldownTicks);
        return true;
    }

    /**
     * effectKind 2 with COOLDOWN_TIME_COMBAT is used for physical casts, and 1 with COOLDOWN_TIME
     * otherwise. A zero cooldown, or a zero result from restartManagedCooldown, clears that kind
     * instead of adding an effect.
     */
    private static void applyManagedForeignCooldown(Entity entity, int selectIndex,
            boolean configuredPhysical, int cooldownTicks) {
        if (!(entity instanceof LivingEntity living)) {
            return;
        }
        int effectKind = configuredPhysical ? 2 : 1;
        MobEffect mobEffect = configuredPhysical
                ? JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()
                : JujutsucraftModMobEffects.COOLDOWN_TIME.get();
        if (cooldownTicks <= 0) {
            CooldownResolver.clearManagedCooldown(entity, effectKind);
            return;
        }
        // Amplifier 1 only for physical slots 0 to 2, the same slots that receive weapon
        // weighting.
        int amplifier = configuredPhysical && selectIndex >= 0 && selectIndex <= 2 ? 1 : 0;
        int managedCooldown = CooldownResolver.restartManagedCooldown(
                entity, effectKind, cooldownTicks, amplifier);
        if (managedCooldown <= 0) {
            CooldownResolver.clearManagedCooldown(entity, effectKind);
            return;
        }
        // The applying flag is true only while the effect is added and is reset in finally, even
        // if adding throws.
        CastCooldownContext.setApplying(true);
        try {
            living.m_7292_(new MobEffectInstance(
                    mobEffect, managedCooldown, amplifier, false, false));
        } finally {
            CastCooldownContext.setApplying(false);
        }
    }

    /**
     * Sent only on the server side, with the overlay flag set to true.
     */
    private static void sendDontUseMessage(Entity entity) {
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
        }
    }

    // 术式熟练度：每次施放按冷却（至少 1）累加 PlayerTechniqueUsedNumber，
    // 超过按难度缩放的阈值时授予 mastery_simple_domain / mastery_domain_expansion 成就。
    private static void awardTechniqueMastery(Entity entity, JujutsucraftModVariables.PlayerVariables vars,
                                              int executionSkillId, int cooldownTicks) {
        // Only server players are tracked; any other entity, or null variables, returns without
        // change.
        if (!(entity instanceof ServerPlayer player) || vars == null) {
            return;
        }
        // 游戏规则 JUJUTSU_GAIN_FAME 为 false 时整段跳过（不累计、不授予）
        if (!player.m_9236_().m_46469_().m_46207_(JujutsucraftModGameRules.JUJUTSU_GAIN_FAME)) {
            return;
        }
        // Each cast adds its cooldown ticks, with at least 1, so a 0-tick cast still counts once.
        double newTechniqueUsedNumber = vars.PlayerTechniqueUsedNumber + Math.round(Math.max(cooldownTicks, 1));
        vars.PlayerTechniqueUsedNumber = newTechniqueUsedNumber;
        int techniqueNumber = executionSkillId / 100;
        // Integer division: a difficulty rule of 25 gives 1 + 2 = 3, making the thresholds 12000
        // and 36000, or 6000 and 300 for technique 27. Any value from 0 to 9 keeps the scale at 1.
        int difficultyScale = 1 + player.m_9236_().m_46469_().m_46215_(JujutsucraftModGameRules.JUJUTSUUPGRADEDIFFICULTY) / 10;
        int threshold1 = (techniqueNumber != 27 ? 4000 : 2000) * difficultyScale;
        int threshold2 = (techniqueNumber != 27 ? 12000 : 100) * difficultyScale;
        if (newTechniqueUsedNumber > threshold1) {
            grantAdvancement(player, "jujutsucraft:mastery_simple_domain");
        }
        if (newTechniqueUsedNumber > threshold2) {
            grantAdvancement(player, "jujutsucraft:mastery_domain_expansion");
        }
    }

    /**
     * Returns silently for an unparsable id, an unknown advancement, or one already done.
     * Otherwise it awards every remaining criterion, which completes the advancement.
     */
    private static void grantAdvancement(ServerPlayer player, String advancementId) {
        ResourceLocation advId = ResourceLocation.m_135820_(advancementId);
        if (advId == null) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(advId);
        if (advancement == null) {
            return;
        }
        AdvancementProgress advancementprogress = player.m_8960_().m_135996_(advancement);
        if (advancementprogress.m_8193_()) {
            return;
        }
        for (String s : advancementprogress.m_8219_()) {
            player.m_8960_().m_135988_(advancement, s);
        }
    }
}
