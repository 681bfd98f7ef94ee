/*
 * Drives the entity editor through the test host and checks the entities.json that the config
 * manager writes and reloads. Each test opens the editor with a command, filters the list to one
 * entity and edits it through numbered text fields. It then reads the file back with entry() to
 * see what was saved. The file's bytes are captured before each test and written back afterwards,
 * or the file is deleted if it did not exist. A reload follows, so the in-memory overrides match
 * the file again for the next test.
 */
package com.lanravan;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.gui.EntityEditScreen;
import com.lanravan.client.gui.EntityListScreen;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.EntityDefaults;
import com.lanravan.network.SaveEntityPacket;

import host.ExampleHost;

/** Job 15: the entity editor, and the rules of the entities.json it writes. */
class EntityEditorTest {
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/entities.json");
    /**
     * Holds the file's bytes from before the test; null means the file did not exist, so restore
     * deletes whatever the test created.
     */
    private byte[] original;

    @BeforeEach
    void keep() throws Exception {
        original = Files.exists(file) ? Files.readAllBytes(file) : null;
    }

    @AfterEach
    void restore() throws Exception {
        host.mc.m_91152_(null);
        // One test drops the player to level 0 to check that non-operators are refused, so the
        // operator level is put back here.
        host.player.permissionLevel = 4;
        if (original != null) Files.write(file, original);
        else Files.deleteIfExists(file);
        // Reloading after the file is restored keeps overrides made by this test from carrying
        // into the next one.
        EntityConfigManager.load();
    }

    @Test
    void editSaveAndResetAnEntity() throws Exception {
        // Fields 1 to 3 of the edit screen are HP, damage multiplier and clash power, as the saved
        // keys show: typing 321 into field 1 comes back as maxHealth 321.0, and a valid save
        // returns to the list screen.
        openBayer();
        host.type(1, "321");
        host.type(2, "1.5");
        host.type(3, "40");
        host.click(find("Save"));
        assertInstanceOf(EntityListScreen.class, host.mc.f_91080_);
        JsonObject saved = entry("bayer");
        assertEquals(321.0, saved.get("maxHealth").getAsDouble());
        assertEquals(1.5, saved.get("damageMultiplier").getAsDouble());
        assertEquals(40.0, saved.get("clashingPower").getAsDouble());

        openBayer();
        // Reset Default deletes the entity's row from the file rather than writing the default
        // values into it.
        assertTrue(has(host.screen(), "[OVERRIDDEN]"));
        host.click(find("Reset Default"));
        assertNull(entry("bayer"), "reset removed the override from the file");
    }

    @Test
    void badInputAndNonOpAreRejected() throws Exception {
        // The checks run in order, and each failure keeps the edit screen open with its message: a
        // non-number first, then HP below 1, then a negative clash power. Since no save got
        // through, bayer has no row.
        openBayer();
        host.type(1, "abc");
        host.click(find("Save"));
        assertInstanceOf(EntityEditScreen.class, host.mc.f_91080_);
        assertTrue(has(host.screen(), "Invalid number!"));
        host.type(1, "0");
        host.click(find("Save"));
        assertTrue(has(host.screen(), "HP must be >= 1"));
        host.type(1, "300");
        host.type(3, "-2");
        host.click(find("Save"));
        assertTrue(has(host.screen(), "Clash power must be >= 0"));
        assertNull(entry("bayer"));

        // The server checks again: unknown ids, bad values and non-operators change nothing.
        LanraVanMain.NETWORK.sendToServer(new SaveEntityPacket("no_such_entity", 50, 1, false));
        // NaN is refused as a value even though it is a valid double.
        LanraVanMain.NETWORK.sendToServer(new SaveEntityPacket("bayer", Double.NaN, 1, false));
        // The values sent next are valid, so this refusal comes from the permission level alone.
        host.player.permissionLevel = 0;
        LanraVanMain.NETWORK.sendToServer(new SaveEntityPacket("bayer", 500, 2, false));
        assertNull(entry("bayer"));
        assertFalse(EntityConfigManager.hasOverride("bayer"));
    }

    @Test
    void loadDropsUnknownIdsMigratesLegacyClashAndDefaultsRemoveOverrides() throws Exception {
        EntityDefaults bayer = EntityDefaults.get("bayer");
        // Three rows: an id with no defaults, bayer at its default HP and damage with the legacy
        // clash of 18.0, and awasaka_jiro with HP 999 and the same legacy clash. After load the
        // first row is dropped. Bayer matches every default once its clash is migrated, so it
        // loses its override. Jiro keeps HP 999, with its clash moved to its default.
        Files.writeString(file, "{\"entities\":["
                + "{\"entityId\":\"ghost_mob\",\"maxHealth\":5,\"damageMultiplier\":1},"
                // 18.0 was bayer's old clash default: with default HP and damage the override goes away.
                + "{\"entityId\":\"bayer\",\"maxHealth\":" + bayer.getDefaultMaxHealth()
                + ",\"damageMultiplier\":" + bayer.getDefaultDamageMultiplier() + ",\"clashingPower\":18.0},"
                + "{\"entityId\":\"awasaka_jiro\",\"maxHealth\":999,\"damageMultiplier\":2,\"clashingPower\":18.0}]}");
        EntityConfigManager.load();
        assertFalse(EntityConfigManager.hasOverride("ghost_mob"));
        assertFalse(EntityConfigManager.hasOverride("bayer"));
        assertEquals(999.0, EntityConfigManager.getEffectiveMaxHealth("awasaka_jiro"));
        assertEquals(EntityDefaults.get("awasaka_jiro").getDefaultClashingPower(),
                EntityConfigManager.getEffectiveClashingPower("awasaka_jiro"));
        assertNull(entry("ghost_mob"), "the migration rewrote the file");
        assertNull(entry("bayer"));

        // Updating back to every default removes the override; a bad sync keeps what is there.
        EntityDefaults jiro = EntityDefaults.get("awasaka_jiro");
        // The synced entry has no entityId, and the existing jiro override survives it.
        EntityConfigManager.replaceConfigFromJson("{\"entities\":[{\"maxHealth\":1}]}");
        assertTrue(EntityConfigManager.hasOverride("awasaka_jiro"));
        // Passing all three default values makes the update equivalent to a reset.
        EntityConfigManager.update("awasaka_jiro", jiro.getDefaultMaxHealth(),
                jiro.getDefaultDamageMultiplier(), jiro.getDefaultClashingPower());
        assertFalse(EntityConfigManager.hasOverride("awasaka_jiro"));
    }

    /**
     * Types bayer into field 1 of the list screen and clicks Edit, then checks that the edit
     * screen's text shows the entity name in quotes.
     */
    private void openBayer() {
        host.command("/jjrb entityeditor");
        assertInstanceOf(EntityListScreen.class, host.mc.f_91080_);
        host.screen();
        host.type(1, "bayer");
        host.click(find("Edit >"));
        assertInstanceOf(EntityEditScreen.class, host.mc.f_91080_);
        assertTrue(has(host.screen(), "\"Bayer\""));
    }

    private JsonObject entry(String id) throws Exception {
        // Returns null when the file is missing or has no row with this id; every row is expected
        // to carry an entityId string.
        if (!Files.exists(file)) return null;
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("entities")) {
            if (e.getAsJsonObject().get("entityId").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }
}
