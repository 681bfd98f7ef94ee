/*
 * Injected at the head of the procedure's execute, the hook runs a chain of early returns that
 * each leave the procedure alone, and it cancels the call only when every check passes. The checks
 * cover the target's type, the source being a Player, persistent flags and friend_num on both
 * entities, the target's head slot, and finally JjcRequirementHelper. A cancelled call also sends
 * the player the dont_use translatable message when m_5776_ on the player's level is false.
 */
package com.lanravan.mixin;

import com.lanravan.util.JjcRequirementHelper;

import net.mcreator.jujutsucraft.entity.EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.procedures.TenShadowsTechniqueProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels a sneaking owner's return of an ambushing Mahoraga that wears the wheel
 * unless the owner meets the Mahoraga wheel requirements.
 */
@Mixin(value = TenShadowsTechniqueProcedure.class, remap = false)
public class TenShadowsTechniqueMixin {

    /**
     * Because the injection is at HEAD and cancellable, ci.cancel() skips the whole procedure for
     * this call, while returning without cancelling lets it run as normal.
     */
    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void blockLockedMahoragaWheelReturn(LevelAccessor world, double x, double y, double z,
                                                       Entity entity, Entity sourceentity, CallbackInfo ci) {
        if (!(entity instanceof EightHandledSwordDivergentSilaDivineGeneralMahoragaEntity))
            return;
        if (!(sourceentity instanceof Player player))
            return;
        // m_6144_ must be true on the source, otherwise the procedure is not intercepted.
        if (!sourceentity.m_6144_())
            return;
        if (!entity.getPersistentData().m_128471_("Ambush"))
            return;
        // An entity flagged domain_entity is left to the procedure even when Ambush is set.
        if (entity.getPersistentData().m_128471_("domain_entity"))
            return;

        // friend_num is compared as a double. A value of 0 on the target passes straight through.
        // Otherwise it must equal the source's value exactly: 12.0 and 12.0 match, 12.0 and 0.0 do
        // not.
        double friendNum = entity.getPersistentData().m_128459_("friend_num");
        if (friendNum == 0d || friendNum != sourceentity.getPersistentData().m_128459_("friend_num"))
            return;

        if (!hasMahoragaWheelHead(entity))
            return;
        // Only a player who fails the requirement check reaches the cancel.
        if (JjcRequirementHelper.meetsMegumiMahoragaWheelRequirements(sourceentity))
            return;

        // The message depends on this level check, but the cancel below happens either way.
        if (!player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
        }
        ci.cancel();
    }

    /**
     * True only for a LivingEntity whose head-slot item is one of the two Mahoraga helmet items;
     * any other entity type yields false.
     */
    private static boolean hasMahoragaWheelHead(Entity entity) {
        if (entity instanceof LivingEntity living) {
            ItemStack head = living.m_6844_(EquipmentSlot.HEAD);
            return head.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                    || head.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get();
        }
        return false;
    }
}
