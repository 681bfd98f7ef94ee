// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.network;

import net.minecraft.world.entity.player.Player;

public class KeyChangeTechniqueMessage {
    /** The technique-change key's server action; the host's own handling is not rebuilt here. */
    public static void pressAction(Player entity, int type, int pressedms) {
    }
}
