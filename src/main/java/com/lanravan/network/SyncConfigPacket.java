package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: sends the full CT config JSON (CTConfigManager.serializeToJson) to the client.
 */
public class SyncConfigPacket {

    /**
     * Limit shared by read and write so both sides agree. The default CT config alone is about
     * 231,000 characters (pretty-printed), so the limit leaves room for custom CTs and addon
     * entries.
     */
    private static final int MAX_JSON_SIZE = 524288;

    private final String configJson;

    public SyncConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SyncConfigPacket(FriendlyByteBuf buf) {
        this.configJson = buf.m_130136_(MAX_JSON_SIZE);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, MAX_JSON_SIZE);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson; // effectively final snapshot for lambda capture
            // Using DistExecutor keeps client-only classes off the dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.handleConfigSync(json));
        });
        ctx.setPacketHandled(true);
    }
}
