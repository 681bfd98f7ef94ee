/*
 * Backs up the five config files before each test, then writes them back (deleting any that did
 * not exist) and reloads and rebroadcasts every config afterwards, so each test can overwrite live
 * configs freely. The first test walks the hub menu to the import screen, then builds a bundle
 * from ConfigBundle.serialize, edits three sections, saves it to a file and sends that file's text
 * in an ImportConfigBundlePacket, checking the chat reply, the files on disk and the loaded
 * values. The second test covers malformed, partial and unauthorised bundles.
 */
package com.lanravan;

import static com.lanravan.TestHost.find;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.gui.ImportConfirmScreen;
import com.lanravan.client.gui.JJRBMenuScreen;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.ConfigBundle;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.network.ImportConfigBundlePacket;

import host.ExampleHost;

/**
 * Job 18: config export and import. The hub's Export and the import screen's "Choose File" open a
 * native LWJGL tinyfd file dialog; headless it falls back to reading a path from the process's
 * standard input (and returns null at end of input, which cancels). So the tests stop short of the
 * dialog: they check the bundle Export would write, then send the chosen file's text the way
 * ClientConfigTransfer.importBundleFromFile does.
 */
class ConfigTransferTest {
    /**
     * One file per bundle section; keep and restore both walk this array, so a file added here is
     * backed up and restored too.
     */
    private static final String[] FILES = {"ct_balance.json", "entities.json", "overall.json", "misc.json", "kenjaku.json"};
    private final ExampleHost host = TestHost.get();
    /**
     * A file missing from this map did not exist before the test, which is why restore deletes it
     * instead of writing it.
     */
    private final Map<String, byte[]> original = new HashMap<>();

    @BeforeEach
    void keep() throws Exception {
        for (String f : FILES) {
            Path p = config(f);
            if (Files.exists(p)) original.put(f, Files.readAllBytes(p));
        }
        host.said();
    }

    @AfterEach
    void restore() throws Exception {
        // The permission level is reset because the second test drops it to 0; the files are
        // written before the load calls so the managers reread the restored bytes, and
        // broadcastAllConfigs then pushes them to the client.
        host.mc.m_91152_(null);
        host.player.permissionLevel = 4;
        for (String f : FILES) {
            if (original.containsKey(f)) Files.write(config(f), original.get(f));
            else Files.deleteIfExists(config(f));
        }
        CTConfigManager.load();
        EntityConfigManager.load();
        OverallConfigManager.load();
        MiscConfigManager.load();
        KenjakuConfigManager.load();
        LanraVanMain.broadcastAllConfigs();
    }

    @Test
    void exportedBundleImportsThroughTheConfirmScreen() throws Exception {
        host.command("/jjrb");
        assertInstanceOf(JJRBMenuScreen.class, host.mc.f_91080_);
        // Export is only looked up, not clicked, since clicking would open the native file dialog.
        find("Export");
        host.click(find("Import"));
        assertInstanceOf(ImportConfirmScreen.class, host.mc.f_91080_);
        host.click(find("Choose File"));
        // Choose File is clicked with neither confirmation box ticked, so the screen must stay
        // open.
        assertInstanceOf(ImportConfirmScreen.class, host.mc.f_91080_, "nothing happens before both boxes are ticked");
        host.click(find("Cancel"));
        assertInstanceOf(JJRBMenuScreen.class, host.mc.f_91080_);

        JsonObject bundle = JsonParser.parseString(ConfigBundle.serialize()).getAsJsonObject();
        for (String part : new String[] {ConfigBundle.VERSION_KEY, "ct", "entity", "overall", "misc", "kenjaku"}) {
            assertTrue(bundle.has(part), part);
        }
        // The bundle is stamped with the version, and the import test fails if the stamp differs.
        assertEquals("1.0.0", bundle.get(ConfigBundle.VERSION_KEY).getAsString(), "the version mods.toml gives");
        JsonObject bayer = new JsonObject();
        bayer.addProperty("entityId", "bayer");
        bayer.addProperty("maxHealth", 444.0);
        bayer.addProperty("damageMultiplier", 2.0);
        JsonArray entities = new JsonArray();
        entities.add(bayer);
        bundle.getAsJsonObject("entity").add("entities", entities);
        // Sets weight 33.0 for key "2" and maxLevel 55 below, so each edit can be found afterwards
        // on disk and in the managers.
        bundle.getAsJsonObject("kenjaku").getAsJsonObject("kenjaku").getAsJsonObject("ctWeights").addProperty("2", 33.0);
        bundle.getAsJsonObject("overall").getAsJsonObject("overall").getAsJsonObject("leveling").addProperty("maxLevel", 55);
        Path chosen = TestHost.run("exported_bundle.json");
        Files.writeString(chosen, bundle.toString());

        // The text goes through a real file, as on import; success means entities.json holds 444.0
        // and the in-memory effective max health of that entity is 444.0 as well.
        LanraVanMain.NETWORK.sendToServer(new ImportConfigBundlePacket(Files.readString(chosen)));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Config bundle imported and synced")));
        assertTrue(Files.readString(config("entities.json")).contains("444.0"));
        assertEquals(33.0, read("kenjaku.json").getAsJsonObject("kenjaku").getAsJsonObject("ctWeights").get("2").getAsDouble());
        assertEquals(55, read("overall.json").getAsJsonObject("overall").getAsJsonObject("leveling").get("maxLevel").getAsInt());
        assertEquals(444.0, EntityConfigManager.getEffectiveMaxHealth("bayer"));
        assertEquals(55, OverallConfigManager.getConfig().getLeveling().getMaxLevel());
    }

    @Test
    void malformedPartialAndUnauthorisedBundles() throws Exception {
        byte[] kenjaku = Files.readAllBytes(config("kenjaku.json"));
        // Truncated JSON throws straight from applyOnServer; "[1,2]" parses but is not an object,
        // so the packet's catch reports failure and kenjaku.json stays byte-for-byte the same.
        assertThrows(RuntimeException.class, () -> ConfigBundle.applyOnServer("{\"entity\":"));
        LanraVanMain.NETWORK.sendToServer(new ImportConfigBundlePacket("[1,2]"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Failed to import config bundle")));
        assertArrayEquals(kenjaku, Files.readAllBytes(config("kenjaku.json")));

        // Only the parts present as objects are replaced; the rest stay as they were.
        byte[] overall = Files.readAllBytes(config("overall.json"));
        // "overall" is a number, not an object, so overall.json is untouched, while the kenjaku
        // section is replaced whole: weight 2 becomes 7.0 and weight 1, absent here, reverts to
        // its default of 115.0.
        LanraVanMain.NETWORK.sendToServer(new ImportConfigBundlePacket(
                "{\"overall\":5,\"kenjaku\":{\"kenjaku\":{\"ctWeights\":{\"2\":7.0}}}}"));
        assertEquals(7.0, KenjakuConfigManager.getWeight(2));
        assertEquals(115.0, KenjakuConfigManager.getWeight(1), "weights missing from the bundle get defaults");
        assertArrayEquals(overall, Files.readAllBytes(config("overall.json")));

        // Level 0 is below the operator level 2 the packet demands, so the weight must still be
        // 7.0.
        host.player.permissionLevel = 0;
        LanraVanMain.NETWORK.sendToServer(new ImportConfigBundlePacket(
                "{\"kenjaku\":{\"kenjaku\":{\"ctWeights\":{\"2\":1.0}}}}"));
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Insufficient permissions")));
        assertEquals(7.0, KenjakuConfigManager.getWeight(2));
    }

    private static Path config(String name) {
        return TestHost.run("config/lanravan/" + name);
    }

    private static JsonObject read(String name) throws Exception {
        return JsonParser.parseString(Files.readString(config(name))).getAsJsonObject();
    }
}
