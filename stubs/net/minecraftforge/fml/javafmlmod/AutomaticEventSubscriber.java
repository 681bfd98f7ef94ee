// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.fml.javafmlmod;

import java.util.Arrays;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Stand-in-only entry for the host: Forge finds {@code @Mod.EventBusSubscriber} classes by scanning
 * the mod jar; here the host names each class and this registers it the same way.
 */
public final class AutomaticEventSubscriber {
    private AutomaticEventSubscriber() {
    }

    /**
     * Registers cls (its static @SubscribeEvent methods) on the bus its annotation names, when
     * the annotation's sides include {@link FMLEnvironment#dist}. Returns whether it was registered.
     */
    public static boolean register(Class<?> cls) {
        Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
        if (sub == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @Mod.EventBusSubscriber");
        }
        if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) return false;
        sub.bus().bus().get().register(cls);
        return true;
    }
}
