/*
 * Polls every configured ability key binding at the end of each client tick and turns each up/down
 * change into network and local events. A press adds the ability to downAbilities, records the
 * time in pressTimes, sends StartAbilityPacket and calls SkillKeybindLocalCast.press. A release
 * removes both entries, sends ReleaseAbilityPacket with the held duration and calls
 * SkillKeybindLocalCast.release. The two static collections are wiped while f_91074_ or f_91073_
 * is null, so a press is never carried across that gap.
 */
package com.lanravan.client.keybind;

import com.lanravan.LanraVanMain;
import com.lanravan.network.ReleaseAbilityPacket;
import com.lanravan.network.StartAbilityPacket;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "lanravan", value = Dist.CLIENT)
public final class SkillKeybindHandler {

    private static final Set<Integer> downAbilities = new HashSet<>();

    private static final Map<Integer, Long> pressTimes = new HashMap<>();

    private SkillKeybindHandler() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each binding is sampled once per tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            if (!downAbilities.isEmpty()) {
                downAbilities.clear();
                pressTimes.clear();
            }
            SkillKeybindLocalCast.clear();
            return;
        }

        // While f_91080_ is non-null every binding reads as up, so keys held when it becomes set
        // produce release events on that tick.
        boolean inGui = mc.f_91080_ != null;
        long window = mc.m_91268_().m_85439_();
        Map<Integer, InputConstants.Key> bindings = SkillKeybindConfig.get().getAll();

        for (Map.Entry<Integer, InputConstants.Key> entry : bindings.entrySet()) {
            int abilityId = entry.getKey();
            InputConstants.Key key = entry.getValue();
            boolean isDown = !inGui && isKeyDown(window, key);
            boolean wasDown = downAbilities.contains(abilityId);
            if (isDown && !wasDown) {
                downAbilities.add(abilityId);
                pressTimes.put(abilityId, System.currentTimeMillis());
                LanraVanMain.NETWORK.sendToServer(new StartAbilityPacket(abilityId));
                SkillKeybindLocalCast.press(mc.f_91074_, abilityId);
            } else if (!isDown && wasDown) {
                downAbilities.remove(abilityId);
                // A missing press time falls back to now, giving a duration of 0. The duration is
                // capped at 60 000 ms before the int cast, so a 90 s hold sends 60000.
                long t0 = pressTimes.getOrDefault(abilityId, System.currentTimeMillis());
                int dt = (int) Math.min(60_000, System.currentTimeMillis() - t0);
                pressTimes.remove(abilityId);
                LanraVanMain.NETWORK.sendToServer(new ReleaseAbilityPacket(abilityId, dt));

                SkillKeybindLocalCast.release(mc.f_91074_, abilityId);
            }
        }

        // Forgets held ids whose binding no longer exists in the config, since the loop above will
        // not visit them again.
        downAbilities.removeIf(id -> !bindings.containsKey(id));
    }

    private static boolean isKeyDown(long window, InputConstants.Key key) {
        // Null and the f_84822_ constant count as never pressed. Keyboard keys are read through
        // InputConstants.m_84830_ and mouse buttons straight from GLFW. Any other key type, and
        // any thrown error, reads as up.
        if (key == null || key == InputConstants.f_84822_) return false;
        try {
            return switch (key.m_84868_()) {
                case KEYSYM -> InputConstants.m_84830_(window, key.m_84873_());
                case MOUSE -> GLFW.glfwGetMouseButton(window, key.m_84873_()) == GLFW.GLFW_PRESS;
                default -> false;
            };
        } catch (Throwable t) {
            return false;
        }
    }
}
