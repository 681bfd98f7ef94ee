/*
 * Tests the misc editor and the effect-cost editor, which both save to misc.json, and how
 * MiscConfigManager reads that file. The file's bytes are copied before each test, written back
 * afterwards and reloaded, and the screen is closed. The tests cover: the misc screen saving only
 * when every value is valid; effect-cost rows being saved and refused; a misc save keeping the
 * effect costs; and load keeping defaults for missing or broken entries.
 */
package com.lanravan.client.gui;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.TestHost;
import com.lanravan.data.EffectCost;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;

import host.ExampleHost;

/** Jobs 13 and 14: the misc and effect-cost editors, and how misc.json is read. */
class MiscEditorTest {
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/misc.json");
    private byte[] original;

    @BeforeEach
    void keep() throws Exception {
        original = Files.readAllBytes(file);
    }

    @AfterEach
    void restore() throws Exception {
        host.mc.m_91152_(null);
        Files.write(file, original);
        // The reload brings the loaded config back in line with the restored file.
        MiscConfigManager.load();
    }

    @Test
    void miscScreenSavesValidValuesOnly() throws Exception {
        host.command("/jjrb misc");
        assertInstanceOf(MiscScreen.class, host.mc.f_91080_);
        host.screen();
        // Widget 1 on the misc screen is the Black Flash base chance, in percent.
        host.type(1, "1.5");
        host.click(find("Save"));
        assertEquals(1.5, misc().get("blackFlashBaseChance").getAsDouble());
        assertEquals(1.5, MiscConfigManager.getConfig().getBlackFlashBaseChance());
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Misc config saved and synced.")));

        host.screen();
        host.type(1, "3");
        // Widget 2 holds the Six Eyes multiplier. A value of 2 is outside 0.0-1.0, so the whole
        // save is refused, including the 3 typed into widget 1.
        host.type(2, "2");
        host.click(find("Save"));
        assertTrue(has(host.screen(), "Six Eyes multiplier must be 0.0-1.0"));
        assertEquals(1.5, misc().get("blackFlashBaseChance").getAsDouble(), "nothing saved");
    }

    @Test
    void effectCostScreenSavesRowsAndMiscSaveKeepsThem() throws Exception {
        host.command("/jjrb effectcosts");
        assertInstanceOf(EffectCostScreen.class, host.mc.f_91080_);
        host.click(find("+ Add Row"));
        host.screen();
        // In the first row, widget 4 is the effect id and widget 6 the CE cost per second.
        host.type(4, "minecraft:speed");
        host.type(6, "3");
        host.click(find("Save"));
        JsonObject row = misc().getAsJsonArray("effectCosts").get(0).getAsJsonObject();
        assertEquals("minecraft:speed", row.get("effect").getAsString());
        assertEquals(3.0, row.get("cePerSecond").getAsDouble());
        assertEquals(1, MiscConfigManager.getConfig().getEffectCosts().size());

        // A second row for the same effect at every level, then an unknown effect: both refused.
        host.click(find("+ Add Row"));
        host.screen();
        // Differs from the first row only in case and is still caught as a duplicate, reported in
        // lower case.
        host.type(7, "Minecraft:Speed");
        host.type(9, "1");
        host.click(find("Save"));
        assertTrue(has(host.screen(), "minecraft:speed every level is listed twice."));
        host.type(7, "nosuch");
        host.click(find("Save"));
        assertTrue(has(host.screen(), "Unknown effect 'nosuch'."));
        // Both refused saves leave only the first row in the file.
        assertEquals(1, misc().getAsJsonArray("effectCosts").size());

        // The misc editor saves its own values and keeps the effect costs.
        host.command("/jjrb misc");
        host.click(find("Save"));
        // The misc screen's save rewrites the file but keeps the one effect-cost row.
        assertEquals(1, misc().getAsJsonArray("effectCosts").size());
    }

    @Test
    void loadKeepsDefaultsForWhatIsMissingOrBroken() throws Exception {
        // Only one misc value is given. The first row uses a legacy per-level array of three
        // costs, and the second row has an empty effect.
        Files.writeString(file, "{\"misc\":{\"sixEyesCeReductionBase\":0.3,\"effectCosts\":"
                + "[{\"effect\":\"minecraft:speed\",\"cePerSecond\":[1,2,5]},{\"effect\":\"\"}]}}", StandardCharsets.UTF_8);
        MiscConfigManager.load();
        MiscConfig c = MiscConfigManager.getConfig();
        assertEquals(0.3, c.getSixEyesCeReductionBase());
        // The missing Black Flash base chance falls back to its default of 0.2.
        assertEquals(0.2, c.getBlackFlashBaseChance());
        List<EffectCost> rows = c.getEffectCosts();
        assertEquals(3, rows.size(), "legacy per-level array expands, empty effect dropped");
        // The third row takes the last array value, 5, and applies at any level.
        assertEquals(5.0, rows.get(2).getCePerSecond());
        assertTrue(rows.get(2).isAnyLevel());

        // No "misc" object: the config in use stays.
        Files.writeString(file, "{\"other\":1}", StandardCharsets.UTF_8);
        MiscConfigManager.load();
        // A file with no misc object leaves the config from the earlier load in place, still 0.3.
        assertEquals(0.3, MiscConfigManager.getConfig().getSixEyesCeReductionBase());

        // Broken JSON or a non-number value: defaults.
        Files.writeString(file, "{\"misc\":{\"sixEyesCeReductionBase\":\"lots\"}}", StandardCharsets.UTF_8);
        MiscConfigManager.load();
        // A string where a number is expected resets to the default 0.1, not to the 0.3 loaded
        // before.
        assertEquals(0.1, MiscConfigManager.getConfig().getSixEyesCeReductionBase());
    }

    /**
     * Reads the file afresh on each call, so assertions see what was last saved.
     */
    private JsonObject misc() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("misc");
    }
}
