// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (software.bernie.geckolib), not the real class: only the members this mod calls.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** A renderer drawing a GeckoLib model. */
public interface GeoRenderer<T extends GeoAnimatable> {
}
