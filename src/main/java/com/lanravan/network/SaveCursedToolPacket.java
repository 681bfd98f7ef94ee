/*
 * Writes client-edited cursed tool values into the tag of an item in the sender's inventory. The
 * client sends a slot index plus every editable value in a fixed field order. The server checks
 * the sender, the slot range and that the stack is not empty, then writes each value under its key
 * and calls m_6596_ on the inventory. The active ability id is also mapped through CTConfigManager
 * to a skill id stored under a second key. Nothing is broadcast; only that item's tag changes.
 */
package com.lanravan.network;

import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Paquete del cliente al servidor para guardar una Cursed Tool modificada.
 * Incluye el slot donde se encuentra la herramienta y todos los datos editables.
 */
public class SaveCursedToolPacket {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    /**
     * Slot index as the client sent it; checked against m_6643_() before any use.
     */
    private final int slotIndex;
    private final double power;
    private final double range;
    private final double reach;
    private final double knockback;
    private final double cursePower;
    private final String color1;
    private final String color2;
    private final String color3;
    private final String slashColor;
    /**
     * Ability id from the client, stored unchanged under ActiveAbilityId and translated for
     * ActiveAbility.
     */
    private final int activeAbility;
    private final String passiveAbility;
    private final int cooldown;

    public SaveCursedToolPacket(int slotIndex, double power, double range, double reach, double knockback,
                                double cursePower, String color1, String color2, String color3, String slashColor,
                                int activeAbility, String passiveAbility, int cooldown) {
        this.slotIndex = slotIndex;
        this.power = power;
        this.range = range;
        this.reach = reach;
        this.knockback = knockback;
        this.cursePower = cursePower;
        this.color1 = color1;
        this.color2 = color2;
        this.color3 = color3;
        this.slashColor = slashColor;
        this.activeAbility = activeAbility;
        this.passiveAbility = passiveAbility;
        this.cooldown = cooldown;
    }

    public SaveCursedToolPacket(FriendlyByteBuf buf) {
        // Reads must follow encode's order exactly (int, five doubles, four strings, int, string,
        // int); moving one field on either side misreads every later field.
        this.slotIndex = buf.readInt();
        this.power = buf.readDouble();
        this.range = buf.readDouble();
        this.reach = buf.readDouble();
        this.knockback = buf.readDouble();
        this.cursePower = buf.readDouble();
        // Every string shares the 256 limit used in encode.
        this.color1 = buf.m_130136_(256);
        this.color2 = buf.m_130136_(256);
        this.color3 = buf.m_130136_(256);
        this.slashColor = buf.m_130136_(256);
        this.activeAbility = buf.readInt();
        this.passiveAbility = buf.m_130136_(256);
        this.cooldown = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.slotIndex);
        buf.writeDouble(this.power);
        buf.writeDouble(this.range);
        buf.writeDouble(this.reach);
        buf.writeDouble(this.knockback);
        buf.writeDouble(this.cursePower);
        buf.m_130072_(this.color1, 256);
        buf.m_130072_(this.color2, 256);
        buf.m_130072_(this.color3, 256);
        buf.m_130072_(this.slashColor, 256);
        buf.writeInt(this.activeAbility);
        buf.m_130072_(this.passiveAbility, 256);
        buf.writeInt(this.cooldown);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null || !sender.m_20310_(2)) {
                LOGGER.warn("[LanraVan] Unauthorized SaveCursedTool attempt from {}",
                        sender != null ? sender.m_7755_().getString() : "unknown");
                return;
            }

            // Bounds example: if m_6643_() returns 41, indexes 0 to 40 pass, while -1 and 41 are
            // logged and refused.
            if (this.slotIndex < 0 || this.slotIndex >= sender.m_150109_().m_6643_()) {
                LOGGER.warn("[LanraVan] Invalid slot index {} from {}", this.slotIndex, sender.m_7755_().getString());
                return;
            }

            ItemStack stack = sender.m_150109_().m_8020_(this.slotIndex);
            // Empty stacks are refused before a tag is fetched, so no data is attached to them.
            if (stack.m_41619_()) {
                LOGGER.warn("[LanraVan] Empty slot {} from {}", this.slotIndex, sender.m_7755_().getString());
                return;
            }

            // All values below go into this one tag under fixed keys, whose exact spellings mix
            // cases such as Power and slash_color.
            CompoundTag tag = stack.m_41784_();

            // Update numeric values
            tag.m_128347_("Power", this.power);
            tag.m_128347_("Range", this.range);
            tag.m_128347_("Reach", this.reach);
            tag.m_128347_("Knockback", this.knockback);
            tag.m_128347_("CursePower", this.cursePower);

            // Update color strings
            tag.m_128359_("color1", this.color1);
            tag.m_128359_("color2", this.color2);
            tag.m_128359_("color3", this.color3);
            tag.m_128359_("slash_color", this.slashColor);

            // Update abilities
            tag.m_128405_("ActiveAbilityId", this.activeAbility);
            // "ActiveAbility" stores the skill ID of the chosen ability
            AbilityData activeAbilityData = CTConfigManager.getAbilityByAbilityId(this.activeAbility);
            if (activeAbilityData != null) {
                tag.m_128405_("ActiveAbility", activeAbilityData.getSkillId());
            } else {
                // If no data exists, keep ActiveAbility aligned with the requested value
                tag.m_128405_("ActiveAbility", this.activeAbility);
            }
            // The passive ability is stored as the raw string with no lookup, and the cooldown as
            // the raw int with no range check.
            tag.m_128359_("PassiveAbility", this.passiveAbility);
            tag.m_128405_("Cooldown", this.cooldown);

            // Sync changes
            sender.m_150109_().m_6596_();

            // Only power, range and cursePower are logged; colors and abilities are not.
            LOGGER.info("[LanraVan] Cursed Tool modified in slot {} by {}: Power={}, Range={}, CursePower={}",
                    this.slotIndex, sender.m_7755_().getString(), this.power, this.range, this.cursePower);
        });
        ctx.setPacketHandled(true);
    }
}
