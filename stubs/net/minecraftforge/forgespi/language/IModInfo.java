// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    /** Forge returns an ArtifactVersion; callers here only print it. */
    String getVersion();

    IModFileInfo getOwningFile();
}
