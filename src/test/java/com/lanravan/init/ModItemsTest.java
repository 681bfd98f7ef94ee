/*
 * Checks that the mod's items land in the expected creative tabs and that the Heian chest armour
 * draws through its own renderer. The tab contents come from posting a
 * BuildCreativeModeTabContentsEvent on the mod event bus and reading back what the listeners
 * added. The armour check collects the item's client extension and asks it for the chest model
 * twice.
 */
package com.lanravan.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanravan.TestHost;
import com.lanravan.client.renderer.SukunaHeianMuscleArmorRenderer;
import com.lanravan.item.KenjakuStitchesHelmetItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Job 35: the mod's items exist and sit in their creative tabs; the Heian armour draws with its GeckoLib renderer. */
class ModItemsTest {

    /**
     * Builds a fresh event for the given tab key, so entries from one tab never leak into another.
     */
    private static List<ItemLike> tab(net.minecraft.resources.ResourceKey<net.minecraft.world.item.CreativeModeTab> key) {
        // The same event the host posts on the mod bus while loading.
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
        // Every listener the mod registered for this tab adds its entries during the post;
        // getEntries is read afterwards.
        FMLJavaModLoadingContext.get().getModEventBus().post(event);
        return new ArrayList<>(event.getEntries());
    }

    @Test
    void itemsInTheirCreativeTabs() {
        TestHost.get();
        // The assertion compares whole lists, so order counts: the chest piece must come before
        // the leggings, and no other item may be in that tab.
        assertEquals(List.of(ModItems.SUKUNA_HEIAN_MUSCLE.get(), ModItems.SUKUNA_HEIAN_MUSCLE_LEGGINGS.get()),
                tab(CreativeModeTabs.f_256797_));
        assertEquals(List.of(ModItems.SIR_MARCUS_SPAWN_EGG.get()), tab(CreativeModeTabs.f_256731_));
        // The helmet is registered (Kenjaku wears it) but the code lists it in no tab.
        assertInstanceOf(KenjakuStitchesHelmetItem.class, ModItems.KENJAKU_STITCHES_HELMET.get());

        List<IClientItemExtensions> ext = new ArrayList<>();
        // initializeClient hands its extension to ext::add; the test then takes the first
        // extension from ext.
        ModItems.SUKUNA_HEIAN_MUSCLE.get().initializeClient(ext::add);
        // A plain model over an empty ModelPart is passed in as the original armour model.
        HumanoidModel<?> original = new HumanoidModel<>(new ModelPart());
        HumanoidModel<?> model = ext.get(0).getHumanoidArmorModel(null,
                new ItemStack(ModItems.SUKUNA_HEIAN_MUSCLE.get()), EquipmentSlot.CHEST, original);
        assertInstanceOf(SukunaHeianMuscleArmorRenderer.class, model);
        // The second call returns the very same object, so the extension reuses one renderer
        // rather than building one per call.
        assertSame(model, ext.get(0).getHumanoidArmorModel(null,
                new ItemStack(ModItems.SUKUNA_HEIAN_MUSCLE.get()), EquipmentSlot.CHEST, original));
    }
}
