/*
 * Runs one ability's technique procedures on the client while its key is held, with at most one
 * ability active at a time. press points the player's selection at the ability through
 * SkillKeybindExecutor.select, keeps the previous selection and fires the key-pressed procedure.
 * release fires the key-released procedure, and reset then puts the kept selection back. clear,
 * called by the key handler when it has no player, drops the state without restoring anything.
 */
package com.lanravan.client.keybind;

import com.lanravan.LanraVanMain;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTResolver;
import com.lanravan.util.SkillKeybindExecutor;

import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.mcreator.jujutsucraft.procedures.KeyStartTechniqueOnKeyReleasedProcedure;
import net.minecraft.client.player.LocalPlayer;

final class SkillKeybindLocalCast {

    private static int activeAbilityId = -1;

    private static SkillKeybindExecutor.Selection selection;

    private SkillKeybindLocalCast() {}

    static void press(LocalPlayer player, int abilityId) {
        // A press while another ability is active first releases that ability, so its kept
        // selection is restored before being overwritten.
        if (activeAbilityId != -1) release(player, activeAbilityId);
        AbilityData ability = CTResolver.getAbilityByReferenceForPlayer(player, abilityId);
        if (ability == null || !ability.isEnabled() || ability.isPassive()) return;

        SkillKeybindExecutor.Selection old =
                SkillKeybindExecutor.select(player, ability);
        // A null from select leaves no ability active and skips the procedure.
        if (old == null) return;

        activeAbilityId = abilityId;
        selection = old;
        try {
            KeyStartTechniqueOnKeyPressedProcedure.execute(
                    player.m_9236_(), player.m_20185_(), player.m_20186_(),
                    player.m_20189_(), player);
        } catch (Throwable t) {
            LanraVanMain.LOGGER.debug("[JJRB] Local skill press threw: {}", t.toString());
            // A failed press restores the old selection at once, so the later release for this id
            // finds no active ability and does nothing.
            reset(player);
        }
    }

    static void release(LocalPlayer player, int abilityId) {
        // Releases for any id other than the active one are ignored.
        if (activeAbilityId != abilityId) return;
        try {
            KeyStartTechniqueOnKeyReleasedProcedure.execute(player);
        } catch (Throwable t) {
            LanraVanMain.LOGGER.debug("[JJRB] Local skill release threw: {}", t.toString());
        } finally {
            // The selection is restored even when the released procedure throws.
            reset(player);
        }
    }

    static void clear() {
        activeAbilityId = -1;
        selection = null;
    }

    private static void reset(LocalPlayer player) {
        SkillKeybindExecutor.Selection old = selection;
        clear();
        if (old != null && player != null) {
            SkillKeybindExecutor.restoreSelection(player, old);
        }
    }
}
