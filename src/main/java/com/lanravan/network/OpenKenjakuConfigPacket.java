/*
 * The server builds the packet with the no-arg constructor to snapshot KenjakuConfigManager's JSON
 * at creation time, or passes in a ready string. The string is written and read with a limit of
 * 32767. On receipt, queued work opens the GUI through ClientPacketHandler, and DistExecutor runs
 * that call only on the client dist.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;
import com.lanravan.data.KenjakuConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the Kenjaku config GUI on the client.
 */
public class OpenKenjakuConfigPacket {

    private final String configJson;

    public OpenKenjakuConfigPacket() {
        this.configJson = KenjakuConfigManager.serializeToJson();
    }

    public OpenKenjakuConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public OpenKenjakuConfigPacket(FriendlyByteBuf buf) {
        // This limit must match the one in encode or decoding fails.
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openKenjakuConfig(json));
        });
        ctx.setPacketHandled(true);
    }
}
