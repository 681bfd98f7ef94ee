/*
 * Carries the misc config JSON from server to client as one string and, once on the client's main
 * thread, passes it to ClientPacketHandler.handleMiscConfigSync. DistExecutor runs that call only
 * on the client distribution, so the server never touches the client handler.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: sends the misc settings JSON to the client.
 */
public class SyncMiscConfigPacket {

    private final String configJson;

    public SyncMiscConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SyncMiscConfigPacket(FriendlyByteBuf buf) {
        // Must read the string with the same argument value that encode writes it with.
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    /** Delegates to a snapshot lambda for DistExecutor. */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson; // effectively final snapshot for lambda capture
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.handleMiscConfigSync(json));
        });
        ctx.setPacketHandled(true);
    }
}
