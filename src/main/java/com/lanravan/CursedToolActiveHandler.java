package com.lanravan;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.AbilityRestrictionHelper;
import com.lanravan.util.AdvancementHelper;
import com.lanravan.util.JjcRequirementHelper;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the active ability on a Cursed Tool.
 *
 * <p>Cursed tools have NBT tags: {@code ActiveAbilityId} or {@code ActiveAbility}
 * (skillId) and {@code Cooldown} (ticks). When a player right-clicks a cursed tool
 * while holding it, this fires the defined ability and applies cooldown.
 *
 * <p>The ability's technique is temporarily set for the duration of the cast via the
 * JJC variables system.
 */
public class CursedToolActiveHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        // The cast to ServerPlayer below needs this check, for item cooldowns and the cast call.
        if (!(player instanceof ServerPlayer)) return;

        ItemStack weapon = player.m_21205_();
        if (weapon.m_41619_()) return;

        CompoundTag tag = weapon.m_41783_();
        if (tag == null) return;
        if (!tag.m_128441_("ActiveAbilityId") && !tag.m_128441_("ActiveAbility")) return;

        // Prefer explicit ability id from the item tag if present
        int activeAbilityRef = tag.m_128441_("ActiveAbilityId") ? tag.m_128451_("ActiveAbilityId") : tag.m_128451_("ActiveAbility");
        if (activeAbilityRef <= 0) return;

        // Resolve to an AbilityData
        AbilityData activeAbility;
        if (tag.m_128441_("ActiveAbilityId")) {
            // Stored id is an explicit Cursed Tool ability id
            activeAbility = CTResolver.getAbilityByAbilityIdForPlayer(player, activeAbilityRef);
        } else {
            // Legacy stored id is a skill id — resolve via skill mapping
            activeAbility = CTResolver.getAbilityBySkillIdForPlayer(player, activeAbilityRef);
        }
        if (activeAbility == null) return;

        int activeSkillId = activeAbility.getSkillId();

        // Skip if ability is disabled
        if (!activeAbility.isEnabled()) return;

        // Validate advancement requirements
        JujutsucraftModVariables.PlayerVariables casterVars =
                player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (!AdvancementHelper.meetsCastRequirements(player, activeAbility, casterVars)) return;

        // Validate ability runtime restrictions
        if (AbilityRestrictionHelper.isBlocked(player, activeAbility)) return;

        // Validate JJC requirements
        if (JjcRequirementHelper.isBlocked(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player, activeSkillId / 100, activeSkillId % 100, activeAbility)) return;

        // Check cooldown
        int cooldownTicks = tag.m_128451_("Cooldown");
        // Cooldowns are tracked per item type, so every stack of the same item shares one timer.
        // The cooldown starts before the cast runs.
        if (cooldownTicks > 0) {
            if (((ServerPlayer) player).m_36335_().m_41519_(weapon.m_41720_())) {
                return;
            }
            ((ServerPlayer) player).m_36335_().m_41524_(weapon.m_41720_(), cooldownTicks);
        }

        // Decode skillId to technique numbers for the JJC variable swap
        int techniqueNumber = activeSkillId / 100;
        // The skill id is split back the same way it is built: 503 gives technique 5 and select 3.
        int selectIndex = activeSkillId % 100;
        if (techniqueNumber <= 0) return;

        // Use the capability to properly sync PlayerVariables to the client
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(capturedVars -> {
                    // The values are captured before any swap so the finally block can put them
                    // back.
                    // Save original state
                    boolean usingSecondTechnique = capturedVars.SecondTechnique;
                    // Every field the cast procedure may change is saved, not only the two being
                    // swapped.
                    double origPrimaryTechnique = capturedVars.PlayerCurseTechnique;
                    double origSecondaryTechnique = capturedVars.PlayerCurseTechnique2;
                    double origSelect = capturedVars.PlayerSelectCurseTechnique;
                    double origCost = capturedVars.PlayerSelectCurseTechniqueCost;
                    double origCostOrigin = capturedVars.PlayerSelectCurseTechniqueCostOrgin;
                    String origName = capturedVars.PlayerSelectCurseTechniqueName;
                    boolean origPassive = capturedVars.PassiveTechnique;
                    boolean origPhysical = capturedVars.PhysicalAttack;
                    boolean origNoChange = capturedVars.noChangeTechnique;
                    boolean origFlagShift = capturedVars.flag_shift;

                    // Preserve slot routing (PlayerCurseTechnique vs PlayerCurseTechnique2) when swapping in the ability's technique+select
                    if (usingSecondTechnique) {
                        capturedVars.PlayerCurseTechnique2 = techniqueNumber;
                    } else {
                        capturedVars.PlayerCurseTechnique = techniqueNumber;
                    }
                    capturedVars.PlayerSelectCurseTechnique = selectIndex;

                    // Sync once on the server so StartCursedTechniqueProcedure sees the capability variables on the server.
                    capturedVars.syncPlayerVariables(player);
                    try {

                        // Mark that we're firing a cursed tool active ability.
                        player.getPersistentData().m_128379_("jjr_ctool_firing", true);

                        // Store the active skill for the duration of the cast
                        player.getPersistentData().m_128405_("jjr_active_skill", activeSkillId);
                        // Each cast starts with jjr_shift_used cleared.
                        player.getPersistentData().m_128379_("jjr_shift_used", false);

                        // Store the actual original values of the swapped technique slot and select.
                        player.getPersistentData().m_128347_("jjr_ctool_orig_t",
                                usingSecondTechnique ? origSecondaryTechnique : origPrimaryTechnique);
                        // The pre-swap slot and select values stay readable in persistent data
                        // only while the cast runs.
                        player.getPersistentData().m_128347_("jjr_ctool_orig_s", origSelect);

                        // Fire the ability — at this point PlayerCurseTechnique matches the tool's ability.
                        StartCursedTechniqueProcedure.execute(
                                player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
                        LOGGER.debug("[LanraVan] Cursed Tool active ability fired: abilityId={}, skillId={} (t={}, s={})",
                                activeAbilityRef, activeSkillId, techniqueNumber, selectIndex);

                    } catch (Exception e) {
                        LOGGER.error("[LanraVan] Error firing cursed tool active ability", e);
                    } finally {
                        // The finally block clears the firing flags even when the procedure
                        // throws.
                        player.getPersistentData().m_128379_("jjr_ctool_firing", false);
                        player.getPersistentData().m_128473_("jjr_ctool_orig_t");
                        player.getPersistentData().m_128473_("jjr_ctool_orig_s");

                        // With the foreign swap flag set, only re-sync instead of restoring
                        if (player.getPersistentData().m_128471_("jjr_foreign_swap")) {
                            capturedVars.syncPlayerVariables(player);
                            return;
                        }

                        // Restore ALL modified PlayerVariables — including slot-directed technique
                        capturedVars.PlayerCurseTechnique = origPrimaryTechnique;
                        capturedVars.PlayerCurseTechnique2 = origSecondaryTechnique;
                        capturedVars.PlayerSelectCurseTechnique = origSelect;
                        capturedVars.PlayerSelectCurseTechniqueCost = origCost;
                        capturedVars.PlayerSelectCurseTechniqueCostOrgin = origCostOrigin;
                        capturedVars.PlayerSelectCurseTechniqueName = origName;
                        capturedVars.PassiveTechnique = origPassive;
                        capturedVars.PhysicalAttack = origPhysical;
                        capturedVars.noChangeTechnique = origNoChange;
                        capturedVars.flag_shift = origFlagShift;

                        // Re-sync the original values back to the client
                        capturedVars.syncPlayerVariables(player);
                    }
                });
    }
}
