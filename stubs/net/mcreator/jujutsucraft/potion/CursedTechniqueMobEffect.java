// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class CursedTechniqueMobEffect extends MobEffect {
    public CursedTechniqueMobEffect() {
        super(MobEffectCategory.NEUTRAL, 0);
    }

    /** Effect tick (applyEffectTick); the host's technique tick is not rebuilt here. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }
}
