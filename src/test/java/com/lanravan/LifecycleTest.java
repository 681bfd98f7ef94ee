/*
 * Checks the mod's lifecycle hooks by posting real Forge events to the running test host and
 * watching configs, player stores, client caches and files. The per-player stores are JSON files
 * in the world folder reached through store(). saveStores() and restoreStores() snapshot their
 * text, put it back and reload both player managers, so tests can add entries for made-up players
 * and still leave the shared server as it was. Private state is reached by reflection: the network
 * channel's index map and two handlers' static maps. Client sync shows as a version counter rising
 * or a config object being replaced.
 */
package com.lanravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.lanravan.client.data.ClientLevelingData;
import com.lanravan.client.data.ClientPlayerCTOverrideCache;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.CTData;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.PlayerLevelingManager;
import com.lanravan.data.RuntimeAbilityScanner;
import com.lanravan.network.OpenCTEditorPacket;
import com.lanravan.network.SpeedsterFxPacket;

import host.ExampleHost;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.junit.jupiter.api.Test;

/** Jobs 1-4: mod start, server start (stores, broadcast, delayed scan), login sync, server stop. */
class LifecycleTest {
    /**
     * These three files are snapshotted and restored together by saveStores and restoreStores.
     */
    private static final String[] STORES = {"jjrb_player_leveling.json", "jjrb_player_ct_overrides.json", "jjrb_player_ct2.json"};
    private final ExampleHost host = TestHost.get();
    private final Path scanFile = TestHost.run("config/lanravan/ability_scan.json");

    @Test
    void modStartRegistersPacketsAndLoadsConfigs() throws Exception {
        // Job 1: the configs were loaded (defaults written) under config/lanravan at common setup.
        for (String f : new String[] {"ct_balance.json", "misc.json", "kenjaku.json", "overall.json"}) {
            assertTrue(Files.exists(TestHost.run("config/lanravan/" + f)), f);
        }
        assertFalse(CTConfigManager.getAll().isEmpty());

        // Every packet is on the channel, discriminators in list order (first and last of the list).
        Map<?, ?> byIndex = null;
        // The channel's index map is private, so each Map field is read by reflection, and the one
        // holding Integer key 0 is taken. If none has that key, byIndex stays null and the size
        // check fails with a NullPointerException.
        for (Field f : LanraVanMain.NETWORK.getClass().getDeclaredFields()) {
            if (!Map.class.isAssignableFrom(f.getType())) continue;
            f.setAccessible(true);
            Map<?, ?> m = (Map<?, ?>) f.get(LanraVanMain.NETWORK);
            if (m.containsKey(0)) byIndex = m;
        }
        assertEquals(36, byIndex.size());
        // The class name is matched with a trailing comma, so a packet whose name only starts with
        // the expected one cannot pass.
        assertTrue(byIndex.get(0).toString().contains(OpenCTEditorPacket.class.getName() + ","));
        assertTrue(byIndex.get(35).toString().contains(SpeedsterFxPacket.class.getName() + ","));

        // Load-complete refreshes the addon defaults (which bumps the CT config version).
        int version = CTConfigManager.getConfigVersion();
        // The event goes on the mod event bus, not MinecraftForge.EVENT_BUS. Its effect is judged
        // only by the version counter rising.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLLoadCompleteEvent());
        assertTrue(CTConfigManager.getConfigVersion() > version);
    }

    @Test
    void serverStartLoadsStoresBroadcastsAndScansLater() throws Exception {
        // Job 2: stores on disk gain entries for an offline player; the restart reads them back.
        Map<String, String> saved = saveStores();
        // A fresh random UUID has nothing in memory, so any level or CT2 found for it after the
        // start event must come from the files.
        UUID other = UUID.randomUUID();
        try {
            PlayerLevelingData lv = new PlayerLevelingData();
            lv.setLevel(7);
            addEntry("jjrb_player_leveling.json", other, lv.toJson());
            addEntry("jjrb_player_ct2.json", other, new JsonPrimitive(12));
            int ctVersion = CTConfigManager.getConfigVersion();
            MiscConfig misc = MiscConfigManager.getConfig();
            // The scan file is deleted first, so its reappearance marks when the delayed scan ran.
            Files.deleteIfExists(scanFile);

            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server));

            // The broadcast reached the client (each sync replaces its config).
            assertTrue(CTConfigManager.getConfigVersion() > ctVersion);
            assertNotSame(misc, MiscConfigManager.getConfig());
            assertEquals(7, PlayerLevelingManager.get(other).getLevel());
            assertEquals(12, PlayerCTOverrideManager.getCt2Override(other));

            // No file after 199 ticks but one after the 200th pins the delay at exactly 200 ticks.
            host.tick(199);
            assertFalse(Files.exists(scanFile), "scan ran early");
            host.tick(1);
            assertTrue(Files.exists(scanFile), "scan did not run 200 ticks after start");
            assertTrue(RuntimeAbilityScanner.isScanComplete());
            JsonObject result = JsonParser.parseString(Files.readString(scanFile)).getAsJsonObject();
            assertTrue(result.getAsJsonObject("techniques").has("2"));
            // Negative technique numbers unpack to their own slots (Maki, CT=-1).
            assertEquals("[0,1,2]", result.getAsJsonObject("techniques").get("-1").toString());
        } finally {
            // Restoring in finally removes the added entries even when an assert fails, since the
            // server is shared with other tests.
            restoreStores(saved);
        }
    }

    @Test
    void loginSyncsConfigsAndOwnDataToClient() {
        // Job 3: server-side data changed without a sync reaches the client caches at login.
        UUID uuid = host.player.m_20148_();
        PlayerLevelingData before = PlayerLevelingManager.getOrCreate(uuid).copy();
        CTData beforeOverride = PlayerCTOverrideManager.getOverride(uuid);
        try {
            PlayerLevelingData changed = before.copy();
            // Choosing 4 when the client shows 3, and 3 otherwise, always makes the level differ
            // from the client's. The equality check after login can then pass only through a sync.
            changed.setLevel(ClientLevelingData.get().getLevel() == 3 ? 4 : 3);
            PlayerLevelingManager.set(uuid, changed);
            CTData ct = CTConfigManager.getCtByTechniqueNumber(2);
            // The client override cache is cleared right after this, so the technique-2 check at
            // the end can pass only if login sends the override.
            PlayerCTOverrideManager.setOverride(uuid, CTData.fromJson(ct.toJson()));
            ClientPlayerCTOverrideCache.set(null);
            int ctVersion = CTConfigManager.getConfigVersion();
            int entityVersion = EntityConfigManager.getConfigVersion();
            int kenjakuVersion = KenjakuConfigManager.getConfigVersion();
            MiscConfig misc = MiscConfigManager.getConfig();
            OverallConfig overall = OverallConfigManager.getConfig();

            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));

            assertTrue(CTConfigManager.getConfigVersion() > ctVersion);
            assertTrue(EntityConfigManager.getConfigVersion() > entityVersion);
            assertTrue(KenjakuConfigManager.getConfigVersion() > kenjakuVersion);
            assertNotSame(misc, MiscConfigManager.getConfig());
            assertNotSame(overall, OverallConfigManager.getConfig());
            assertEquals(changed.getLevel(), ClientLevelingData.get().getLevel());
            assertEquals(2, ClientPlayerCTOverrideCache.get().getTechniqueNumber());
        } finally {
            PlayerLevelingManager.set(uuid, before);
            // Removing the override when there was none before brings back that state exactly.
            if (beforeOverride == null) PlayerCTOverrideManager.removeOverride(uuid);
            else PlayerCTOverrideManager.setOverride(uuid, beforeOverride);
            // A second login event pushes the restored data, so the client caches match the server
            // again for later tests.
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        }
    }

    @Test
    void serverStopClearsHandlerStateAndCancelsScan() throws Exception {
        // Job 4, posted on the running server only: the stop handler's effects are restored below.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        host.tick(1);
        // Field.get returns the handlers' own map objects, so whatever the stop handler clears is
        // visible through these references.
        Map<?, ?> shift = staticMap(ShiftVariantHandler.class, "lastShiftState");
        @SuppressWarnings("unchecked")
        Map<UUID, Object> drains = (Map<UUID, Object>) staticMap(PassiveAbilityDrainHandler.class, "ACTIVE");
        // An entry under a random UUID makes ACTIVE non-empty, so its clearing can be seen.
        drains.put(UUID.randomUUID(), new HashMap<>());
        assertTrue(shift.containsKey(host.player.m_20148_()));
        Files.deleteIfExists(scanFile);
        try {
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(host.server));
            assertTrue(shift.isEmpty());
            assertTrue(drains.isEmpty());
            // A full 200 ticks after stop with no scan file shows that the scheduled scan was
            // dropped.
            host.tick(200);
            assertFalse(Files.exists(scanFile), "pending scan was not cancelled");
        } finally {
            // The host's server is still running: start it again as it was, scan included.
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
            host.tick(200);
        }
        assertTrue(Files.exists(scanFile));
    }

    @Test
    void playerStoresRoundTripAndSkipBadEntries() throws Exception {
        Map<String, String> saved = saveStores();
        UUID other = UUID.randomUUID();
        try {
            CTData ct = CTConfigManager.getCtByTechniqueNumber(3);
            PlayerCTOverrideManager.setOverride(other, CTData.fromJson(ct.toJson()));
            PlayerCTOverrideManager.setCt2Override(other, 4);
            PlayerLevelingData lv = PlayerLevelingManager.getOrCreate(other);
            lv.setLevel(5);
            lv.setPoints(2, 6);
            PlayerLevelingManager.set(other, lv);
            // A key that is not a UUID and a CT2 of 0 are skipped on load; the rest still loads.
            addEntry("jjrb_player_leveling.json", null, lv.toJson());
            UUID zero = UUID.randomUUID();
            addEntry("jjrb_player_ct2.json", zero, new JsonPrimitive(0));
            assertTrue(Files.readString(store("jjrb_player_ct_overrides.json")).contains("\"_jjcDataVersion\": 51"));

            // Reloading rebuilds memory from the files, so the following asserts check what was
            // saved and read back.
            PlayerCTOverrideManager.load(host.server);
            PlayerLevelingManager.load(host.server);

            assertEquals(ct.getName(), PlayerCTOverrideManager.getOverride(other).getName());
            assertEquals(3, PlayerCTOverrideManager.getOverride(other).getTechniqueNumber());
            assertEquals(4, PlayerCTOverrideManager.getCt2Override(other));
            assertFalse(PlayerCTOverrideManager.snapshotCt2().containsKey(zero));
            assertEquals(5, PlayerLevelingManager.get(other).getLevel());
            assertEquals(6, PlayerLevelingManager.get(other).getPoints(2));
            // get returns null for a player with no stored data, unlike getOrCreate.
            assertNull(PlayerLevelingManager.get(UUID.randomUUID()));

            // Unreadable files keep the other stores loading, and later saves leave them on disk.
            Files.writeString(store("jjrb_player_ct_overrides.json"), "{");
            Files.writeString(store("jjrb_player_leveling.json"), "{");
            PlayerCTOverrideManager.load(host.server);
            PlayerLevelingManager.load(host.server);
            assertEquals(4, PlayerCTOverrideManager.getCt2Override(other));
            PlayerLevelingManager.set(other, lv);
            assertEquals("{", Files.readString(store("jjrb_player_leveling.json")));
        } finally {
            restoreStores(saved);
        }
    }

    private Path store(String name) {
        // Store files resolve against the folder the server returns for LevelResource.f_78182_.
        return host.server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve(name);
    }

    /** Adds one entry (key "bad-key" when uuid is null) to a store file on disk. */
    private void addEntry(String name, UUID uuid, JsonElement value) throws Exception {
        Path file = store(name);
        // A missing file starts as an empty object, and the parent folder is created in case no
        // store was ever written.
        JsonObject root = JsonParser.parseString(Files.exists(file) ? Files.readString(file) : "{}").getAsJsonObject();
        root.add(uuid == null ? "bad-key" : uuid.toString(), value);
        Files.createDirectories(file.getParent());
        Files.writeString(file, root.toString());
    }

    private Map<String, String> saveStores() throws Exception {
        Map<String, String> saved = new HashMap<>();
        // null records a store that did not exist, so restoreStores deletes it instead of writing
        // text back.
        for (String s : STORES) saved.put(s, Files.exists(store(s)) ? Files.readString(store(s)) : null);
        return saved;
    }

    /** Puts the store files back as they were and reloads both managers from them. */
    private void restoreStores(Map<String, String> saved) throws Exception {
        for (String s : STORES) {
            if (saved.get(s) == null) Files.deleteIfExists(store(s));
            else Files.writeString(store(s), saved.get(s));
        }
        PlayerCTOverrideManager.load(host.server);
        PlayerLevelingManager.load(host.server);
    }

    /**
     * Reads a private static Map field by reflection; the null receiver works only because the
     * field is static.
     */
    private static Map<?, ?> staticMap(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return (Map<?, ?>) f.get(null);
    }
}
