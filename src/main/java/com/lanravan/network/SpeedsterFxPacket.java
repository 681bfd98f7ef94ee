/*
 * Carries one visual-effect event across the network. The buffer constructor and encode must read
 * and write the same fields in the same order: an int id, one byte for the type, six doubles, then
 * an int duration. handle queues the client-side effect and then marks the packet handled.
 */
package com.lanravan.network;

import com.lanravan.client.shukuchi.SpeedsterFxClientHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Generic speedster FX packet. Fire-and-forget server->client particle/visual events.
 *  Each event records the entity id, an event type, two positions and a duration. */
public class SpeedsterFxPacket {

    /**
     * Constant order is part of the wire format, because each constant is sent as its ordinal; for
     * example, HOLO_CLONES travels as 9.
     */
    public enum Type {
        FLASH_STEP,
        SONIC_BURST_START,
        SONIC_BURST_END,
        DILATION_START,
        DOMAIN_OPEN,
        DOMAIN_PULSE,
        AFTERIMAGE_ON,
        LIGHTNING_ARC,
        TEMPORAL_FX,
        HOLO_CLONES
    }

    public final int entityId;
    public final Type type;
    public final double ax, ay, az; // primary position (e.g. origin)
    public final double bx, by, bz; // secondary position (e.g. target/arrival)
    public final int duration;

    public SpeedsterFxPacket(int entityId, Type type,
                             double ax, double ay, double az,
                             double bx, double by, double bz, int duration) {
        this.entityId = entityId; this.type = type;
        this.ax=ax; this.ay=ay; this.az=az;
        this.bx=bx; this.by=by; this.bz=bz;
        this.duration = duration;
    }

    public SpeedsterFxPacket(FriendlyByteBuf buf) {
        this.entityId = buf.readInt();
        // Masking with 0xFF reads the byte as 0 to 255, so both sides must share the same Type
        // order.
        this.type = Type.values()[buf.readByte() & 0xFF];
        this.ax = buf.readDouble(); this.ay = buf.readDouble(); this.az = buf.readDouble();
        this.bx = buf.readDouble(); this.by = buf.readDouble(); this.bz = buf.readDouble();
        this.duration = buf.readInt();
    }

    public static void encode(SpeedsterFxPacket msg, FriendlyByteBuf buf) {
        // writeByte keeps only the low 8 bits, so at most 256 types can be told apart.
        buf.writeInt(msg.entityId); buf.writeByte(msg.type.ordinal());
        buf.writeDouble(msg.ax); buf.writeDouble(msg.ay); buf.writeDouble(msg.az);
        buf.writeDouble(msg.bx); buf.writeDouble(msg.by); buf.writeDouble(msg.bz);
        buf.writeInt(msg.duration);
    }

    public static void handle(SpeedsterFxPacket msg, Supplier<NetworkEvent.Context> ctxSup) {
        NetworkEvent.Context ctx = ctxSup.get();
        // enqueueWork moves the work off the network thread onto the main thread, and the nested
        // supplier keeps client-only classes from loading on a server.
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                SpeedsterFxClientHandler.handle(msg)));
        ctx.setPacketHandled(true);
    }
}
