/*
 * Drives the per-player technique editor end to end through the test host and checks the
 * per-player JSON stores it writes to the world folder. keep() snapshots the three store files and
 * the player's two technique values before each test. restore() then writes the files back, or
 * deletes those that did not exist, reloads the manager from disk and pushes the reloaded override
 * to the client cache, so a test may overwrite any store freely. The first two tests work through
 * commands, screen clicks and a network packet; the third writes raw JSON and checks how load()
 * filters, migrates and serves it.
 */
package com.lanravan.client.gui;

import static com.lanravan.TestHost.find;
import static com.lanravan.TestHost.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.LanraVanMain;
import com.lanravan.TestHost;
import com.lanravan.client.data.ClientPlayerCTOverrideCache;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.network.SetPlayerCT2Packet;

import host.ExampleHost;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;

/** Job 11: the per-player CT editor, and the rules of the per-player stores. */
class PlayerEditorTest {
    /**
     * The stores any test may rewrite; keep() and restore() loop over exactly these names.
     */
    private static final String[] FILES = {"jjrb_player_ct_overrides.json", "jjrb_player_ct2.json", "jjrb_player_fingers.json"};
    private final ExampleHost host = TestHost.get();
    /**
     * Original bytes by file name; a missing key means the file did not exist before the test, so
     * restore() deletes it instead of writing it.
     */
    private final Map<String, byte[]> kept = new HashMap<>();
    private JujutsucraftModVariables.PlayerVariables vars;
    private double technique;
    private double technique2;

    @BeforeEach
    void keep() throws Exception {
        for (String f : FILES) {
            Path p = world(f);
            // Only files that exist are recorded, which is how restore() tells an absent file from
            // an empty one.
            if (Files.exists(p)) kept.put(f, Files.readAllBytes(p));
        }
        // vars must be present here; without the capability the next line fails with a
        // NullPointerException before any test runs.
        vars = host.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        technique = vars.PlayerCurseTechnique;
        technique2 = vars.PlayerCurseTechnique2;
    }

    @AfterEach
    void restore() throws Exception {
        host.mc.m_91152_(null);
        // A test may lower the permission level (the non-op case sets 0), so it is set back to 4
        // before the next test.
        host.player.permissionLevel = 4;
        for (String f : FILES) {
            if (kept.containsKey(f)) Files.write(world(f), kept.get(f));
            else Files.deleteIfExists(world(f));
        }
        // Reloading after the files are put back drops whatever a test left in the manager's
        // memory; the cache update then mirrors the reloaded override, or null, on the client.
        PlayerCTOverrideManager.load(host.server);
        ClientPlayerCTOverrideCache.set(PlayerCTOverrideManager.getOverride(host.player.m_20148_()));
        // The editor's CT2 buttons write these fields directly, so they are reset from the values
        // keep() recorded.
        vars.PlayerCurseTechnique = technique;
        vars.PlayerCurseTechnique2 = technique2;
    }

    @Test
    void saveOverrideSetCt2AndResetFromTheEditor() throws Exception {
        String uuid = host.player.m_20148_().toString();
        // The primary technique is set to 2 first, so the editor edits technique 2 and clearing
        // CT2 later falls back to 2.
        host.command("/jjrb ct set Dev 2");
        host.command("/jjrb playereditor");
        assertInstanceOf(PlayerListScreen.class, host.mc.f_91080_);
        host.click(find("Dev"));
        assertInstanceOf(PlayerCTEditScreen.class, host.mc.f_91080_);

        host.screen();
        // Writes 3.5 into the field at index 3; the asserts below find 3.5 among the
        // damage-by-rank values, so that field feeds a rank's damage.
        host.type(3, "3.5");
        host.click(find("Save"));
        JsonObject overrides = read("jjrb_player_ct_overrides.json");
        assertTrue(overrides.has(uuid), overrides.toString());
        // The save must reach the override file, keyed by UUID, and the client cache, while the
        // global config for technique 2 keeps its own values.
        assertTrue(ClientPlayerCTOverrideCache.get().getDamageByRank().containsValue(3.5), "pushed to the player");
        assertFalse(CTConfigManager.getCtByTechniqueNumber(2).getDamageByRank().containsValue(3.5), "global CT untouched");

        host.click(find("CT2"));
        // Picking entry #1 stores 1 in the CT2 file and sets PlayerCurseTechnique2 to 1.0 on the
        // server copy.
        host.click(find("#1  Ryomen Sukuna"));
        assertEquals(1, read("jjrb_player_ct2.json").get(uuid).getAsInt());
        assertEquals(1.0, vars.PlayerCurseTechnique2);
        // Clearing removes the UUID key rather than storing 0, and the player's CT2 falls back to
        // the primary technique, 2.0.
        host.click(find("None / Clear CT2"));
        assertFalse(read("jjrb_player_ct2.json").has(uuid));
        assertEquals(2.0, vars.PlayerCurseTechnique2);

        // Reset deletes the override from the file, leaves the client cache null and returns to
        // the player list.
        host.click(find("Reset Override"));
        assertFalse(read("jjrb_player_ct_overrides.json").has(uuid));
        assertNull(ClientPlayerCTOverrideCache.get());
        assertInstanceOf(PlayerListScreen.class, host.mc.f_91080_);
    }

    @Test
    void unchangedSaveStoresNothingAndNonOpIsIgnored() throws Exception {
        UUID uuid = host.player.m_20148_();
        host.command("/jjrb ct set Dev 2");
        host.command("/jjrb playereditor");
        host.click(find("Dev"));
        // Saving without edits matches the global technique, so no override is stored and the
        // screen says it was cleared.
        host.click(find("Save"));
        assertNull(PlayerCTOverrideManager.getOverride(uuid));
        assertTrue(has(host.screen(), "No changes vs global, override cleared"));

        // At permission level 0 the packet asking for CT2 3 has no effect; getCt2Override reports
        // 0, the value for no stored CT2.
        host.player.permissionLevel = 0;
        LanraVanMain.NETWORK.sendToServer(new SetPlayerCT2Packet(uuid.toString(), 3));
        assertEquals(0, PlayerCTOverrideManager.getCt2Override(uuid));
    }

    @Test
    void storesSkipBadEntriesMigrateAndMatchByTechnique() throws Exception {
        // nameUUIDFromBytes gives the same UUIDs for a and b on every run.
        UUID a = UUID.nameUUIDFromBytes("a".getBytes());
        UUID b = UUID.nameUUIDFromBytes("b".getBytes());
        JsonObject ov = new JsonObject();
        ov.add(a.toString(), CTConfigManager.getCtByTechniqueNumber(2).toJson());
        // This key is not a UUID, so load() must drop it.
        ov.add("not-a-uuid", CTConfigManager.getCtByTechniqueNumber(3).toJson());
        write("jjrb_player_ct_overrides.json", ov.toString());
        // a holds CT2 0 and fingers -2; the asserts show a 0 CT2 is left out of the map and -2
        // fingers reads back as 0.
        write("jjrb_player_ct2.json", "{\"" + a + "\": 0, \"" + b + "\": 5}");
        write("jjrb_player_fingers.json", "{\"" + a + "\": -2, \"" + b + "\": 4}");
        Path backup = world("jjrb_player_ct_overrides.pre-jjc51.json");
        // The backup must not exist beforehand, so its presence after load() proves load() made
        // it.
        Files.deleteIfExists(backup);

        PlayerCTOverrideManager.load(host.server);
        // Only a's override survives the load, so the snapshot holds one entry.
        assertEquals(1, PlayerCTOverrideManager.snapshot().size());
        assertEquals(2, PlayerCTOverrideManager.getOverride(a).getTechniqueNumber());
        // a's override is for technique 2, so asking for technique 3 gives null.
        assertNull(PlayerCTOverrideManager.getOverrideForTechnique(a, 3), "an override for another technique counts as none");
        assertEquals(Map.of(b, 5), PlayerCTOverrideManager.snapshotCt2());
        assertEquals(0, PlayerCTOverrideManager.getFingers(a));
        assertEquals(4, PlayerCTOverrideManager.getFingers(b));
        // A file without a data version is backed up once and rewritten at version 51 without the bad key.
        assertTrue(Files.exists(backup));
        JsonObject rewritten = read("jjrb_player_ct_overrides.json");
        assertEquals(51, rewritten.get("_jjcDataVersion").getAsInt());
        assertFalse(rewritten.has("not-a-uuid"));
        Files.delete(backup);

        // Storing -3 fingers or a CT2 of 0 removes b's key from the file rather than writing the
        // value.
        PlayerCTOverrideManager.setFingers(b, -3);
        assertFalse(read("jjrb_player_fingers.json").has(b.toString()));
        PlayerCTOverrideManager.setCt2Override(b, 0);
        assertFalse(read("jjrb_player_ct2.json").has(b.toString()));
    }

    private Path world(String name) {
        // The same world folder the manager reads and writes, so read() sees exactly what the
        // manager stored.
        return TestHost.run("world").resolve(name);
    }

    private JsonObject read(String name) throws Exception {
        return JsonParser.parseString(Files.readString(world(name))).getAsJsonObject();
    }

    private void write(String name, String json) throws Exception {
        Files.writeString(world(name), json, StandardCharsets.UTF_8);
    }
}
