/*
 * Wraps MiscConfigManager's JSON, snapshotted by the no-arg constructor or passed in directly, in
 * a single string capped at 32767 on both write and read. The client side queues the opening of
 * the Misc editor through ClientPacketHandler, and DistExecutor keeps that call to the client
 * dist.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;
import com.lanravan.data.MiscConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the Misc editor GUI on the client.
 */
public class OpenMiscEditorPacket {

    private final String configJson;

    public OpenMiscEditorPacket() {
        this.configJson = MiscConfigManager.serializeToJson();
    }

    public OpenMiscEditorPacket(String configJson) {
        this.configJson = configJson;
    }

    public OpenMiscEditorPacket(FriendlyByteBuf buf) {
        // The read limit must stay equal to encode's 32767.
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openMiscEditor(json));
        });
        ctx.setPacketHandled(true);
    }
}
