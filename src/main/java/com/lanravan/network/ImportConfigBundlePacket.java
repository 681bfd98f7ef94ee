package com.lanravan.network;

import com.lanravan.LanraVanMain;
import com.lanravan.data.ConfigBundle;
import com.lanravan.data.PlayerLevelingManager;

import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * C->S: applies an imported config bundle (ClientConfigTransfer), then broadcasts every config and
 * resyncs every online player's leveling data. The server requires operator level 2.
 */
public class ImportConfigBundlePacket {

    /**
     * Limit shared by read and write so both sides agree. The bundle holds all five configs (about
     * 253,000 characters with the defaults), so it gets the largest limit of any packet.
     */
    private static final int MAX_JSON_SIZE = 1048576;

    private final String bundleJson;

    public ImportConfigBundlePacket(String bundleJson) {
        this.bundleJson = bundleJson;
    }

    public ImportConfigBundlePacket(FriendlyByteBuf buf) {
        this.bundleJson = buf.m_130136_(MAX_JSON_SIZE);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(bundleJson, MAX_JSON_SIZE);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context ctx = contextSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            if (!sender.m_20310_(2)) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cInsufficient permissions."));
                return;
            }
            try {
                // Each section present in the bundle is replaced and saved; a malformed bundle
                // throws before any section is applied.
                ConfigBundle.applyOnServer(bundleJson);
                LanraVanMain.broadcastAllConfigs();
                // The imported overall config may change the leveling rules, so leveling data is
                // re-checked and every online player is resynced, as SaveOverallSettingsPacket does.
                Set<UUID> normalized = PlayerLevelingManager.normalizeAll();
                if (!normalized.isEmpty()) PlayerLevelingManager.save();
                for (ServerPlayer online : sender.m_20194_().m_6846_().m_11314_()) {
                    String levelingJson = PlayerLevelingManager.serializeForPlayer(online.m_20148_());
                    LanraVanMain.NETWORK.send(PacketDistributor.PLAYER.with(() -> online), new SyncLevelingDataPacket(levelingJson));
                }
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §aConfig bundle imported and synced."));
            } catch (Exception e) {
                sender.m_213846_(Component.m_237113_("§5§l[LanraVan] §cFailed to import config bundle."));
                LanraVanMain.LOGGER.error("[LanraVan] Failed to process config bundle import", e);
            }
        });
        ctx.setPacketHandled(true);
    }
}
