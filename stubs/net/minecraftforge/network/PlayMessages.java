// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.network;

public class PlayMessages {
    /** The spawn message a client-side entity factory receives (never sent in this one-process setup). */
    public static class SpawnEntity {
    }
}
