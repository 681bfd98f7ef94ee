// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** Sounds are not played here; the events only need to exist. */
public class SoundEvents {
    public static final SoundEvent f_11678_ = of("f_11678_");
    public static final SoundEvent f_11679_ = of("f_11679_");
    public static final SoundEvent f_11738_ = of("f_11738_");
    public static final SoundEvent f_11739_ = of("f_11739_");
    public static final SoundEvent f_12313_ = of("f_12313_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_144243_ = of("f_144243_");
    public static final SoundEvent f_215676_ = of("f_215676_");

    private static SoundEvent of(String name) {
        return SoundEvent.m_262824_(new ResourceLocation(name));
    }
}
