/*
 * Registers the mod's armour pieces and the Sir Marcus spawn egg, and adds three of them to
 * creative tabs. register wires both the item register and the tab listener onto the given bus, so
 * none of these items appear if it is skipped.
 */
package com.lanravan.init;

import com.lanravan.item.KenjakuStitchesHelmetItem;
import com.lanravan.item.SukunaHeianMuscleItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lanravan");
	public static final RegistryObject<Item> KENJAKU_STITCHES_HELMET = ITEMS.register("kenjaku_stitches_helmet", KenjakuStitchesHelmetItem::new);
	/**
	 * Both Sukuna pieces share SukunaHeianMuscleItem and differ only by ArmorItem.Type.
	 */
	public static final RegistryObject<Item> SUKUNA_HEIAN_MUSCLE = ITEMS.register("sukuna_heian_muscle", () -> new SukunaHeianMuscleItem(ArmorItem.Type.CHESTPLATE));
	public static final RegistryObject<Item> SUKUNA_HEIAN_MUSCLE_LEGGINGS = ITEMS.register("sukuna_heian_muscle_leggings", () -> new SukunaHeianMuscleItem(ArmorItem.Type.LEGGINGS));
	public static final RegistryObject<Item> SIR_MARCUS_SPAWN_EGG = ITEMS.register("sir_marcus_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.SIR_MARCUS, 0xFF69B4, 0xFFB6C1, new Item.Properties()));

	public static void register(IEventBus bus) {
		ITEMS.register(bus);
		bus.addListener(ModItems::addCreative);
	}

	private static void addCreative(BuildCreativeModeTabContentsEvent event) {
		// Tab keys are compared by reference. The helmet is registered but is not added to either
		// tab.
		if (event.getTabKey() == CreativeModeTabs.f_256797_) {
			event.accept(SUKUNA_HEIAN_MUSCLE);
			event.accept(SUKUNA_HEIAN_MUSCLE_LEGGINGS);
		}

		if (event.getTabKey() == CreativeModeTabs.f_256731_) {
			event.accept(SIR_MARCUS_SPAWN_EGG);
		}
	}
}
