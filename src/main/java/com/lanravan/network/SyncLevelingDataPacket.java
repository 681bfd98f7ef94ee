package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: pushes the player's leveling data as a JSON string.
 */
public class SyncLevelingDataPacket {

    private final String dataJson;

    public SyncLevelingDataPacket(String dataJson) {
        this.dataJson = dataJson;
    }

    public SyncLevelingDataPacket(FriendlyByteBuf buf) {
        // The 32767 read limit must equal the write limit in encode.
        this.dataJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(dataJson, 32767);
    }

    /** Extracts dataJson then delegates to the client handler via DistExecutor. */
    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            // The client handler is invoked only on the client distribution; on a server this does
            // nothing.
            final String json = dataJson; // effectively final snapshot for lambda capture
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientPacketHandler.handleLevelingDataSync(json));
        });
        ctx.setPacketHandled(true);
    }
}
