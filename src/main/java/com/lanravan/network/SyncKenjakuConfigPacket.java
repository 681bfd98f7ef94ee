/*
 * Carries one config JSON string from server to client, where it is handed to ClientPacketHandler
 * on the main thread. DistExecutor keeps that client-only call from running on a dedicated server.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: sends the Kenjaku config JSON to the client.
 */
public class SyncKenjakuConfigPacket {

    private final String configJson;

    public SyncKenjakuConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SyncKenjakuConfigPacket(FriendlyByteBuf buf) {
        // Decoding must read the string with the same argument value that encode passes; the two
        // calls change together.
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.handleKenjakuConfigSync(json));
        });
        ctx.setPacketHandled(true);
    }
}
