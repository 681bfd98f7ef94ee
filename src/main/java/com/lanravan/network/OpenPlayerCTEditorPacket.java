/*
 * Carries two JSON strings and an int override value from the server to the client. Encode and
 * decode use the same order: profile JSON, then CT data JSON, each capped at 131072, then
 * ct2Override through m_130130_ and m_130242_. On receipt the three values are handed together to
 * ClientPacketHandler.openPlayerCTEditor on the client dist.
 */
package com.lanravan.network;

import com.lanravan.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S->C packet to open the Player CT Editor GUI on the client.
 * Contains both the profile JSON (players map) and the pre-serialized CT data JSON.
 */
public class OpenPlayerCTEditorPacket {

    private final String profileJson;
    private final String ctDataJson;
    private final int ct2Override;

    public OpenPlayerCTEditorPacket(String profileJson, String ctDataJson, int ct2Override) {
        this.profileJson = profileJson;
        this.ctDataJson = ctDataJson;
        this.ct2Override = ct2Override;
    }

    public OpenPlayerCTEditorPacket(FriendlyByteBuf buf) {
        this.profileJson = buf.m_130136_(131072);
        this.ctDataJson = buf.m_130136_(131072);
        // Must be read last, after both strings, because encode writes it last.
        this.ct2Override = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(profileJson, 131072);
        buf.m_130072_(ctDataJson, 131072);
        buf.m_130130_(ct2Override);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        // Values are copied into locals before queuing, so the lambda captures plain values.
        String pJson = profileJson;
        String cJson = ctDataJson;
        int ct2 = ct2Override;
        ctx.enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openPlayerCTEditor(pJson, cJson, ct2));
        });
        ctx.setPacketHandled(true);
    }
}
