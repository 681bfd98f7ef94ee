// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

/** AI is barely simulated here: the selector only starts goals that can start. */
public abstract class Goal {
    public abstract boolean m_8036_();

    public boolean m_8045_() {
        return m_8036_();
    }

    public void m_8056_() {
    }

    public boolean m_183429_() {
        return false;
    }
}
