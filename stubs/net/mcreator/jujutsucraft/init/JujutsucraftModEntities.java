// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft.init;

import net.mcreator.jujutsucraft.JujutsucraftMod;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsucraftModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, JujutsucraftMod.MODID);
    public static final RegistryObject<EntityType<ProjectileSlashEntity>> PROJECTILE_SLASH = REGISTRY.register("projectile_slash",
            () -> EntityType.Builder.<ProjectileSlashEntity>m_20704_(ProjectileSlashEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.5f, 0.5f).m_20712_("projectile_slash"));

    /** Mod bus: every living type needs its attribute set (the slash's health and size are set on spawn). */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(PROJECTILE_SLASH.get(), Mob.m_21552_().m_22268_(JujutsucraftModAttributes.SIZE.get(), 1.0).m_22265_());
    }
}
