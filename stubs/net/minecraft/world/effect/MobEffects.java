// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect(MobEffectCategory.BENEFICIAL, 3402751);  // speed
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 9154528);    // slowness
    public static final MobEffect f_19598_ = new MobEffect(MobEffectCategory.BENEFICIAL, 14270531); // haste
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 4866583);    // mining fatigue
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16762624); // strength
    public static final MobEffect f_19603_ = new MobEffect(MobEffectCategory.BENEFICIAL, 16646020); // jump boost
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 5578058);    // nausea
    public static final MobEffect f_19606_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9520880);  // resistance
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 2039587);    // blindness
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376);    // weakness
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 8889187);    // poison
    public static final MobEffect f_19615_ = new MobEffect(MobEffectCategory.HARMFUL, 7561558);    // wither
}
