/*
 * Drives the Kenjaku config editor through the test host and checks how KenjakuConfigManager
 * normalises kenjaku.json when it loads. Every test works on the real file under the run
 * directory. keep() snapshots its bytes before each test, and restore() writes them back and
 * reloads the manager, so a test may overwrite the file and the next test still starts from the
 * same config. The editor test opens the screen with /jjrb kenjaku, types into fields by index and
 * clicks Save, then reads the saved JSON back through weights().
 */
package com.lanravan;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.gui.KenjakuConfigScreen;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.network.SaveKenjakuConfigPacket;

import host.ExampleHost;

/** Job 16: the Kenjaku editor, and how kenjaku.json is normalised. */
class KenjakuEditorTest {
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/kenjaku.json");
    private byte[] original;

    @BeforeEach
    void keep() throws Exception {
        original = Files.readAllBytes(file);
        host.said();
    }

    @AfterEach
    void restore() throws Exception {
        // Permission level 4 is put back because one test drops it to 0 partway through; without
        // this, later commands in the class would be refused.
        host.mc.m_91152_(null);
        host.player.permissionLevel = 4;
        // The file is written first and then reloaded, so the manager's in-memory config matches
        // the restored bytes and not whatever a test loaded.
        Files.write(file, original);
        KenjakuConfigManager.load();
    }

    @Test
    void editAWeightAndSave() throws Exception {
        host.command("/jjrb kenjaku");
        assertInstanceOf(KenjakuConfigScreen.class, host.mc.f_91080_);
        host.screen();
        // With "gojo" in field 2 and "77" in field 1, the checks below find 77.0 under key "2"
        // while key "1" keeps 115.0.
        host.type(2, "gojo");
        host.type(1, "77");
        host.click(find("Save"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Kenjaku config saved and synced")));
        assertEquals(77.0, weights().get("2").getAsDouble());
        assertEquals(115.0, weights().get("1").getAsDouble(), "other weights kept");
    }

    @Test
    void badWeightNonOpAndMalformedPayloadChangeNothing() throws Exception {
        host.command("/jjrb kenjaku");
        host.screen();
        // A negative weight is rejected by the screen itself: it stays open and shows the error,
        // and the final file comparison shows nothing was saved.
        host.type(1, "-3");
        host.click(find("Save"));
        assertInstanceOf(KenjakuConfigScreen.class, host.mc.f_91080_);
        assertTrue(has(host.screen(), "Weight must be >= 0"));
        host.mc.m_91152_(null);

        // Packets are sent directly here, without the screen's checks: first a payload that is not
        // valid JSON, which the server reports as a failed save.
        LanraVanMain.NETWORK.sendToServer(new SaveKenjakuConfigPacket("{broken"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Failed to save Kenjaku config")));
        // Next comes a well-formed payload from a player at permission level 0, which is refused.
        host.player.permissionLevel = 0;
        LanraVanMain.NETWORK.sendToServer(new SaveKenjakuConfigPacket(
                "{\"kenjaku\":{\"ctWeights\":{\"1\":1.0}}}"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Insufficient permissions")));
        // A full text comparison with the snapshot shows that none of the three attempts changed
        // the file.
        assertEquals(new String(original), Files.readString(file));
    }

    @Test
    void loadForcesTargetingDropsUnpreferredAndFillsMissingWeights() throws Exception {
        // On load, gradeWeight 99 and distancePenalty 5 are replaced by the AUTOMATIC_ constants.
        // Technique 2 keeps its 10, technique 3 reads 0, and the missing key "1" comes back as
        // 115.
        Files.writeString(file, "{\"kenjaku\":{\"gradeWeight\":99,\"distancePenalty\":5,"
                + "\"ctWeights\":{\"3\":40.0,\"2\":10.0}}}");
        KenjakuConfigManager.load();
        assertEquals(KenjakuConfigManager.AUTOMATIC_GRADE_WEIGHT, KenjakuConfigManager.getConfig().getGradeWeight());
        assertEquals(KenjakuConfigManager.AUTOMATIC_DISTANCE_PENALTY, KenjakuConfigManager.getConfig().getDistancePenalty());
        assertEquals(0.0, KenjakuConfigManager.getWeight(3), "technique 3 is not a preferred one");
        assertEquals(10.0, KenjakuConfigManager.getWeight(2));
        assertEquals(115.0, KenjakuConfigManager.getWeight(1), "missing preferred weight gets its default");

        // A broken file falls back to defaults and is left on disk as it was.
        Files.writeString(file, "{not json");
        KenjakuConfigManager.load();
        // Technique 2 now reads 125, not the 10 loaded a moment earlier, so a parse failure resets
        // the config to defaults instead of keeping the previous one.
        assertEquals(125.0, KenjakuConfigManager.getWeight(2));
        assertEquals("{not json", Files.readString(file));
        assertFalse(KenjakuConfigManager.getConfig().getCtWeights().containsKey(3));
    }

    /**
     * Reads ctWeights straight from disk, so the checks see what Save wrote and not only the
     * manager's memory.
     */
    private JsonObject weights() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("kenjaku").getAsJsonObject("ctWeights");
    }
}
