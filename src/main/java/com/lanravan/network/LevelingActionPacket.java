/*
 * Carries an action code and a stat index as two ints, and decode reads them back in the same
 * order encode writes them. On the server the handler dispatches to PlayerLevelingManager, then
 * serializes the sender's leveling data and sends it only to that player as a
 * SyncLevelingDataPacket.
 */
package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.PlayerLevelingManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C->S: Player action on the leveling system.
 *
 * Actions:
 *   0 = LEVEL_UP: Try to level up
 *   1 = ALLOCATE: Allocate a stat point to a stat
 */
public class LevelingActionPacket {

    public static final int ACTION_LEVEL_UP = 0;
    /**
     * stat is read only for ACTION_ALLOCATE, but level-up packets still carry it.
     */
    public static final int ACTION_ALLOCATE = 1;

    private final int action;
    private final int stat;

    public LevelingActionPacket(int action, int stat) {
        this.action = action;
        this.stat = stat;
    }

    public LevelingActionPacket(FriendlyByteBuf buf) {
        this.action = buf.readInt();
        this.stat = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(action);
        buf.writeInt(stat);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;

            // Any code other than 0 or 1 is ignored but still triggers the resync below, so the
            // client receives current data even after an unknown action.
            if (action == ACTION_LEVEL_UP) {
                PlayerLevelingManager.tryLevelUp(sender);
            } else if (action == ACTION_ALLOCATE) {
                PlayerLevelingManager.tryAllocate(sender, stat);
            }

            // Send updated data back to the player
            String json = PlayerLevelingManager.serializeForPlayer(sender.m_20148_());
            LanraVanMain.NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> sender),
                    new SyncLevelingDataPacket(json));
        });
        ctx.setPacketHandled(true);
    }
}
