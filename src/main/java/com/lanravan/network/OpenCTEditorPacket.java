package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the CT editor on the client. Carries no data: the editor reads the CT config
 * the client already holds from SyncConfigPacket.
 */
public class OpenCTEditorPacket {

    public OpenCTEditorPacket() {
    }

    public OpenCTEditorPacket(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            // Only runs on the client; the nested supplier keeps the client-only class from
            // loading on a server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openCTEditor());
        });
        ctx.setPacketHandled(true);
    }
}
