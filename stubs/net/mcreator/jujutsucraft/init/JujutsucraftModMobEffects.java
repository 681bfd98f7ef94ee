// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.potion.CursedTechniqueMobEffect;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the host's effect ids; apart from CURSED_TECHNIQUE, each entry is an anonymous neutral
 * MobEffect with colour 0 and no tick behaviour, so applying one only marks the entity for code
 * that checks whether the effect is present.
 */
public class JujutsucraftModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, JujutsucraftMod.MODID);
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE = REGISTRY.register("cursed_technique", CursedTechniqueMobEffect::new);
    public static final RegistryObject<MobEffect> CANCEL_CURSED_TECHNIQUE = effect("cancel_cursed_technique");
    public static final RegistryObject<MobEffect> COOLDOWN_TIME = effect("cooldown_time");
    public static final RegistryObject<MobEffect> COOLDOWN_TIME_COMBAT = effect("cooldown_time_combat");
    public static final RegistryObject<MobEffect> DEATH_PAINTING_BLOOD = effect("death_painting_blood");
    public static final RegistryObject<MobEffect> DOMAIN_AMPLIFICATION = effect("domain_amplification");
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION = effect("domain_expansion");
    public static final RegistryObject<MobEffect> EFFECT_KIRIN = effect("effect_kirin");
    public static final RegistryObject<MobEffect> EFFECT_REIKI = effect("effect_reiki");
    public static final RegistryObject<MobEffect> FATIGUE = effect("fatigue");
    public static final RegistryObject<MobEffect> GUARD = effect("guard");
    public static final RegistryObject<MobEffect> INFINITY_EFFECT = effect("infinity_effect");
    public static final RegistryObject<MobEffect> INSECT_ARMOR_TECHNIQUE = effect("insect_armor_technique");
    public static final RegistryObject<MobEffect> MYTHICAL_BEAST_AMBER_EFFECT = effect("mythical_beast_amber_effect");
    public static final RegistryObject<MobEffect> NEUTRALIZATION = effect("neutralization");
    public static final RegistryObject<MobEffect> PRAYER_SONG = effect("prayer_song");
    public static final RegistryObject<MobEffect> PROJECTION_SORCERY = effect("projection_sorcery");
    public static final RegistryObject<MobEffect> REVERSE_CURSED_TECHNIQUE = effect("reverse_cursed_technique");
    public static final RegistryObject<MobEffect> SIX_EYES = effect("six_eyes");
    public static final RegistryObject<MobEffect> STAR_RAGE = effect("star_rage");
    public static final RegistryObject<MobEffect> SUKUNA_EFFECT = effect("sukuna_effect");
    public static final RegistryObject<MobEffect> UNSTABLE = effect("unstable");
    public static final RegistryObject<MobEffect> ZONE = effect("zone");

    /** A plain effect with no behaviour of its own. */
    private static RegistryObject<MobEffect> effect(String name) {
        return REGISTRY.register(name, () -> new MobEffect(MobEffectCategory.NEUTRAL, 0) {
        });
    }
}
