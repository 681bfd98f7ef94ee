/*
 * Adds coloured lines to an item's tooltip from values stored in its tag. The tooltip handler
 * first checks for any of five keys. It then writes a passive line, using getPassiveDisplay to
 * turn the stored name into a sentence. An active line follows, with ability and technique names
 * looked up in the config manager, plus a cooldown line when one is stored.
 */
package com.lanravan;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Detects items with CursedToolData NBT and appends skill information to their
 * tooltip.
 */
public class CursedToolTooltipHandler {

    @SubscribeEvent
    public void onItemTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        if (stack.m_41619_())
            return;

        CompoundTag tag = stack.m_41783_();
        if (tag == null)
            return;

        // Check if tool has any CursedToolData-like NBT
        boolean hasAnyData = tag.m_128441_("PassiveAbility") ||
                tag.m_128441_("ActiveAbility") ||
                tag.m_128441_("ActiveAbilityId") ||
                tag.m_128441_("Power") ||
                tag.m_128441_("CursePower");
        // An item carrying only Power or CursePower passes this check but gets no lines, since
        // neither value is shown below.
        if (!hasAnyData)
            return;

        List<Component> tooltip = event.getToolTip();

        // ===== Display Passive Ability =====
        String passive = tag.m_128461_("PassiveAbility");
        // The passive line appears only when a non-empty name is stored.
        if (!passive.isEmpty()) {
            String passiveDisplay = getPassiveDisplay(passive);
            tooltip.add(Component.m_237113_("[Passive] ")
                    .m_130940_(ChatFormatting.AQUA)
                    .m_7220_(Component.m_237113_(passiveDisplay)
                            .m_130940_(ChatFormatting.WHITE)));
        }

        // ===== Display Active Ability (supports both ActiveAbilityId and ActiveAbility tags) =====
        int activeId = tag.m_128441_("ActiveAbilityId") ? tag.m_128451_("ActiveAbilityId") : tag.m_128451_("ActiveAbility");
        // Reading an int from a missing key gives 0, so an item with neither key, or with an id of
        // 0 or below, gets no active line.
        if (activeId > 0) {
            String activeName = "Unknown Ability";
            String ctName = "";
            // The same key decides both lookups. An ActiveAbilityId value is resolved as an
            // ability id; otherwise the ActiveAbility value is resolved as a skill id, so the two
            // numbering schemes are never mixed.
            AbilityData ab = tag.m_128441_("ActiveAbilityId") ?
                CTConfigManager.getAbilityByAbilityId(activeId) :
                CTConfigManager.getAbilityBySkillId(activeId);
            // If no ability is found, the line still appears with the fallback name and no
            // technique suffix; the technique name is added only when both lookups succeed.
            if (ab != null) {
                activeName = ab.getDisplayName();
                CTData ct = tag.m_128441_("ActiveAbilityId") ?
                    CTConfigManager.getCtByAbilityId(activeId) :
                    CTConfigManager.getCtBySkillId(activeId);
                if (ct != null) {
                    ctName = " (" + ct.getName() + ")";
                }
            }
            tooltip.add(Component.m_237113_("[Active] ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(activeName + ctName)
                            .m_130940_(ChatFormatting.WHITE)));

            // Cooldown info
            int cooldownTicks = tag.m_128451_("Cooldown");
            // Cooldown is stored in ticks and shown in seconds at 20 ticks each with one decimal,
            // so 50 ticks prints 2.5s. A zero or missing value prints nothing, and this line is
            // reached only when an active line was written.
            if (cooldownTicks > 0) {
                tooltip.add(Component.m_237113_("  Cooldown: ")
                        .m_130940_(ChatFormatting.GRAY)
                        .m_7220_(Component.m_237113_(
                                String.format("%.1fs", cooldownTicks / 20.0))
                                .m_130940_(ChatFormatting.YELLOW)));
            }
        }
    }

    /**
     * Maps known passive names to a sentence for the tooltip; an unknown name is shown exactly as
     * stored.
     */
    private String getPassiveDisplay(String passive) {
        return switch (passive) {
            case "CANCEL_CURSED_TECHNIQUE" -> "Disrupt and cancel cursed techniques on hit";
            case "UNSTABLE" -> "Destabilize target cursed energy on hit";
            case "REMOVE_INFINITY" -> "Pierce through Infinity";
            case "DAMAGE_REDUCTION" -> "Reduce incoming damage while held";
            case "POISON_ON_HIT" -> "Poison target on hit";
            case "SLOW_ON_HIT" -> "Slow target on hit";
            case "WITHER_ON_HIT" -> "Wither target on hit";
            case "FIRE_ON_HIT" -> "Ignite target on hit";
            default -> passive;
        };
    }
}
