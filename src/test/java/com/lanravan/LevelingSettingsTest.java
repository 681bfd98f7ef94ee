/*
 * Exercises leveling end to end: the overall and leveling settings screens that write
 * overall.json, the stats key that opens the level-up screen, and LevelingConfig's cost, stat and
 * loading rules on their own. Tests change shared state through commands, keys and screens. keep()
 * therefore snapshots overall.json, a copy of the player's server leveling data and the player's
 * f_36078_ value. restore() rewrites and reloads the file, sets the data back, pushes it to
 * ClientLevelingData, and resets f_36078_ on both host.player and host.mc.f_91074_.
 */
package com.lanravan;

import static com.lanravan.TestHost.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.data.ClientLevelingData;
import com.lanravan.client.gui.LevelingConfigScreen;
import com.lanravan.client.gui.LevelingScreen;
import com.lanravan.client.gui.OverallSettingsScreen;
import com.lanravan.data.LevelingConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.PlayerLevelingManager;
import com.lanravan.data.SorcererRank;

import host.ExampleHost;

/** Jobs 17 (overall and leveling rules) and 19 (stats key K), and the leveling rules they rest on. */
class LevelingSettingsTest {
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/overall.json");
    private final UUID id = host.player.m_20148_();
    private byte[] original;
    private PlayerLevelingData data;
    private int xp;

    @BeforeEach
    void keep() throws Exception {
        original = Files.readAllBytes(file);
        // A copy is kept because the object returned by the manager is changed in place by later
        // clicks, as the stats test shows.
        data = PlayerLevelingManager.getOrCreate(id).copy();
        xp = host.player.f_36078_;
        host.said();
    }

    @AfterEach
    void restore() throws Exception {
        host.mc.m_91152_(null);
        Files.write(file, original);
        OverallConfigManager.load();
        PlayerLevelingManager.set(id, data);
        // Restoring the server data alone would leave the client cache showing a test's level, so
        // it is refreshed from serializeForPlayer as well.
        ClientLevelingData.update(PlayerLevelingManager.serializeForPlayer(id));
        host.player.f_36078_ = xp;
        host.mc.f_91074_.f_36078_ = xp;
    }

    @Test
    void levelingScreenCapsLevelsAndOverallScreenEnablesLeveling() throws Exception {
        // Level 60 is set first so that the lower cap saved below has a level to clamp.
        host.command("/jjrb leveling set Dev level 60");
        assertEquals(60, PlayerLevelingManager.get(id).getLevel());

        host.command("/jjrb overall");
        assertInstanceOf(OverallSettingsScreen.class, host.mc.f_91080_);
        host.mc.f_91080_.m_6050_(0, 0, -100);
        host.click(find("Configure Stats & XP"));
        assertInstanceOf(LevelingConfigScreen.class, host.mc.f_91080_);
        host.screen();
        // The value typed into field 1 is what the file check below finds as leveling.maxLevel.
        host.type(1, "40");
        host.click(find("Save"));
        assertEquals(40, leveling().get("maxLevel").getAsInt());
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Overall settings saved and synced")));
        assertEquals(40, PlayerLevelingManager.get(id).getLevel(), "levels above the new cap are clamped");
        assertEquals(40, ClientLevelingData.get().getLevel(), "and re-synced to the client");

        host.click(find("Back"));
        assertInstanceOf(OverallSettingsScreen.class, host.mc.f_91080_);
        // Saving from the leveling screen leaves leveling disabled. Clicking the DISABLED button
        // and saving again is what writes enabled as true.
        assertFalse(leveling().get("enabled").getAsBoolean());
        host.mc.f_91080_.m_6050_(0, 0, -100);
        host.click(find("DISABLED"));
        host.click(find("Save"));
        assertTrue(leveling().get("enabled").getAsBoolean());
        assertEquals(40, leveling().get("maxLevel").getAsInt(), "the toggle keeps the leveling rules");
    }

    @Test
    void statsKeyLevelsUpAndSpendsAPoint() throws Exception {
        // The flag is changed only in memory, with no save, and the key press that follows already
        // sees it.
        OverallConfigManager.getConfig().getLeveling().setEnabled(false);
        host.key("key.lanravan.open_stats");
        assertNull(host.mc.f_91080_, "no stats screen while leveling is disabled");
        assertTrue(host.said().stream().anyMatch(m -> m.contains("Leveling mode is disabled")));

        OverallConfigManager.getConfig().getLeveling().setEnabled(true);
        host.command("/jjrb leveling set Dev level 1");
        host.command("/jjrb leveling set Dev points 0");
        // Both the server and client player objects get 10, enough for the step from level 1 to 2,
        // which costs 2 and leaves 8.
        host.player.f_36078_ = 10;
        host.mc.f_91074_.f_36078_ = 10;
        host.key("key.lanravan.open_stats");
        assertInstanceOf(LevelingScreen.class, host.mc.f_91080_);
        assertEquals(1, ClientLevelingData.get().getLevel());

        // The button is found by its exact label, which states the 2 XP levels the step costs and
        // the 2 points it grants, as the asserts below confirm.
        host.click(find("LEVEL UP  →  2 XP lvl  (+2 pts)"));
        PlayerLevelingData server = PlayerLevelingManager.get(id);
        assertEquals(2, server.getLevel());
        assertEquals(2, server.getUnspentPoints());
        assertEquals(8, host.player.f_36078_, "level 1 -> 2 costs 2 XP levels");
        assertEquals(2, ClientLevelingData.get().getLevel());

        // The count is read from the live server object before the click; the asserts show that
        // the click updates that same object in place.
        int before = server.getPoints(LevelingConfig.STAT_CE_MAX);
        host.click(find("+"));
        assertEquals(before + 1, server.getPoints(LevelingConfig.STAT_CE_MAX));
        assertEquals(1, server.getUnspentPoints());
        assertEquals(1, ClientLevelingData.get().getUnspentPoints());
    }

    @Test
    void levelUpCostCapsAndStatRules() {
        LevelingConfig c = new LevelingConfig();
        assertEquals(2, c.xpCostForNextLevel(1));
        assertEquals(2, c.xpCostForNextLevel(-5), "levels below 1 price as level 1");
        assertEquals(12, c.xpCostForNextLevel(100), "capped by xpLevelCostMax");
        assertEquals(4, c.totalXpCost(1, 3));
        // A cap of 0 means no cap, but even with a huge per-level cost the price at level 100
        // still stops at MAX_XP_COST.
        c.setXpLevelCostMax(0);
        c.setXpLevelCostPerLevel(5000);
        assertEquals(LevelingConfig.MAX_XP_COST, c.xpCostForNextLevel(100), "no cap still stops at the hard limit");
        // With base and per-level cost both 0 the formula would give 0, yet the price is raised to
        // 1.
        c.setXpLevelCostBase(0);
        c.setXpLevelCostPerLevel(0);
        assertEquals(1, c.xpCostForNextLevel(50), "never free");
        // The setter ignores NaN, so the base stays at the 0 set just above.
        c.setXpLevelCostBase(Double.NaN);
        assertEquals(0.0, c.getXpLevelCostBase(), "NaN keeps the old value");

        // The expected value is the 800 base plus 100 points at 32 each, so 150 points count as
        // only 100. Negative points count as none, and a disabled stat gives just 800.
        assertEquals(800 + 100 * 32, c.effectiveValue(LevelingConfig.STAT_CE_MAX, 150), 1e-9);
        assertEquals(800, c.effectiveValue(LevelingConfig.STAT_CE_MAX, -4), 1e-9);
        c.setStatEnabled(LevelingConfig.STAT_CE_MAX, false);
        assertEquals(800, c.effectiveValue(LevelingConfig.STAT_CE_MAX, 50), 1e-9);
        assertEquals(SorcererRank.GRADE_3, c.gradeForLevel(20));

        // Loading clamps to the limits; a file without a version goes through the legacy reader.
        LevelingConfig loaded = LevelingConfig.fromJson(JsonParser.parseString(
                "{\"version\":2,\"maxLevel\":500,\"pointsPerLevel\":-3,\"stats\":{\"power\":{\"maxPoints\":\"x\"}}}")
                .getAsJsonObject());
        // Because "version" is 2, the current reader is used. maxLevel 500 is cut to
        // MAX_LEVEL_LIMIT, pointsPerLevel -3 becomes 0, and the non-numeric maxPoints "x" leaves
        // power at 100.
        assertEquals(LevelingConfig.MAX_LEVEL_LIMIT, loaded.getMaxLevel());
        assertEquals(0, loaded.getPointsPerLevel());
        assertEquals(100, loaded.getMaxPoints(LevelingConfig.STAT_POWER));
        // With no "version" key the legacy reader runs. Its untouched maxLevel 50 becomes 100, its
        // edited base 7 leaves the cost uncapped, and toughness reads 0.2 although perPoint gives
        // key "3" the value 0.4.
        LevelingConfig legacy = LevelingConfig.fromJson(JsonParser.parseString(
                "{\"maxLevel\":50,\"xpLevelCostBase\":7,\"perPoint\":{\"3\":0.4}}").getAsJsonObject());
        assertEquals(100, legacy.getMaxLevel(), "an unchanged legacy max level takes the new default");
        assertEquals(0, legacy.getXpLevelCostMax(), "an edited legacy cost stays uncapped");
        assertEquals(7.0, legacy.getXpLevelCostBase());
        assertEquals(0.2, legacy.getPerPoint(LevelingConfig.STAT_TOUGHNESS), 1e-9);
    }

    /**
     * Reads overall.leveling from the saved file, so the asserts check what Save wrote.
     */
    private JsonObject leveling() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                .getAsJsonObject("overall").getAsJsonObject("leveling");
    }
}
