// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(goal);
    }

    /** tick: starts each goal that can start; no priorities, flags or running goals are kept. */
    public void m_25373_() {
        for (Goal goal : new ArrayList<>(goals)) {
            if (goal.m_8036_()) {
                goal.m_8056_();
            }
        }
    }
}
