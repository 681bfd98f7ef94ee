/*
 * Removes a Mahoraga wheel or body helmet from a server player's head slot at the end of each
 * player tick. This happens only when PlayerFlag_B is set and the player is not permitted to wear
 * it. Wearers keep it if their resolved techniques include 16 or JjcRequirementHelper accepts
 * them. Otherwise the slot is overwritten, related persistent values are reset, the
 * cursed-technique effect is removed and a message is shown.
 */
package com.lanravan;

import com.lanravan.util.JjcRequirementHelper;
import com.lanravan.util.PlayerTechniqueState;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MahoragaWheelRequirementHandler {
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Only server players are handled, so the removal happens once, on the server side.
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!player.m_6084_()) return;
        ItemStack head = player.m_6844_(EquipmentSlot.HEAD);
        if (!isMahoragaWheel(head)) return;
        JujutsucraftModVariables.PlayerVariables vars = player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        // If the capability is missing or PlayerFlag_B is false, the helmet is left in place.
        if (vars == null || !vars.PlayerFlag_B) return;
        CompoundTag data = player.getPersistentData();
        // Technique state is built from both technique slots plus the foreign-swap flag, the saved
        // original slot and the saved value. This way technique 16 is looked for across the swap
        // data and not only in the current primary slot.
        PlayerTechniqueState techniques = PlayerTechniqueState.resolve(vars.PlayerCurseTechnique, vars.PlayerCurseTechnique2, data.m_128471_("jjr_foreign_swap"), data.m_128451_("jjr_foreign_orig_slot"), data.m_128459_("jjr_foreign_orig_t"));
        if (techniques.hasTechnique(16)) return;
        if (JjcRequirementHelper.meetsMegumiMahoragaWheelRequirements(player)) return;
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.getPersistentData().m_128347_("cnt9", 0.0);
        // Rounding tolerates a double stored slightly off: 617.9999 rounds to 618 and is cleared,
        // while any other skill value is kept.
        if ((int) Math.round(player.getPersistentData().m_128459_("skill")) == 618) player.getPersistentData().m_128347_("skill", 0.0);
        player.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
    }
    private static boolean isMahoragaWheel(ItemStack stack) { return stack.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get() || stack.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get(); }
}
