/*
 * Registers renderers for three mod entity types on the client when Forge fires the
 * renderer-registration event on the mod event bus. Each entry pairs an entity type from
 * ModEntities with a renderer constructor given as a method reference, so the event creates the
 * renderers itself.
 */
package com.lanravan.client;

import com.lanravan.client.renderer.KenjakuMobRenderer;
import com.lanravan.client.renderer.SirMarcusRenderer;
import com.lanravan.init.ModEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only event bus subscriber for entity renderer registration.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "lanravan", bus = Mod.EventBusSubscriber.Bus.MOD)
public class ModEntityRenderers {

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The thrown gavel uses the stock ThrownItemRenderer rather than a custom renderer, while
        // the other two entities use the mod's own renderer classes.
        event.registerEntityRenderer(ModEntities.THROWN_GAVEL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ModEntities.KENJAKU_MOB.get(), KenjakuMobRenderer::new);
        event.registerEntityRenderer(ModEntities.SIR_MARCUS.get(), SirMarcusRenderer::new);
    }
}
