/*
 * Spawns the Kenjaku mob in the test host's server level and calls m_8119_ on it once to check
 * which player it possesses and what it casts, then checks which texture its renderer picks. Every
 * test changes the live test player or adds entities, so each change is undone in finally:
 * techniques, level and game mode are set back, and spawned entities are passed to m_146870_. The
 * first test adds a second server player to the level so that the mob has two candidates to choose
 * between.
 */
package com.lanravan.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.lanravan.TestHost;
import com.lanravan.client.renderer.KenjakuMobRenderer;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.init.ModEntities;
import com.lanravan.init.ModItems;
import com.mojang.authlib.GameProfile;

import com.mojang.blaze3d.platform.NativeImage;
import host.ExampleHost;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables.PlayerVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.GameType;

/** Job 33: the Kenjaku mob possesses the player the Kenjaku weights pick and casts that player's technique. */
class KenjakuMobTest {

    private static PlayerVariables vars(net.minecraft.world.entity.Entity e) {
        // Gives null when the entity carries no player-variables capability.
        return e.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
    }

    private static KenjakuMobEntity spawn(ServerLevel level, double x, double y, double z) {
        // Creates the mob from its registered type, places it and adds it to the level, ready for
        // m_8119_.
        KenjakuMobEntity kenjaku = ModEntities.KENJAKU_MOB.get().m_20615_(level);
        kenjaku.m_6034_(x, y, z);
        level.m_7967_(kenjaku);
        return kenjaku;
    }

    @Test
    void possessesHighestWeightedPlayerAndCastsTheirTechnique() {
        ExampleHost host = TestHost.get();
        ServerLevel level = host.server.m_129783_();
        ServerPlayer dev = host.player;
        PlayerVariables devVars = vars(dev);
        // Dev's technique, second technique and level are put back in finally.
        double devCt = devVars.PlayerCurseTechnique, devCt2 = devVars.PlayerCurseTechnique2, devLevel = devVars.PlayerLevel;
        double x = dev.m_20185_(), y = dev.m_20186_(), z = dev.m_20189_();
        // A second player, in the level only, two blocks away; Kenjaku stands between both.
        ServerPlayer other = new ServerPlayer(host.server, level,
                new GameProfile(UUID.nameUUIDFromBytes("Geto".getBytes()), "Geto"));
        other.m_6034_(x + 2, y, z);
        level.m_7967_(other);
        KenjakuMobEntity kenjaku = null;
        try {
            // Dev's technique (6) weighs less than the other player's (2), who comes later in the scan.
            devVars.PlayerCurseTechnique = 6;
            devVars.PlayerCurseTechnique2 = 0;
            devVars.PlayerLevel = 5;
            PlayerVariables otherVars = vars(other);
            otherVars.PlayerCurseTechnique = 2;
            otherVars.PlayerLevel = 5;
            otherVars.PlayerCursePowerMAX = 50000;
            otherVars.PlayerCursePower = 50000;
            assertTrue(KenjakuConfigManager.getWeight(2) > KenjakuConfigManager.getWeight(6));

            kenjaku = spawn(level, x + 1, y, z);
            // Dev is passed to m_6710_, yet the mob must pick the other player, whose technique
            // weighs more.
            kenjaku.m_6710_(dev);
            // Read before possession; afterwards m_21233_ must be exactly 500 higher.
            float maxBefore = kenjaku.m_21233_();
            kenjaku.m_8119_();

            assertTrue(kenjaku.isPossessing());
            assertEquals(other.m_20148_().toString(), kenjaku.getPossessedUuid());
            // The possessed player is switched to spectator while Dev stays in survival, and the
            // mob wears the stitches helmet.
            assertEquals(GameType.SPECTATOR, other.f_8941_.m_9290_());
            assertEquals(GameType.SURVIVAL, dev.f_8941_.m_9290_());
            assertEquals(ModItems.KENJAKU_STITCHES_HELMET.get(), kenjaku.m_6844_(EquipmentSlot.HEAD).m_41720_());
            assertEquals(maxBefore + 500, kenjaku.m_21233_(), 0.001);
            // The same tick casts one of the stolen technique's abilities at the target.
            double skill = kenjaku.getPersistentData().m_128459_("skill");
            // Integer division by 100 gives the technique part of the skill id, e.g. 205 / 100 =
            // 2, the possessed player's technique; PRESS_Z marks the cast.
            assertEquals(2, (int) skill / 100);
            assertTrue(kenjaku.getPersistentData().m_128471_("PRESS_Z"));

            kenjaku.releasePossession(false);
            assertFalse(kenjaku.isPossessing());
        } finally {
            devVars.PlayerCurseTechnique = devCt;
            devVars.PlayerCurseTechnique2 = devCt2;
            devVars.PlayerLevel = devLevel;
            other.m_146870_();
            // kenjaku stays null if the code before the spawn fails, hence the check.
            if (kenjaku != null) kenjaku.m_146870_();
        }
    }

    @Test
    void noCandidateMeansNoPossession() {
        ExampleHost host = TestHost.get();
        ServerLevel level = host.server.m_129783_();
        ServerPlayer dev = host.player;
        // Dev's game mode is put back in finally.
        GameType mode = dev.f_8941_.m_9290_();
        // Creative players are skipped; so are players out of range.
        dev.m_143403_(GameType.CREATIVE);
        KenjakuMobEntity near = spawn(level, dev.m_20185_(), dev.m_20186_(), dev.m_20189_());
        KenjakuMobEntity far = null;
        try {
            // Creative Dev at the same spot is no candidate: no possession, and the swap cooldown
            // stays 0.
            near.m_8119_();
            assertFalse(near.isPossessing());
            assertEquals(0, near.getSwapCooldown());
            dev.m_143403_(GameType.SURVIVAL);
            // Forty blocks along x is out of range even in survival, and Dev's mode is left alone.
            far = spawn(level, dev.m_20185_() + 40, dev.m_20186_(), dev.m_20189_());
            far.m_8119_();
            assertFalse(far.isPossessing());
            assertEquals(GameType.SURVIVAL, dev.f_8941_.m_9290_());
        } finally {
            dev.m_143403_(mode);
            near.m_146870_();
            if (far != null) far.m_146870_();
        }
    }

    @Test
    void renderedByKenjakuMobRenderer() {
        ExampleHost host = TestHost.get();
        // Builds the renderer map from a fresh dispatcher context, so the mob's entry can be
        // checked without a running render loop.
        Map<EntityType<?>, EntityRenderer<?>> renderers =
                EntityRenderers.m_174049_(new EntityRendererProvider.Context(new EntityRenderDispatcher()));
        @SuppressWarnings("unchecked")
        EntityRenderer<KenjakuMobEntity> renderer = (EntityRenderer<KenjakuMobEntity>)
                assertInstanceOf(KenjakuMobRenderer.class, renderers.get(ModEntities.KENJAKU_MOB.get()));
        KenjakuMobEntity kenjaku = ModEntities.KENJAKU_MOB.get().m_20615_(host.server.m_129783_());
        // Without possession the mob uses its own texture.
        assertEquals("lanravan:textures/entities/kenjaku.png", renderer.m_5478_(kenjaku).toString());
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("JjrbPossessing", true);
        tag.m_128359_("JjrbPossessedUUID", host.player.m_20148_().toString());
        tag.m_128359_("JjrbPossessedName", "Dev");
        // Loading this tag puts the mob into the possessing state for Dev without running any
        // server logic.
        kenjaku.m_7378_(tag);
        assertTrue(kenjaku.isPossessing());
        // While possessing, the texture is no longer the plain mob texture.
        assertNotEquals("lanravan:textures/entities/kenjaku.png", renderer.m_5478_(kenjaku).toString());
        // A downloaded skin is a registered texture with no resource behind it; it still gets stitches.
        Minecraft.m_91087_().m_91097_().m_118495_(DefaultPlayerSkin.m_118627_(host.player.m_20148_()),
                new DynamicTexture(new NativeImage(64, 64, true)));
        assertTrue(renderer.m_5478_(kenjaku).toString().startsWith("lanravan:kenjaku_possession/"));
    }
}
