/*
 * Attaches the jujutsucraft player-variables capability to each KenjakuMobEntity as it is created,
 * under the fixed key lanravan:kenjaku_vars, so code that reads those variables from an entity
 * also works on this mob.
 */
package com.lanravan.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "lanravan")
public final class KenjakuCapabilityHandler {
    private static final ResourceLocation KEY = new ResourceLocation("lanravan", "kenjaku_vars");

    private KenjakuCapabilityHandler() {
    }

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof KenjakuMobEntity) {
            event.addCapability(KEY, new KenjakuVarsCapabilityProvider());
        }
    }
}
