/*
 * Tests the CT editor screens and the CT config they write. The screens are driven through the
 * host, and ct_balance.json is read back after each step. The file's bytes are copied before each
 * test; afterwards they are written back and CTConfigManager is reloaded, so the loaded config
 * matches the file again. The screen is closed and operator level 4 is restored. The tests cover:
 * the search, create, edit, save and reset flow; the create dialog's validation; how load treats
 * malformed, partial and legacy files; and save packets from a non-operator being ignored.
 */
package com.lanravan.client.gui;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.TestHost;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.SorcererRank;
import com.lanravan.network.SaveCTPacket;
import com.lanravan.network.SaveMiscConfigPacket;

import host.ExampleHost;

/** Job 10: the CT editor, and the rules of the CT config it writes. */
class CTEditorTest {
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/ct_balance.json");
    private byte[] original;

    @BeforeEach
    void keep() throws Exception {
        // A copy is taken before each test because several tests overwrite the file or reset it to
        // defaults.
        original = Files.readAllBytes(file);
    }

    @AfterEach
    void restore() throws Exception {
        host.mc.m_91152_(null);
        host.player.permissionLevel = 4;
        Files.write(file, original);
        // Writing the file back does not change the loaded config; only this reload does.
        CTConfigManager.load();
    }

    @Test
    void searchCreateEditAddAbilitySaveAndReset() throws Exception {
        host.command("/jjrb cteditor");
        host.screen();
        // In the list screen, widget 1 filters the CT list by name, as the two assertions below
        // show.
        host.type(1, "gojo");
        List<String> list = host.screen();
        assertTrue(has(list, "Gojo Satoru"), String.join("\n", list));
        assertFalse(has(list, "Ryomen Sukuna"));
        // The filter is cleared before the Create CT button is looked for.
        host.type(1, "");

        host.click(find("Create CT"));
        host.screen();
        // In the create dialog, widget 5 is the name and widget 6 the technique number (see the
        // validation test).
        host.type(5, "Tidal Test");
        host.click(find("Create"));
        assertInstanceOf(CTEditScreen.class, host.mc.f_91080_);
        // Creating a CT already writes it to the file, before any Save.
        CTData created = fromFile("Tidal Test");
        assertNotNull(created, "SaveCTPacket wrote the new CT");
        assertTrue(created.isCustomCategory());

        // Pick an ability from another CT, then set damage 2.5 on the G3 tab.
        host.click(find("+"));
        assertInstanceOf(AbilityPickerScreen.class, host.mc.f_91080_);
        host.screen();
        host.type(1, "blue strike");
        host.click(find("Blue Strike"));
        host.mc.f_91080_.m_7379_();
        assertInstanceOf(CTEditScreen.class, host.mc.f_91080_);
        host.click(find("G3"));
        host.screen();
        // On the G3 tab, widget 3 is the damage value; the other grades keep their own values.
        host.type(3, "2.5");
        host.click(find("Save"));

        CTData saved = fromFile("Tidal Test");
        assertEquals(2.5, saved.getDamageForRank(SorcererRank.GRADE_3));
        // Grade 1 stays at 1.0, the value a new CT gets.
        assertEquals(1.0, saved.getDamageForRank(SorcererRank.GRADE_1));
        assertTrue(saved.getAbilities().stream().anyMatch(a -> a.getDisplayName().contains("Blue Strike")),
                "picked ability saved");
        // Reading from CTConfigManager checks the server-side config as well as the file.
        assertEquals(2.5, CTConfigManager.get(saved.getCtId()).getDamageForRank(SorcererRank.GRADE_3), "synced back");

        // Back to the list, which shows the new CT; Reset Defaults drops it from file and list.
        host.click(find("Back"));
        assertInstanceOf(CTListScreen.class, host.mc.f_91080_);
        host.tick(1);
        host.screen();
        host.type(1, "tidal");
        assertTrue(has(host.screen(), "Tidal Test"));
        // Reset Defaults removes the custom CT from the file, from the open list and from
        // CTConfigManager.
        host.click(find("Reset Defaults"));
        assertNull(fromFile("Tidal Test"));
        assertFalse(has(host.screen(), "Tidal Test"));
        assertNull(CTConfigManager.get(saved.getCtId()));
    }

    @Test
    void createDialogRejectsBadInput() {
        host.command("/jjrb cteditor");
        host.screen();
        host.click(find("Create CT"));
        host.screen();
        host.type(5, "");
        host.click(find("Create"));
        assertTrue(has(host.screen(), "Name cannot be empty!"));
        host.type(5, "X");
        host.type(6, "3");
        host.click(find("Create"));
        // Technique number 3 lies outside the ranges allowed for custom CTs, so the dialog refuses
        // it.
        assertTrue(has(host.screen(), "Custom CTs must use 52-69, 75-79!"));
        host.type(6, "ab");
        host.click(find("Create"));
        assertTrue(has(host.screen(), "Invalid technique number!"));
        // A refused create leaves the list screen open and adds nothing to the config.
        assertInstanceOf(CTListScreen.class, host.mc.f_91080_);
        assertFalse(CTConfigManager.getAll().stream().anyMatch(ct -> ct.getName().equals("X")));
    }

    @Test
    void loadRepairsMalformedAndKeepsPartialFiles() throws Exception {
        // Malformed: defaults come back and are written over the broken file.
        Files.writeString(file, "{ not json", StandardCharsets.UTF_8);
        CTConfigManager.load();
        // A file that is not JSON is replaced by the defaults, and they are saved over it.
        assertEquals("Gojo Satoru", CTConfigManager.getCtByTechniqueNumber(2).getName());
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertTrue(root.getAsJsonArray("cursedTechniques").size() > 10);

        // Partial: one CT with a few fields and an unknown one; missing fields take defaults.
        JsonObject ct = new JsonObject();
        // A CT with only an id, a name, a technique number and one unknown field; the unknown
        // field must not break the load.
        ct.addProperty("ctId", 2);
        ct.addProperty("name", "Only Gojo");
        ct.addProperty("techniqueNumber", 2);
        ct.addProperty("bogusField", 7);
        JsonArray arr = new JsonArray();
        arr.add(ct);
        JsonObject partial = new JsonObject();
        // Version 51 marks the file as current, so this load does not migrate it.
        partial.addProperty("jjcDataVersion", 51);
        partial.add("cursedTechniques", arr);
        Files.writeString(file, partial.toString(), StandardCharsets.UTF_8);
        CTConfigManager.load();
        CTData gojo = CTConfigManager.get(2);
        assertEquals("Only Gojo", gojo.getName());
        // Fields absent from the file load as defaults, so grade 1 damage is 1.0.
        assertEquals(1.0, gojo.getDamageForRank(SorcererRank.GRADE_1));
        assertNull(CTConfigManager.getCtByTechniqueNumber(1), "a partial file is not refilled with every default");

        // A legacy file without jjcDataVersion is migrated and backed up once.
        Path backup = file.resolveSibling("ct_balance.pre-jjc51.json");
        // The backup is deleted first, so its existence afterwards proves this load created it.
        Files.deleteIfExists(backup);
        partial.remove("jjcDataVersion");
        Files.writeString(file, partial.toString(), StandardCharsets.UTF_8);
        CTConfigManager.load();
        assertTrue(Files.exists(backup));
        // The migrated file is rewritten with version 51.
        assertEquals(51, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("jjcDataVersion").getAsInt());
        Files.delete(backup);

        // Reset brings every default back and saves it.
        CTConfigManager.resetToDefaults();
        // After reset, Sukuna is back at technique number 1 in the file.
        assertEquals(1, fromFile("Ryomen Sukuna").getTechniqueNumber());
    }

    @Test
    void saveFromNonOpIsIgnored() throws Exception {
        host.player.permissionLevel = 0;
        // A copy made through JSON, so renaming it does not touch the loaded Gojo.
        CTData gojo = CTData.fromJson(CTConfigManager.getCtByTechniqueNumber(2).toJson());
        gojo.setName("Hacked");
        LanraVanMain.NETWORK.sendToServer(new SaveCTPacket(gojo.toJson().toString()));
        // The packet from a permission-0 sender leaves both the file and the loaded config
        // unchanged.
        assertNull(fromFile("Hacked"));
        assertFalse(CTConfigManager.getAll().stream().anyMatch(ct -> ct.getName().equals("Hacked")));

        host.said();
        LanraVanMain.NETWORK.sendToServer(new SaveMiscConfigPacket("{\"misc\":{\"blackFlashBaseChance\":50}}"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Insufficient permissions")));
        // The base chance stays at 0.2, although the packet asked for 50.
        assertEquals(0.2, com.lanravan.data.MiscConfigManager.getConfig().getBlackFlashBaseChance(), 1e-9);
    }

    /**
     * Parses the file afresh on each call and returns the first CT with exactly this name, or null
     * if there is none.
     */
    private CTData fromFile(String name) throws Exception {
        for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("cursedTechniques")) {
            CTData ct = CTData.fromJson(e.getAsJsonObject());
            if (ct.getName().equals(name)) return ct;
        }
        return null;
    }
}
