/*
 * Registers the mod's three entity types through one DeferredRegister and supplies attribute sets
 * for the two mobs. register must be called with the mod event bus before registration runs. The
 * attribute handler on that same bus then reads the finished types through get.
 */
package com.lanravan.init;

import com.lanravan.entity.KenjakuMobEntity;
import com.lanravan.entity.SirMarcusEntity;
import com.lanravan.entity.ThrownGavelEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "lanravan", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntities {
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "lanravan");
	/**
	 * Sends updates every tick within a tracking range of 64, set by setUpdateInterval(1). Unlike
	 * the two mobs, no custom client factory is set here.
	 */
	public static final RegistryObject<EntityType<ThrownGavelEntity>> THROWN_GAVEL = ENTITIES.register("thrown_gavel",
			() -> EntityType.Builder.<ThrownGavelEntity>m_20704_(ThrownGavelEntity::new, MobCategory.MISC).setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(1).m_20699_(0.5f, 0.5f)
					.m_20712_("thrown_gavel"));

	public static final RegistryObject<EntityType<KenjakuMobEntity>> KENJAKU_MOB = ENTITIES.register("kenjaku_mob",
			() -> EntityType.Builder.<KenjakuMobEntity>m_20704_(KenjakuMobEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(KenjakuMobEntity::new)
					.m_20699_(0.6f, 1.8f).m_20712_("kenjaku_mob"));

	public static final RegistryObject<EntityType<SirMarcusEntity>> SIR_MARCUS = ENTITIES.register("sir_marcus",
			() -> EntityType.Builder.<SirMarcusEntity>m_20704_(SirMarcusEntity::new, MobCategory.MONSTER)
					.setShouldReceiveVelocityUpdates(true).setTrackingRange(64).setUpdateInterval(3)
					.setCustomClientFactory(SirMarcusEntity::new)
					.m_20699_(0.6f, 1.8f).m_20712_("sir_marcus"));

	public static void register(IEventBus bus) {
		ENTITIES.register(bus);
	}

	@SubscribeEvent
	public static void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
		// Only the two mobs get attributes here; the thrown gavel is an AbstractArrow, not a
		// LivingEntity, so it needs none.
		event.put(KENJAKU_MOB.get(), KenjakuMobEntity.createAttributes().m_22265_());
		event.put(SIR_MARCUS.get(), SirMarcusEntity.createAttributes().m_22265_());
	}
}
