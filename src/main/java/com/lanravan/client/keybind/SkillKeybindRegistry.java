package com.lanravan.client.keybind;

import com.lanravan.LanraVanMain;
import com.lanravan.client.gui.LevelingScreen;
import com.lanravan.client.gui.SkillKeybindScreen;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.network.RequestLevelingDataPacket;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registers keybinds (vanilla keybinds list) and opens the skill assignment GUI.
 */
@Mod.EventBusSubscriber(modid = "lanravan", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SkillKeybindRegistry {
    public static final String CATEGORY = "key.categories.lanravan";

    // Default binding: J (GLFW key code 74).
    public static final KeyMapping OPEN_SKILL_KEYBINDS = new KeyMapping(
            "key.lanravan.open_skill_keybinds",
            InputConstants.Type.KEYSYM,
            74,
            CATEGORY
    );

    // Default binding: K (GLFW key code 75).
    public static final KeyMapping OPEN_STATS = new KeyMapping(
            "key.lanravan.open_stats",
            InputConstants.Type.KEYSYM,
            75,
            CATEGORY
    );

    private SkillKeybindRegistry() {}

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Register these so they show up in default Minecraft controls.
        event.register(OPEN_SKILL_KEYBINDS);
        event.register(OPEN_STATS);
    }

    @Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
    public static final class GameEvents {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;

            Minecraft mc = Minecraft.m_91087_();

            // Only react while in-game with no other screen open.
            if (mc.f_91080_ != null || mc.f_91074_ == null) return;

            // Drains every queued click so presses are not replayed on later ticks.
            while (OPEN_SKILL_KEYBINDS.m_90859_()) {
                mc.m_91152_(new SkillKeybindScreen());
            }

            while (OPEN_STATS.m_90859_()) {
                if (!OverallConfigManager.getConfig().getLeveling().isEnabled()) {
                    // If disabled, show a simple message instead of opening the screen.
                    if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_("§5§l[LanraVan] §7Leveling mode is disabled."), true);
                    // Remaining queued presses are still consumed, each showing the message.
                    continue;
                }
                // Ensure we have fresh data on the client before opening.
                LanraVanMain.NETWORK.sendToServer(new RequestLevelingDataPacket());
                mc.m_91152_(new LevelingScreen());
            }
        }
    }
}
