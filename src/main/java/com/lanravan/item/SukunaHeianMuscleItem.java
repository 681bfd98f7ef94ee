/*
 * Defines armor pieces that GeckoLib draws as models. Every piece shares one static material whose
 * values depend on the slot Type, and each piece keeps its own GeckoLib instance cache. On the
 * client, Forge is handed an extension that builds one SukunaHeianMuscleArmorRenderer on first
 * use. That renderer is re-prepared with the wearer, stack and slot on every model request. No
 * animation controllers are registered.
 */
package com.lanravan.item;

import com.lanravan.client.renderer.SukunaHeianMuscleArmorRenderer;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SukunaHeianMuscleItem extends ArmorItem implements GeoItem {
    private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        // LEGGINGS gets 495, and every other Type, CHESTPLATE included, gets 555.
        @Override public int m_266425_(Type type) { return type == Type.LEGGINGS ? 495 : 555; }
        // Only CHESTPLATE (8) and LEGGINGS (6) get a nonzero value; HELMET and BOOTS fall to the
        // default of 0.
        @Override public int m_7366_(Type type) { return switch (type) {
            case CHESTPLATE -> 8;
            case LEGGINGS -> 6;
            default -> 0;
        }; }
        @Override public int m_6646_() { return 15; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11679_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        @Override public String m_6082_() { return "sukuna_heian_muscle"; }
        @Override public float m_6651_() { return 2; }
        @Override public float m_6649_() { return 0; }
    };

    /**
     * The cache is created from this item instance, so each registered piece has its own cache,
     * which getAnimatableInstanceCache returns.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The Type picks the slot and is what the Type-dependent material methods above receive.
     */
    public SukunaHeianMuscleItem(Type type) {
        super(MATERIAL, type, new Properties().m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SukunaHeianMuscleArmorRenderer renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity living, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The renderer is built on the first request and then reused for every later call
                // through this extension.
                if (renderer == null) {
                    renderer = new SukunaHeianMuscleArmorRenderer();
                }
                // This must run before returning, because the one reused renderer is rebound to
                // whichever wearer, stack and slot asked last.
                renderer.prepForRender(living, stack, slot, original);
                return renderer;
            }
        });
    }

    /**
     * Left empty, so the item has no controller-driven animations.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
