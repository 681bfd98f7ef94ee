/*
 * Builds the packet on the server from MiscConfigManager's current JSON and, on the receiving
 * client, passes that text to ClientPacketHandler.openEffectCostEditor on the main thread.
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
 * Server → client. Carries the current misc config so the effect-cost editor
 * screen is opened with the server's state.
 */
public class OpenEffectCostEditorPacket {

    private final String configJson;

    public OpenEffectCostEditorPacket() {
        this.configJson = MiscConfigManager.serializeToJson();
    }

    public OpenEffectCostEditorPacket(FriendlyByteBuf buf) {
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        // Uses the same 32767 limit as the buffer constructor, so change both together.
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            String json = configJson;
            // DistExecutor runs this only on the client dist, so the client-only
            // ClientPacketHandler is referenced only there.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openEffectCostEditor(json));
        });
        ctx.setPacketHandled(true);
    }
}
