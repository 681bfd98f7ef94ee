/*
 * Checks the Sir Marcus boss and the gavel throw against the host from TestHost.get(). The first
 * test spawns the boss from its spawn egg and drives it through half health into a 30-call
 * awakening. Along the way it checks the flags, damage, attributes, armour and the texture the
 * registered renderer picks. The second test calls the GavelItemMixin hook by reflection, once
 * standing and once sneaking, and counts the gavels thrown. Each test undoes its changes in a
 * finally block, so a failed assertion does not leave entities or player state behind.
 */
package com.lanravan.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.lanravan.TestHost;
import com.lanravan.client.renderer.SirMarcusRenderer;
import com.lanravan.init.ModEntities;
import com.lanravan.init.ModItems;
import com.lanravan.mixin.GavelItemMixin;

import host.ExampleHost;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;

/** Job 34: Sir Marcus from his spawn egg, his awakening into the second phase, his renderer and the thrown gavel. */
class SirMarcusTest {

    @Test
    void spawnEggBossAwakensAtHalfHealth() {
        ExampleHost host = TestHost.get();
        ServerLevel level = host.server.m_129783_();
        SpawnEggItem egg = (SpawnEggItem) ModItems.SIR_MARCUS_SPAWN_EGG.get();
        // The egg's entity type makes the boss in the level, and assertInstanceOf both checks and
        // casts the result.
        SirMarcusEntity marcus = assertInstanceOf(SirMarcusEntity.class, egg.m_43228_(null).m_20615_(level));
        assertTrue(level.m_7967_(marcus));
        try {
            // The cast is unchecked because EntityRenderers.m_174049_ hands back renderers by
            // entity type without the entity's generic type; assertInstanceOf first proves it is a
            // SirMarcusRenderer.
            @SuppressWarnings("unchecked")
            EntityRenderer<SirMarcusEntity> renderer = (EntityRenderer<SirMarcusEntity>) assertInstanceOf(SirMarcusRenderer.class,
                    EntityRenderers.m_174049_(new EntityRendererProvider.Context(new EntityRenderDispatcher()))
                            .get(ModEntities.SIR_MARCUS.get()));
            assertFalse(marcus.isAwakened());
            assertEquals("lanravan:textures/entities/marcus_sukuna.png", renderer.m_5478_(marcus).toString());

            marcus.m_8119_();
            assertFalse(marcus.isAwakened());
            // The amount is health minus half of max plus 1, so the boss lands just under half: at
            // 400 of 400 the hit is 400 - 200 + 1 = 201, leaving 199, which is no more than 200.
            marcus.m_6469_(marcus.m_269291_().m_269425_(), marcus.m_21223_() - marcus.m_21233_() * 0.5f + 1);
            assertTrue(marcus.m_21223_() <= marcus.m_21233_() * 0.5f);
            // Awakening starts only on this m_8119_ call, after health is at or below half; the
            // call at 57 at full health left isAwakened false.
            marcus.m_8119_();
            assertTrue(marcus.isAwakened());
            // While awakening, hits are cut to 1%.
            float hp = marcus.m_21223_();
            marcus.m_6469_(marcus.m_269291_().m_269425_(), 100);
            // A 100-point hit cut to 1% removes about 1 health; the 1.5 bound leaves room for
            // small rounding.
            assertTrue(hp - marcus.m_21223_() <= 1.5f);
            assertEquals(SirMarcusEntity.PHASE1_TEXTURE, marcus.getTexture());

            // After 30 more calls the texture has switched from PHASE1_TEXTURE to PHASE2_TEXTURE.
            for (int i = 0; i < 30; i++) marcus.m_8119_();
            assertEquals(SirMarcusEntity.PHASE2_TEXTURE, marcus.getTexture());
            // Base 1300; the game caps max health at 1024, and health is refilled to the maximum.
            assertEquals(1300, marcus.m_21051_(Attributes.f_22276_).m_22115_(), 0.001);
            assertEquals(marcus.m_21233_(), marcus.m_21223_(), 0.001);
            assertEquals(20, marcus.m_21051_(Attributes.f_22281_).m_22115_(), 0.001);
            assertSame(ModItems.SUKUNA_HEIAN_MUSCLE.get(), marcus.m_6844_(EquipmentSlot.CHEST).m_41720_());
            assertSame(ModItems.SUKUNA_HEIAN_MUSCLE_LEGGINGS.get(), marcus.m_6844_(EquipmentSlot.LEGS).m_41720_());
            assertEquals("lanravan:textures/entities/marcus_sukunaheian.png", renderer.m_5478_(marcus).toString());
        } finally {
            // This runs even when an assertion above fails.
            marcus.m_146870_();
        }
    }

    @Test
    void sneakUseThrowsTheGavel() throws Exception {
        ExampleHost host = TestHost.get();
        ServerPlayer dev = host.player;
        Level level = dev.m_9236_();
        ItemStack held = dev.m_6844_(EquipmentSlot.MAINHAND);
        Item gavel = JujutsucraftModItems.GAVEL.get();
        // The hook is looked up by its exact name and parameter types and opened with
        // setAccessible, so a renamed hook or changed signature fails here.
        Method use = GavelItemMixin.class.getDeclaredMethod("jrb$throwGavel",
                Level.class, Player.class, InteractionHand.class, CallbackInfoReturnable.class);
        use.setAccessible(true);
        // An anonymous subclass gives an instance to invoke the hook on.
        GavelItemMixin mixin = new GavelItemMixin() {};
        try {
            // A stack of 2 lets the test see exactly one gavel leave the hand, since the count
            // drops to 1.
            ItemStack stack = new ItemStack(gavel, 2);
            dev.m_8061_(EquipmentSlot.MAINHAND, stack);
            // Without sneaking the item's own use runs.
            CallbackInfoReturnable<?> plain = new CallbackInfoReturnable<>("use", true);
            use.invoke(mixin, level, dev, InteractionHand.MAIN_HAND, plain);
            assertFalse(plain.isCancelled());
            assertTrue(thrown(level, dev).isEmpty());

            dev.m_20260_(true);
            CallbackInfoReturnable<?> sneak = new CallbackInfoReturnable<>("use", true);
            use.invoke(mixin, level, dev, InteractionHand.MAIN_HAND, sneak);
            assertTrue(sneak.isCancelled());
            // thrown() queries the level anew on each call, so 107 and 108 each see the current
            // entities.
            assertEquals(1, thrown(level, dev).size());
            assertSame(ModEntities.THROWN_GAVEL.get(), thrown(level, dev).get(0).m_6095_());
            assertEquals(1, stack.m_41613_());
            // After a throw, m_36335_ reports the gavel item through m_41519_.
            assertTrue(dev.m_36335_().m_41519_(gavel));
        } finally {
            // Sneaking and the held item are restored to how the test found them, and any gavels
            // this player threw are cleaned up.
            dev.m_20260_(false);
            dev.m_8061_(EquipmentSlot.MAINHAND, held);
            thrown(level, dev).forEach(ThrownGavelEntity::m_146870_);
        }
    }

    private static List<ThrownGavelEntity> thrown(Level level, Player owner) {
        // Only ThrownGavelEntity instances whose m_19749_ is this exact player object are kept, so
        // gavels from other owners are ignored.
        return level.allEntities().stream().filter(e -> e instanceof ThrownGavelEntity g && g.m_19749_() == owner)
                .map(e -> (ThrownGavelEntity) e).toList();
    }
}
