// Stand-in for Minecraft Forge 1.20.1 (net.minecraftforge), not the real class: only the members this mod calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server and client live in this one process: a sent packet is encoded (discriminator byte, then
 * the message) into a FriendlyByteBuf, decoded by the registered decoder and handed to the
 * handler as if it had arrived on the other side.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        Message<MSG> msg = new Message<>(index, messageType, encoder, decoder, messageConsumer);
        byType.put(messageType, msg);
        byIndex.put(index, msg);
    }

    /** Server to client: reaches the local client when it is one of the target's players. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null) return;
        UUID localId = local.m_20148_();
        for (ServerPlayer p : target.players()) {
            if (localId.equals(p.m_20148_())) {
                deliver(message, null);
                return;
            }
        }
    }

    /** Client to server: the sender is the server player with the local player's UUID (else the only player). */
    public <MSG> void sendToServer(MSG message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) throw new IllegalStateException("No server to send " + message.getClass().getName() + " to");
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        ServerPlayer sender = local == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        if (sender == null && players.size() == 1) sender = players.get(0);
        deliver(message, sender);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, ServerPlayer sender) {
        Message<MSG> out = (Message<MSG>) byType.get(message.getClass());
        if (out == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(out.index());
        out.encoder().accept(message, buf);

        Message<Object> in = (Message<Object>) byIndex.get(buf.readByte() & 0xFF);
        Object decoded = in.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        in.handler().accept(decoded, () -> context);
    }
}
