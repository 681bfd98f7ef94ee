// Stand-in for GeckoLib 4 for Minecraft 1.20.1 (software.bernie.geckolib), not the real class: only the members this mod calls.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

/** An animated item. */
public interface GeoItem extends GeoAnimatable {
}
