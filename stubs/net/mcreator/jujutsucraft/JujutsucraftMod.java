// Stand-in for the host mod jujutsucraft (net.mcreator.jujutsucraft), not the real class: only the members this mod calls.
package net.mcreator.jujutsucraft;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModAttributes;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The host's mod class. Its constructor hooks the host registries to the mod bus, registers the
 * player-variables sync packet and puts the capability listener on MinecraftForge.EVENT_BUS.
 */
@Mod(JujutsucraftMod.MODID)
public class JujutsucraftMod {
    public static final String MODID = "jujutsucraft";
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);

    /** Work queued by queueServerWork, with the server ticks left before it runs. */
    private static final List<QueuedWork> WORK_QUEUE = new ArrayList<>();

    public JujutsucraftMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        JujutsucraftModMobEffects.REGISTRY.register(bus);
        JujutsucraftModAttributes.REGISTRY.register(bus);
        JujutsucraftModItems.REGISTRY.register(bus);
        JujutsucraftModEntities.REGISTRY.register(bus);
        JujutsucraftModParticleTypes.REGISTRY.register(bus);
        bus.register(JujutsucraftModEntities.class);
        PACKET_HANDLER.registerMessage(0, JujutsucraftModVariables.PlayerVariablesSyncMessage.class,
                JujutsucraftModVariables.PlayerVariablesSyncMessage::buffer,
                JujutsucraftModVariables.PlayerVariablesSyncMessage::new,
                JujutsucraftModVariables.PlayerVariablesSyncMessage::handler);
        MinecraftForge.EVENT_BUS.register(JujutsucraftModVariables.class);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** Runs the action on the server thread after the given number of server ticks. */
    public static void queueServerWork(int tick, Runnable action) {
        WORK_QUEUE.add(new QueuedWork(action, tick));
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        List<Runnable> due = new ArrayList<>();
        for (Iterator<QueuedWork> it = WORK_QUEUE.iterator(); it.hasNext();) {
            QueuedWork work = it.next();
            if (--work.ticksLeft <= 0) {
                due.add(work.action);
                it.remove();
            }
        }
        due.forEach(Runnable::run);
    }

    private static final class QueuedWork {
        final Runnable action;
        int ticksLeft;

        QueuedWork(Runnable action, int ticksLeft) {
            this.action = action;
            this.ticksLeft = ticksLeft;
        }
    }
}
