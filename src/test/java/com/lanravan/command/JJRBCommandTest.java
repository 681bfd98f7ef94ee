/*
 * Runs each /jjrb subcommand through the test host as the player named Dev and checks chat output,
 * the server and client copies of the player's variables, the leveling stores and which screen
 * opens. save() records the player variables as NBT, the stored CT2 override and a copy of the
 * leveling data; restore() reapplies all three, syncs the variables to the client and pushes the
 * restored leveling data to the client store. Every test therefore starts from the same player
 * state, even when an assertion fails halfway. The two helpers read the player-variables
 * capability and name the class of the current client screen.
 */
package com.lanravan.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import com.lanravan.TestHost;
import com.lanravan.client.data.ClientLevelingData;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.KenjakuConfig;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.data.LevelingConfig;
import com.lanravan.data.MiscConfig;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfig;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerLevelingData;
import com.lanravan.data.PlayerLevelingManager;

import host.ExampleHost;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 5-9: the /jjrb command, its hub menu, technique, leveling and editor subcommands. */
class JJRBCommandTest {
    private final ExampleHost host = TestHost.get();
    /**
     * JUnit builds a new instance for each test, so this UUID is read fresh from the host's player
     * every time.
     */
    private final UUID uuid = host.player.m_20148_();
    /**
     * NBT snapshot of the whole capability; restore() reads it back and the non-op test compares
     * its string form to prove nothing changed.
     */
    private Tag savedVars;
    private int savedCt2;
    private PlayerLevelingData savedLeveling;

    @BeforeEach
    void save() {
        host.mc.m_91152_(null);
        host.said();
        savedVars = vars(host.player).writeNBT();
        savedCt2 = PlayerCTOverrideManager.getCt2Override(uuid);
        savedLeveling = PlayerLevelingManager.getOrCreate(uuid).copy();
    }

    @AfterEach
    void restore() {
        host.mc.m_91152_(null);
        vars(host.player).readNBT(savedVars);
        // readNBT changes only the server copy; the sync is needed because tests also assert on
        // the client player's variables.
        vars(host.player).syncPlayerVariables(host.player);
        PlayerCTOverrideManager.setCt2Override(uuid, savedCt2);
        PlayerLevelingManager.set(uuid, savedLeveling);
        // The client leveling store is refreshed from the restored server data, since the leveling
        // tests read ClientLevelingData too.
        ClientLevelingData.update(PlayerLevelingManager.serializeForPlayer(uuid));
        host.said();
    }

    @Test
    void hubOpensAndEachCardRunsItsCommand() {
        // Each pair holds a hub card label and the simple class name of the screen its click must
        // open.
        String[][] cards = {{"CT Editor", "CTListScreen"}, {"Cursed Tools", "CursedToolEditorScreen"},
                {"Misc", "MiscScreen"}, {"Player Editor", "PlayerListScreen"}, {"Entity Editor", "EntityListScreen"},
                {"Kenjaku", "KenjakuConfigScreen"}, {"Overall Settings", "OverallSettingsScreen"}};
        for (String[] card : cards) {
            host.mc.m_91152_(null);
            host.command("/jjrb");
            assertEquals("JJRBMenuScreen", screenName());
            // Lower cards sit below the visible rows: scroll the grid down with the wheel.
            if (!TestHost.has(host.screen(), "\"" + card[0] + "\"")) host.scroll(-20);
            host.click(TestHost.find(card[0]));
            assertEquals(card[1], screenName(), card[0]);
        }
    }

    @Test
    void ctSetGetRemove() {
        List<String> out = host.command("/jjrb ct set Dev 2");
        String name = CTConfigManager.getCtByTechniqueNumber(2).getName();
        assertTrue(out.get(0).contains("Set Dev's CT to: §f" + name), out.toString());
        assertTrue(out.get(1).contains("Your Cursed Technique has been set to"), out.toString());
        assertEquals(2, vars(host.player).PlayerCurseTechnique);
        // Setting a technique also refills cursed power to its maximum.
        assertEquals(vars(host.player).PlayerCursePowerMAX, vars(host.player).PlayerCursePower);
        // f_91074_ is the client player; the new technique must already be synced there.
        assertEquals(2, vars(host.mc.f_91074_).PlayerCurseTechnique);
        assertTrue(host.command("/jjrb ct get Dev").get(0).contains("Dev's CT: §f" + name + " §7(CT=2)"));

        out = host.command("/jjrb ct remove Dev");
        assertTrue(out.get(0).contains("Removed CT from Dev"), out.toString());
        assertEquals(0, vars(host.player).PlayerCurseTechnique);
        assertEquals(0, vars(host.mc.f_91074_).PlayerCurseTechnique);
        assertTrue(host.command("/jjrb ct get Dev").get(0).contains("(CT=0)"));
    }

    @Test
    void ct2SetGetRemove() throws Exception {
        host.command("/jjrb ct set Dev 2");
        // The expected name comes from the config for technique 3, so the test does not depend on
        // what that technique is called.
        String name = CTConfigManager.getCtByTechniqueNumber(3).getName();
        List<String> out = host.command("/jjrb ct2 set Dev 3");
        assertTrue(out.get(0).contains("Set Dev's CT2 to: §f" + name), out.toString());
        assertEquals(3, PlayerCTOverrideManager.getCt2Override(uuid));
        // The CT2 store must hold the UUID with value 3, written as "uuid": 3 with a space after
        // the colon.
        assertTrue(Files.readString(host.server.m_129843_(LevelResource.f_78182_).resolve("jjrb_player_ct2.json"))
                .contains("\"" + uuid + "\": 3"));
        assertEquals(3, vars(host.player).PlayerCurseTechnique2);
        assertEquals(3, vars(host.mc.f_91074_).PlayerCurseTechnique2);
        assertTrue(host.command("/jjrb ct2 get Dev").get(0).contains("Dev's CT2: §f" + name + " §7(CT=3)"));

        out = host.command("/jjrb ct2 remove Dev");
        assertTrue(out.get(0).contains("Removed CT2 from Dev"), out.toString());
        assertEquals(0, PlayerCTOverrideManager.getCt2Override(uuid));
        // CT2 falls back to the primary technique.
        assertEquals(2, vars(host.player).PlayerCurseTechnique2);
        // get reports <empty> with CT=0 even though PlayerCurseTechnique2 now holds 2.
        assertTrue(host.command("/jjrb ct2 get Dev").get(0).contains("<empty> §7(CT=0)"));
    }

    @Test
    void levelingGetSetAddRemoveRefund() {
        // Stat names take short forms: str is Strength, pow is Power. Power traces as set 2, add
        // 3, remove 1, giving 2 + 3 - 1 = 4.
        assertTrue(host.command("/jjrb leveling set Dev str 5").get(0).contains("set §fStrength §7→ §f5"));
        host.command("/jjrb leveling set Dev power 2");
        host.command("/jjrb leveling add Dev power 3");
        host.command("/jjrb leveling remove Dev pow 1");
        PlayerLevelingData data = PlayerLevelingManager.get(uuid);
        assertEquals(5, data.getPoints(LevelingConfig.STAT_STRENGTH));
        assertEquals(4, data.getPoints(LevelingConfig.STAT_POWER));
        // The client store shows 4 as well, so each leveling change reaches the client.
        assertEquals(4, ClientLevelingData.get().getPoints(LevelingConfig.STAT_POWER));
        assertTrue(host.command("/jjrb leveling get Dev power").get(0).contains("Power§7: §f4"));
        List<String> all = host.command("/jjrb leveling get Dev");
        assertTrue(all.get(0).contains("LV " + data.getLevel() + "/"), all.toString());
        // Without a stat, get prints one header line with the level and one line per stat:
        // STAT_COUNT + 1 lines.
        assertEquals(1 + LevelingConfig.STAT_COUNT, all.size());

        int unspent = data.getUnspentPoints();
        int allocated = data.getTotalAllocated();
        // Refund returns every allocated point: allocated drops to 0 and unspent becomes old
        // unspent plus old allocated, on server and client alike.
        assertTrue(host.command("/jjrb leveling refund Dev").get(0).contains("Refunded §f" + allocated + " §a"));
        data = PlayerLevelingManager.get(uuid);
        assertEquals(0, data.getTotalAllocated());
        assertEquals(unspent + allocated, data.getUnspentPoints());
        assertEquals(unspent + allocated, ClientLevelingData.get().getUnspentPoints());
    }

    @Test
    void editorSubcommandsOpenTheirScreensWithData() {
        // Pairs of subcommand and expected screen; both "cteditor player" and "playereditor" open
        // the player list.
        String[][] subs = {{"cteditor", "CTListScreen"}, {"cteditor player", "PlayerListScreen"},
                {"playereditor", "PlayerListScreen"}, {"cursedtooleditor", "CursedToolEditorScreen"},
                {"misc", "MiscScreen"}, {"effectcosts", "EffectCostScreen"}, {"entityeditor", "EntityListScreen"},
                {"kenjaku", "KenjakuConfigScreen"}, {"overall", "OverallSettingsScreen"}};
        for (String[] sub : subs) {
            host.mc.m_91152_(null);
            // The current config objects are captured before each command so the asserts below can
            // check that new instances replaced them.
            MiscConfig misc = MiscConfigManager.getConfig();
            KenjakuConfig kenjaku = KenjakuConfigManager.getConfig();
            OverallConfig overall = OverallConfigManager.getConfig();
            host.command("/jjrb " + sub[0]);
            assertEquals(sub[1], screenName(), sub[0]);
            // The config-carrying editors replace the client's copy from the packet before opening.
            if (sub[0].equals("misc") || sub[0].equals("effectcosts")) assertNotSame(misc, MiscConfigManager.getConfig());
            if (sub[0].equals("kenjaku")) assertNotSame(kenjaku, KenjakuConfigManager.getConfig());
            if (sub[0].equals("overall")) assertNotSame(overall, OverallConfigManager.getConfig());
            // The player-list screens must offer a button labelled Dev.
            if (sub[0].endsWith("player")) TestHost.find("Dev");
        }
    }

    @Test
    void nonOpIsRefusedAndBadArgumentsFail() {
        // Level 0 cannot run /jjrb at all; level 2 (op) can.
        CommandSourceStack nonOp = new CommandSourceStack(host.player, 0);
        // At level 0 both the subcommand and bare /jjrb give 0, no screen opens and the NBT
        // snapshot is unchanged; a level-2 source gets 1 for get.
        assertEquals(0, host.server.m_129892_().m_230957_(nonOp, "jjrb ct set Dev 2"));
        assertEquals(0, host.server.m_129892_().m_230957_(nonOp, "jjrb"));
        assertNull(host.mc.f_91080_);
        assertEquals(savedVars.toString(), vars(host.player).writeNBT().toString());
        assertEquals(1, host.server.m_129892_().m_230957_(new CommandSourceStack(host.player, 2), "jjrb ct get Dev"));

        host.said();
        // An unknown player name and a non-numeric technique both fail without touching the
        // variables, as the NBT compare below shows.
        host.command("/jjrb ct set Nobody 2");
        host.command("/jjrb ct set Dev abc");
        assertEquals(savedVars.toString(), vars(host.player).writeNBT().toString());
        // An unconfigured technique number is still applied, named as unknown.
        assertTrue(host.command("/jjrb ct set Dev 777").get(0).contains("Unknown (ID: 777)"));
        assertEquals(777, vars(host.player).PlayerCurseTechnique);
        // CT2 0 is accepted, reported as CT=0 and leaves no stored override.
        assertTrue(host.command("/jjrb ct2 set Dev 0").get(0).contains("CT=0"));
        assertEquals(0, PlayerCTOverrideManager.getCt2Override(uuid));
    }

    @Test
    void levelingClampsUnknownAndDisabledStats() {
        // cfg is the config that commands read, so disabling Speed below must be undone in
        // finally.
        LevelingConfig cfg = OverallConfigManager.getConfig().getLeveling();
        // Level is clamped at both ends: 0 becomes 1 and 99999 becomes getMaxLevel(); lvl is
        // accepted for level.
        host.command("/jjrb leveling set Dev level 0");
        assertEquals(1, PlayerLevelingManager.get(uuid).getLevel());
        host.command("/jjrb leveling set Dev lvl 99999");
        assertEquals(cfg.getMaxLevel(), PlayerLevelingManager.get(uuid).getLevel());
        host.command("/jjrb leveling set Dev points 20");
        // Removing 50 of 20 points stops at 0 rather than going negative.
        assertTrue(host.command("/jjrb leveling remove Dev points 50").get(0).contains("→ §f0"));
        host.command("/jjrb leveling set Dev Energy_Max 99999");
        // Energy_Max names the CE max stat; 99999 is cut to its point cap, read back at stat index
        // 0.
        assertEquals(cfg.getPointCap(LevelingConfig.STAT_CE_MAX), PlayerLevelingManager.get(uuid).getPoints(0));

        // JSON snapshot taken before the failing commands; the final assert shows unknown and
        // disabled stats changed nothing.
        String before = PlayerLevelingManager.get(uuid).toJson().toString();
        assertTrue(host.command("/jjrb leveling add Dev bogus 3").get(0).startsWith("§cUnknown stat 'bogus'"));
        assertTrue(host.command("/jjrb leveling get Dev bogus").get(0).startsWith("§cUnknown stat 'bogus'"));
        cfg.setStatEnabled(LevelingConfig.STAT_SPEED, false);
        // finally re-enables Speed even when an assert fails, since later tests share this config.
        try {
            assertTrue(host.command("/jjrb leveling set Dev speed 3").get(0).contains("Speed is disabled"));
            assertTrue(host.command("/jjrb leveling get Dev").stream().anyMatch(l -> l.contains("Speed: disabled")));
        } finally {
            cfg.setStatEnabled(LevelingConfig.STAT_SPEED, true);
        }
        assertEquals(before, PlayerLevelingManager.get(uuid).toJson().toString());
    }

    private static PlayerVariables vars(Player p) {
        return p.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private String screenName() {
        // Gives "none" when no screen is open, so callers compare names without a null check.
        return host.mc.f_91080_ == null ? "none" : host.mc.f_91080_.getClass().getSimpleName();
    }
}
