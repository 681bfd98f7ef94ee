package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.PlayerLevelingManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C->S: asks for the sender's own leveling data, sent before the stats screen opens. The reply is
 * a SyncLevelingDataPacket to the sender only.
 */
public class RequestLevelingDataPacket {

    public RequestLevelingDataPacket() {
    }

    public RequestLevelingDataPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            // Only the sender's own data is ever sent back.
            String json = PlayerLevelingManager.serializeForPlayer(sender.m_20148_());
            LanraVanMain.NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new SyncLevelingDataPacket(json));
        });
        ctx.setPacketHandled(true);
    }
}
