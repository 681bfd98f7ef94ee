/*
 * Sends an ability id and a hold duration in milliseconds as two ints. The server handler drops
 * packets that have no sender and otherwise passes both values unchanged to
 * SkillKeybindExecutor.releaseAbility.
 */
package com.lanravan.network;

import com.lanravan.util.SkillKeybindExecutor;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class ReleaseAbilityPacket {
    private final int abilityId;
    private final int heldMs;

    public ReleaseAbilityPacket(int abilityId, int heldMs) {
        this.abilityId = abilityId;
        this.heldMs = heldMs;
    }

    public ReleaseAbilityPacket(FriendlyByteBuf buf) {
        this.abilityId = buf.readInt();
        // The read order must match encode: id first, then hold time.
        this.heldMs = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(abilityId);
        buf.writeInt(heldMs);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            SkillKeybindExecutor.releaseAbility(player, abilityId, heldMs);
        });
        ctx.setPacketHandled(true);
    }
}
