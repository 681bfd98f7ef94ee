// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Holds 36 main, four armour and one off-hand slot, all starting empty, and maps slot numbers and
 * equipment slots onto them.
 */
public class Inventory {
    private final ItemStack[] items = new ItemStack[36];
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offhand = ItemStack.f_41583_;
    public int f_35977_;

    public Inventory(Player player) {
        java.util.Arrays.fill(items, ItemStack.f_41583_);
        java.util.Arrays.fill(armor, ItemStack.f_41583_);
    }

    /** Slots 0-35 main, 36-39 armour (feet to head), 40 off hand. */
    public int m_6643_() {
        return 41;
    }

    public ItemStack m_8020_(int slot) {
        if (slot < 36) return items[slot];
        if (slot < 40) return armor[slot - 36];
        return offhand;
    }

    /** setItem: same slot numbers as getItem */
    public void m_6836_(int slot, ItemStack stack) {
        if (slot < 36) items[slot] = stack;
        else if (slot < 40) armor[slot - 36] = stack;
        else offhand = stack;
    }

    /**
     * Empty in this stub, unlike Minecraft's setChanged, which increments the inventory's change
     * counter.
     */
    public void m_6596_() {
    }

    ItemStack bySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> items[f_35977_];
            case OFFHAND -> offhand;
            case FEET -> armor[0];
            case LEGS -> armor[1];
            case CHEST -> armor[2];
            case HEAD -> armor[3];
        };
    }

    void setBySlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> items[f_35977_] = stack;
            case OFFHAND -> offhand = stack;
            case FEET -> armor[0] = stack;
            case LEGS -> armor[1] = stack;
            case CHEST -> armor[2] = stack;
            case HEAD -> armor[3] = stack;
        }
    }
}
