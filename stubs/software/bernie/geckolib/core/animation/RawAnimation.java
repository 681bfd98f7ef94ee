// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (software.bernie.geckolib), not the real class: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

/** A queue of named animation stages, each played once or looped. */
public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        this.stages.add(animationName);
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        this.stages.add(animationName + " (loop)");
        return this;
    }
}
