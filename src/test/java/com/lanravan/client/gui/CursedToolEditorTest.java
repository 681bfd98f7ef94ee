/*
 * Tests the cursed-tool editor, which writes stat tags onto an item held by the server-side
 * player. One test gives a gavel, opens the editor, clicks the item slot at its computed position,
 * picks the held item and saves typed values. It then reads the tags on the server player's held
 * stack. The other test sends save packets directly: for an out-of-range slot, for an empty slot
 * and, as a non-operator, for the held slot; none of them may write anything. After each test the
 * screen is closed, operator level is restored and both the server and the client main hand are
 * emptied.
 */
package com.lanravan.client.gui;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.lanravan.LanraVanMain;
import com.lanravan.TestHost;
import com.lanravan.network.SaveCursedToolPacket;

import host.ExampleHost;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Job 12: the cursed-tool editor writes the held item's tags on the server. */
class CursedToolEditorTest {
    private final ExampleHost host = TestHost.get();

    @AfterEach
    void restore() {
        host.mc.m_91152_(null);
        host.player.permissionLevel = 4;
        host.player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        host.mc.f_91074_.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
    }

    @Test
    void editorSavesStatsOntoTheHeldItem() {
        host.give("jujutsucraft:gavel", 1);
        // The server's inventory reaches the client on the next tick.
        host.tick(1);
        // The slot number the editor is expected to report once the item is loaded.
        int slot = host.player.m_150109_().f_35977_;

        host.command("/jjrb cursedtooleditor");
        Screen screen = host.mc.f_91080_;
        assertInstanceOf(CursedToolEditorScreen.class, screen);
        // The item slot (32 px, centred, 30 px under the panel top), then the held item in the picker.
        int panelH = Math.min(340, screen.f_96544_ - 16);
        host.click(screen.f_96543_ / 2, (screen.f_96544_ - panelH) / 2 + 30 + 16);
        host.click(find("jujutsucraft:gavel"));
        assertTrue(has(host.screen(), "Slot #" + slot), "item loaded");

        // Fields 1 and 5 hold Power and CursePower, as the tag checks show.
        host.type(1, "7.5");
        host.type(5, "2.0");
        host.click(find("SAVE"));
        CompoundTag tag = host.player.m_21205_().m_41783_();
        assertEquals(7.5, tag.m_128459_("Power"));
        assertEquals(2.0, tag.m_128459_("CursePower"));
        // slash_color is saved as slash_blue although the test never sets it.
        assertEquals("slash_blue", tag.m_128461_("slash_color"));
    }

    @Test
    void badSlotsAndNonOpSendersChangeNothing() {
        // A new untagged stack, so any tag found on it later can only have come from a packet.
        ItemStack held = new ItemStack(Items.f_42717_);
        host.player.m_8061_(EquipmentSlot.MAINHAND, held);
        int slot = host.player.m_150109_().f_35977_;
        // Slot 99 lies outside the inventory.
        LanraVanMain.NETWORK.sendToServer(tool(99));
        // A slot that is not the held one and stays empty.
        LanraVanMain.NETWORK.sendToServer(tool(slot == 0 ? 1 : 0));
        host.player.permissionLevel = 0;
        // The held slot, sent after permission drops to 0.
        LanraVanMain.NETWORK.sendToServer(tool(slot));
        assertFalse(held.m_41782_(), "no tag written");
        assertTrue(host.player.m_150109_().m_8020_(slot == 0 ? 1 : 0).m_41619_());
    }

    private static SaveCursedToolPacket tool(int slot) {
        // Every field is fixed except the slot.
        return new SaveCursedToolPacket(slot, 9, 1, 1, 1, 1, "", "", "", "", 0, "", 20);
    }
}
