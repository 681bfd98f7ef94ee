/*
 * Carries the overall settings JSON from server to client and hands it to
 * ClientPacketHandler.handleOverallSettingsSync on the client's main thread. The double lambda
 * given to DistExecutor is only invoked on the client distribution, so a dedicated server never
 * runs the client handler.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: sends the overall settings JSON to the client.
 */
public class SyncOverallSettingsPacket {

    private final String configJson;

    public SyncOverallSettingsPacket(String configJson) {
        this.configJson = configJson;
    }

    public SyncOverallSettingsPacket(FriendlyByteBuf buf) {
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
                    () -> () -> ClientPacketHandler.handleOverallSettingsSync(json));
        });
        // Marked handled right away; the queued work runs later on the main thread.
        ctx.setPacketHandled(true);
    }
}
