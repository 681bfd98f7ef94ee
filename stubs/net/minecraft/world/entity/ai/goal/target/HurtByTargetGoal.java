// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
    }

    @Override
    public boolean m_8036_() {
        return f_26135_.m_21188_() != null;
    }

    /** start: the mob turns on whoever last hurt it */
    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
    }
}
