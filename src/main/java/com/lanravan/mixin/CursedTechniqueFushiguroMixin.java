/*
 * Stops the Fushiguro technique procedure from running its tick when skill 618 is selected but
 * JjcRequirementHelper reports the Mahoraga wheel requirements as unmet. It does so only when the
 * entity shows signs of a wheel execution. When blocked, the handler clears the selected skill and
 * the cnt9 counter, strips the cursed technique effect, tells a player it cannot be used, and
 * cancels the procedure. Requirement checks run before isWheelExecution, so the cheaper early
 * exits come first.
 */
package com.lanravan.mixin;

import com.lanravan.util.JjcRequirementHelper;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.CursedTechniqueFushiguroProcedure;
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

@Mixin(value = CursedTechniqueFushiguroProcedure.class, remap = false)
public class CursedTechniqueFushiguroMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void blockLockedMahoragaWheelTick(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo ci) {
        if (entity == null)
            return;

        // The skill value is stored as a double, so it is rounded before the integer comparison;
        // 617.6 would still match 618.
        int selectedSkill = (int) Math.round(entity.getPersistentData().m_128459_("skill"));
        if (selectedSkill != 618)
            return;
        if (JjcRequirementHelper.meetsMegumiMahoragaWheelRequirements(entity))
            return;
        if (!isWheelExecution(entity))
            return;

        // Both values are reset before cancelling, so the next tick does not find the same skill
        // and counter state again.
        entity.getPersistentData().m_128347_("cnt9", 0);
        entity.getPersistentData().m_128347_("skill", 0);

        if (entity instanceof LivingEntity livingEntity) {
            livingEntity.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
        }

        // The action-bar message is sent only on the server side, which avoids a duplicate from
        // the client copy of the entity.
        if (entity instanceof Player player && !player.m_9236_().m_5776_()) {
            player.m_5661_(Component.m_237115_("jujutsu.message.dont_use"), true);
        }

        ci.cancel();
    }

    /**
     * Returns true as soon as any one sign matches: cnt9 equal to 2, a wheel or body helmet on the
     * head, or a selected technique name equal to the wheel helmet's translated name. An entity
     * without the player-variables capability can only pass through the first two checks.
     */
    private static boolean isWheelExecution(Entity entity) {
        if (entity.getPersistentData().m_128459_("cnt9") == 2)
            return true;
        if (hasWheelHead(entity))
            return true;

        JujutsucraftModVariables.PlayerVariables variables = entity
                .getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (variables == null)
            return false;

        // The comparison uses the translated display string, so it matches only when the stored
        // name was produced with the same language as this lookup.
        String wheelSelectName = Component.m_237115_("item.jujutsucraft.mahoraga_wheel_helmet").getString();
        return wheelSelectName.equals(variables.PlayerSelectCurseTechniqueName);
    }

    /**
     * Non-living entities have no equipment slot to inspect, so they never count as wearing the
     * helmet.
     */
    private static boolean hasWheelHead(Entity entity) {
        if (!(entity instanceof LivingEntity livingEntity))
            return false;
        ItemStack headItem = livingEntity.m_6844_(EquipmentSlot.HEAD);
        return headItem.m_41720_() == JujutsucraftModItems.MAHORAGA_WHEEL_HELMET.get()
                || headItem.m_41720_() == JujutsucraftModItems.MAHORAGA_BODY_HELMET.get();
    }
}
