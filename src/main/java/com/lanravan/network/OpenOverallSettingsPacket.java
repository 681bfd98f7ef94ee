/*
 * Holds OverallConfigManager's JSON, taken when the no-arg constructor runs or supplied by the
 * caller, as one string with a 32767 cap used by both encode and decode. On arrival the handler
 * queues the Overall Settings GUI opening via ClientPacketHandler, and DistExecutor limits it to
 * the client dist.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;
import com.lanravan.data.OverallConfigManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the Overall Settings config GUI on the client.
 */
public class OpenOverallSettingsPacket {

    private final String configJson;

    public OpenOverallSettingsPacket() {
        this.configJson = OverallConfigManager.serializeToJson();
    }

    public OpenOverallSettingsPacket(String configJson) {
        this.configJson = configJson;
    }

    public OpenOverallSettingsPacket(FriendlyByteBuf buf) {
        // Read limit paired with encode's; changing one without the other breaks decoding.
        this.configJson = buf.m_130136_(32767);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(configJson, 32767);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            final String json = configJson;
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openOverallSettings(json));
        });
        ctx.setPacketHandled(true);
    }
}
