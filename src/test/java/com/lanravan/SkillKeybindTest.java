/*
 * Tests skill keybinds. One test drives the keybind screen through the host: it binds the R key to
 * Lapse: Blue, checks the JSON file, and checks that holding R selects Blue while releasing it
 * restores the earlier selection. The other test uses SkillKeybindConfig directly to check that a
 * key drives at most one ability and that binding InputConstants.f_84822_ unbinds. Before each
 * test the current technique is saved; after each test the key is released, the screen is closed,
 * both ability ids are unbound and the technique is put back and synced.
 */
package com.lanravan;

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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravan.client.gui.SkillKeybindScreen;
import com.lanravan.client.keybind.SkillKeybindConfig;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTConfigManager;
import com.mojang.blaze3d.platform.InputConstants;

import host.ExampleHost;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;

/** Job 20: skill keybinds (J), and the binding rules of SkillKeybindConfig. */
class SkillKeybindTest {
    /**
     * This key code is what the saved binding records as key.keyboard.r, as the first test
     * asserts.
     */
    private static final int R = 82;
    private final ExampleHost host = TestHost.get();
    private final Path file = TestHost.run("config/lanravan/skill_keybinds.json");
    /**
     * Looked up by display name in technique 2. If the name is missing, orElseThrow fails the
     * field initialiser and every test in the class errors.
     */
    private final AbilityData blue = CTConfigManager.getCtByTechniqueNumber(2).getAbilities().stream()
            .filter(a -> a.getDisplayName().equals("Cursed Technique Lapse: Blue")).findFirst().orElseThrow();
    private double technique;

    @BeforeEach
    void keep() {
        // Saved per test because the first test switches the player's technique by command.
        technique = vars().PlayerCurseTechnique;
    }

    @AfterEach
    void restore() {
        // Releases R even when a test failed while holding it, so no later tick still sees it
        // held.
        InputConstants.releaseKey(R);
        host.mc.m_91152_(null);
        SkillKeybindConfig.get().clearBinding(blue.getAbilityId());
        // abilityId plus one is only a second id for the one-key-one-ability test; it is unbound
        // here too.
        SkillKeybindConfig.get().clearBinding(blue.getAbilityId() + 1);
        vars().PlayerCurseTechnique = technique;
        vars().syncPlayerVariables(host.player);
    }

    @Test
    void bindAKeyThenHoldItToCastWithThatAbilitySelected() throws Exception {
        // Gives the player technique 2 so Blue is on the list. Slot 0, named Attack, is selected
        // first so the restore on release can be checked.
        host.command("/jjrb ct set Dev 2");
        JujutsucraftModVariables.PlayerVariables v = vars();
        v.PlayerSelectCurseTechnique = 0;
        v.PlayerSelectCurseTechniqueName = "Attack";
        v.syncPlayerVariables(host.player);

        host.key("key.lanravan.open_skill_keybinds");
        assertInstanceOf(SkillKeybindScreen.class, host.mc.f_91080_);
        // Clicks the BIND button on Blue's row; the next key press becomes the binding.
        host.click(bindButtonAfter("Cursed Technique Lapse: Blue"));
        host.key(String.valueOf(R));
        // The binding is written at once, keyed by the ability id as a string.
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("key.keyboard.r", saved.get(String.valueOf(blue.getAbilityId())).getAsString());
        // Key code 256 closes the screen, as the null check that follows confirms.
        host.key("256");
        assertNull(host.mc.f_91080_);

        InputConstants.pressKey(R);
        // One tick lets the held key be handled before the selection is read.
        host.tick(1);
        assertEquals("Cursed Technique Lapse: Blue", v.PlayerSelectCurseTechniqueName, "selected while held");
        assertEquals(blue.getSelectIndex(2), (int) v.PlayerSelectCurseTechnique);
        assertEquals(blue.getCost(), v.PlayerSelectCurseTechniqueCost);
        InputConstants.releaseKey(R);
        host.tick(1);
        // Releasing R puts back the name and index that were selected before the key was held.
        assertEquals("Attack", v.PlayerSelectCurseTechniqueName, "selection restored on release");
        assertEquals(0, v.PlayerSelectCurseTechnique);
    }

    @Test
    void oneKeyDrivesOneAbilityAndUnknownUnbinds() throws Exception {
        SkillKeybindConfig cfg = SkillKeybindConfig.get();
        InputConstants.Key r = InputConstants.m_84851_("key.keyboard.r");
        cfg.setBinding(blue.getAbilityId(), r);
        // Binding the same key to a second ability takes it off the first.
        cfg.setBinding(blue.getAbilityId() + 1, r);
        assertFalse(cfg.isBound(blue.getAbilityId()), "the key moved to the other ability");
        assertEquals(blue.getAbilityId() + 1, cfg.findAbilityForKey(r));
        // The unbound ability reports InputConstants.f_84822_, the same value used below to
        // unbind.
        assertEquals(InputConstants.f_84822_, cfg.getBinding(blue.getAbilityId()));
        // The file is compact JSON, so the id and the key name sit next to each other with no
        // spaces.
        assertTrue(Files.readString(file).contains("\"" + (blue.getAbilityId() + 1) + "\":\"key.keyboard.r\""));

        cfg.setBinding(blue.getAbilityId() + 1, InputConstants.f_84822_);
        assertFalse(cfg.isBound(blue.getAbilityId() + 1));
        assertNull(cfg.findAbilityForKey(r));
        assertNull(cfg.findAbilityForKey(InputConstants.f_84822_));
        assertFalse(Files.readString(file).contains("key.keyboard.r"));
    }

    private JujutsucraftModVariables.PlayerVariables vars() {
        return host.player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    /**
     * Listing lines start with a bracketed number. The number of the first BIND line after the
     * line holding the quoted title is returned, so each row's button has to be listed after its
     * title.
     */
    private int bindButtonAfter(String title) {
        List<String> lines = host.screen();
        boolean seen = false;
        for (String line : lines) {
            if (line.contains("\"" + title + "\" at")) seen = true;
            else if (seen && line.contains("\"BIND\" at")) return Integer.parseInt(line.substring(1, line.indexOf(']')));
        }
        throw new AssertionError("no BIND after \"" + title + "\" in\n" + String.join("\n", lines));
    }
}
