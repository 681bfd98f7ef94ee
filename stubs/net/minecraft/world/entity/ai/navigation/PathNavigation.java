// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

/** Path finding is not simulated here. */
public class PathNavigation {
    public void m_26573_() {
    }
}
