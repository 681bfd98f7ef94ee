/*
 * Sends one player-list JSON string from the server to the client, capped by MAX_JSON_SIZE. Its
 * handler queues ClientPacketHandler.openPlayerListEditor, which runs only on the client dist.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the Player List Editor GUI on the client.
 */
public class OpenPlayerListEditorPacket {

    private final String playerListJson;

    /**
     * Shared cap for encode and decode, at 262144, larger than the other editor packets' limits.
     */
    private static final int MAX_JSON_SIZE = 262144;

    public OpenPlayerListEditorPacket(String playerListJson) {
        this.playerListJson = playerListJson;
    }

    public OpenPlayerListEditorPacket(FriendlyByteBuf buf) {
        this.playerListJson = buf.m_130136_(MAX_JSON_SIZE);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(playerListJson, MAX_JSON_SIZE);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        String json = playerListJson;
        ctx.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openPlayerListEditor(json));
        });
        ctx.setPacketHandled(true);
    }
}
