package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: sends the entity config JSON (EntityConfigManager.serializeToJson) to the client.
 */
public class SyncEntityConfigPacket {

    /**
     * Limit shared by read and write so both sides agree; a longer config cannot be sent.
     */
    private static final int MAX_JSON_SIZE = 262144;

    private final String configJson;

    public SyncEntityConfigPacket(String configJson) {
        this.configJson = configJson;
    }

    public SyncEntityConfigPacket(FriendlyByteBuf buf) {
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
                    () -> () -> ClientPacketHandler.handleEntityConfigSync(json));
        });
        ctx.setPacketHandled(true);
    }
}
