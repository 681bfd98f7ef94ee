/*
 * Boots the mod. The constructor wires the setup listeners, entity and item registration and every
 * gameplay handler onto the event buses. commonSetup then registers all network messages on one
 * shared channel before the config managers and compat layers initialise. At runtime this instance
 * holds server lifecycle state: on start it broadcasts configs, loads per-player data and arms a
 * one-shot ability scan that the server tick counts down, and on stop it clears that state. Each
 * login gets its own copy of every config plus its own leveling data and CT override.
 */
package com.lanravan;

import com.lanravan.command.JJRBCommand;
import com.lanravan.compat.JJSKCompat;
import com.lanravan.compat.JujutsuAlmCompat;
import com.lanravan.data.CTConfigManager;
import com.lanravan.data.EntityConfigManager;
import com.lanravan.data.KenjakuConfigManager;
import com.lanravan.data.MiscConfigManager;
import com.lanravan.data.OverallConfigManager;
import com.lanravan.data.PlayerCTOverrideManager;
import com.lanravan.data.PlayerLevelingManager;
import com.lanravan.data.RuntimeAbilityScanner;
import com.lanravan.init.ModEntities;
import com.lanravan.init.ModItems;
import com.lanravan.network.DeleteCTPacket;
import com.lanravan.network.ImportConfigBundlePacket;
import com.lanravan.network.LevelingActionPacket;
import com.lanravan.network.OpenCTEditorPacket;
import com.lanravan.network.OpenCursedToolEditorPacket;
import com.lanravan.network.OpenEffectCostEditorPacket;
import com.lanravan.network.OpenEntityEditorPacket;
import com.lanravan.network.OpenJJRBMenuPacket;
import com.lanravan.network.OpenKenjakuConfigPacket;
import com.lanravan.network.OpenMiscEditorPacket;
import com.lanravan.network.OpenOverallSettingsPacket;
import com.lanravan.network.OpenPlayerCTEditorPacket;
import com.lanravan.network.OpenPlayerListEditorPacket;
import com.lanravan.network.ReleaseAbilityPacket;
import com.lanravan.network.RemovePlayerCTOverridePacket;
import com.lanravan.network.RequestLevelingDataPacket;
import com.lanravan.network.RequestPlayerCTEditPacket;
import com.lanravan.network.ResetConfigPacket;
import com.lanravan.network.SaveCTPacket;
import com.lanravan.network.SaveCursedToolPacket;
import com.lanravan.network.SaveEntityPacket;
import com.lanravan.network.SaveKenjakuConfigPacket;
import com.lanravan.network.SaveMiscConfigPacket;
import com.lanravan.network.SaveOverallSettingsPacket;
import com.lanravan.network.SavePlayerCTOverridePacket;
import com.lanravan.network.SavePlayerOverridePacket;
import com.lanravan.network.SetPlayerCT2Packet;
import com.lanravan.network.SpeedsterFxPacket;
import com.lanravan.network.StartAbilityPacket;
import com.lanravan.network.SyncConfigPacket;
import com.lanravan.network.SyncEntityConfigPacket;
import com.lanravan.network.SyncKenjakuConfigPacket;
import com.lanravan.network.SyncLevelingDataPacket;
import com.lanravan.network.SyncMiscConfigPacket;
import com.lanravan.network.SyncOverallSettingsPacket;
import com.lanravan.network.SyncSelfCTOverridePacket;
import com.lanravan.shukuchi.ShukuchiTickHandler;
import com.lanravan.util.CastCooldownContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("lanravan")
public class LanraVanMain {

    public static final String MODID = "lanravan";
    public static final Logger  LOGGER  = LoggerFactory.getLogger("LanraVan");

    /**
     * Both the client and server predicates compare the remote version with this string using
     * equals, so the channel refuses a peer reporting any other value. Changing message ids or
     * wire formats without changing this string would let mismatched peers connect and misread
     * messages.
     */
    private static final String PROTOCOL_VERSION = "5";

    /**
     * One channel carries every packet. It is static so packet handlers and broadcastAllConfigs
     * can reach it without the mod instance.
     */
    public static final SimpleChannel NETWORK = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MODID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    /**
     * Runs once when the mod loads. It only subscribes listeners and registers content; the setup
     * work waits until the corresponding events fire.
     */
    public LanraVanMain() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::loadComplete);
        // Entity and item registration attaches to the mod bus here, in the constructor, before
        // any setup event fires.
        ModEntities.register(modEventBus);
        ModItems.register(modEventBus);

        // Registering this instance subscribes its @SubscribeEvent methods below (server start,
        // tick, stop, login and commands). Each handler after it is a single instance registered
        // once, so any per-instance state it holds lasts for the whole game session.
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new PlayerStatsHandler());
        MinecraftForge.EVENT_BUS.register(new ChargeTimeHandler());
        MinecraftForge.EVENT_BUS.register(new CooldownHandler());
        // This handler is registered as a class rather than an instance, so only its static
        // @SubscribeEvent methods are subscribed.
        MinecraftForge.EVENT_BUS.register(ShiftVariantHandler.class);
        MinecraftForge.EVENT_BUS.register(new CursedToolPassiveHandler());
        MinecraftForge.EVENT_BUS.register(new CursedToolActiveHandler());
        MinecraftForge.EVENT_BUS.register(new CursedToolTooltipHandler());
        MinecraftForge.EVENT_BUS.register(new ForeignAbilityTickHandler());
        MinecraftForge.EVENT_BUS.register(new ForeignSwapLifecycleHandler());
        MinecraftForge.EVENT_BUS.register(new EntityStatsHandler());
        MinecraftForge.EVENT_BUS.register(new AdaptationDamageHandler());
        MinecraftForge.EVENT_BUS.register(new MahoragaWheelRequirementHandler());
        MinecraftForge.EVENT_BUS.register(new PassiveAbilityDrainHandler());
        MinecraftForge.EVENT_BUS.register(new ShukuchiTickHandler());

        LOGGER.info("[LanraVan] Cursed Technique Rebalancer loading...");
    }

    /** Refresh addon technique defaults once mod loading has completed. */
    private void loadComplete(FMLLoadCompleteEvent event) {
        // enqueueWork defers the refresh onto the main thread. The catch logs any exception
        // instead of letting it propagate out of the enqueued task.
        event.enqueueWork(() -> {
            try {
                CTConfigManager.refreshAddonDefaults();
            } catch (Exception e) {
                LOGGER.error("[LanraVan] Refreshing addon technique defaults failed", e);
            }
        });
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(() -> {
            // Message ids follow registration order from 0: OpenCTEditorPacket gets 0,
            // SyncConfigPacket 1, and SpeedsterFxPacket, the 36th, gets 35. Client and server both
            // run this same code, so reordering or inserting a registration shifts every later id.
            int id = 0;
            // Each registration pairs the encoder, the buffer-reading constructor as decoder, and
            // the handler. The decoder must read fields in the same order that encode writes them.
            NETWORK.registerMessage(id++, OpenCTEditorPacket.class,
                    OpenCTEditorPacket::encode,
                    OpenCTEditorPacket::new,
                    OpenCTEditorPacket::handle);

            NETWORK.registerMessage(id++, SyncConfigPacket.class,
                    SyncConfigPacket::encode,
                    SyncConfigPacket::new,
                    SyncConfigPacket::handle);

            NETWORK.registerMessage(id++, SaveCTPacket.class,
                    SaveCTPacket::encode,
                    SaveCTPacket::new,
                    SaveCTPacket::handle);

            NETWORK.registerMessage(id++, DeleteCTPacket.class,
                    DeleteCTPacket::encode,
                    DeleteCTPacket::new,
                    DeleteCTPacket::handle);

            NETWORK.registerMessage(id++, ResetConfigPacket.class,
                    ResetConfigPacket::encode,
                    ResetConfigPacket::new,
                    ResetConfigPacket::handle);

            NETWORK.registerMessage(id++, OpenCursedToolEditorPacket.class,
                    OpenCursedToolEditorPacket::encode,
                    OpenCursedToolEditorPacket::new,
                    OpenCursedToolEditorPacket::handle);

            NETWORK.registerMessage(id++, SaveCursedToolPacket.class,
                    SaveCursedToolPacket::encode,
                    SaveCursedToolPacket::new,
                    SaveCursedToolPacket::handle);

            NETWORK.registerMessage(id++, OpenMiscEditorPacket.class,
                    OpenMiscEditorPacket::encode,
                    OpenMiscEditorPacket::new,
                    OpenMiscEditorPacket::handle);

            NETWORK.registerMessage(id++, SaveMiscConfigPacket.class,
                    SaveMiscConfigPacket::encode,
                    SaveMiscConfigPacket::new,
                    SaveMiscConfigPacket::handle);

            NETWORK.registerMessage(id++, SyncMiscConfigPacket.class,
                    SyncMiscConfigPacket::encode,
                    SyncMiscConfigPacket::new,
                    SyncMiscConfigPacket::handle);

            NETWORK.registerMessage(id++, OpenPlayerListEditorPacket.class,
                    OpenPlayerListEditorPacket::encode,
                    OpenPlayerListEditorPacket::new,
                    OpenPlayerListEditorPacket::handle);

            NETWORK.registerMessage(id++, SavePlayerOverridePacket.class,
                    SavePlayerOverridePacket::encode,
                    SavePlayerOverridePacket::new,
                    SavePlayerOverridePacket::handle);

            NETWORK.registerMessage(id++, RequestPlayerCTEditPacket.class,
                    RequestPlayerCTEditPacket::encode,
                    RequestPlayerCTEditPacket::new,
                    RequestPlayerCTEditPacket::handle);

            NETWORK.registerMessage(id++, OpenPlayerCTEditorPacket.class,
                    OpenPlayerCTEditorPacket::encode,
                    OpenPlayerCTEditorPacket::new,
                    OpenPlayerCTEditorPacket::handle);

            NETWORK.registerMessage(id++, SavePlayerCTOverridePacket.class,
                    SavePlayerCTOverridePacket::encode,
                    SavePlayerCTOverridePacket::new,
                    SavePlayerCTOverridePacket::handle);

            NETWORK.registerMessage(id++, RemovePlayerCTOverridePacket.class,
                    RemovePlayerCTOverridePacket::encode,
                    RemovePlayerCTOverridePacket::new,
                    RemovePlayerCTOverridePacket::handle);

            NETWORK.registerMessage(id++, SetPlayerCT2Packet.class,
                    SetPlayerCT2Packet::encode,
                    SetPlayerCT2Packet::new,
                    SetPlayerCT2Packet::handle);

            NETWORK.registerMessage(id++, OpenJJRBMenuPacket.class,
                    OpenJJRBMenuPacket::encode,
                    OpenJJRBMenuPacket::new,
                    OpenJJRBMenuPacket::handle);

            NETWORK.registerMessage(id++, OpenEntityEditorPacket.class,
                    OpenEntityEditorPacket::encode,
                    OpenEntityEditorPacket::new,
                    OpenEntityEditorPacket::handle);

            NETWORK.registerMessage(id++, SaveEntityPacket.class,
                    SaveEntityPacket::encode,
                    SaveEntityPacket::new,
                    SaveEntityPacket::handle);

            NETWORK.registerMessage(id++, SyncEntityConfigPacket.class,
                    SyncEntityConfigPacket::encode,
                    SyncEntityConfigPacket::new,
                    SyncEntityConfigPacket::handle);

            NETWORK.registerMessage(id++, OpenKenjakuConfigPacket.class,
                    OpenKenjakuConfigPacket::encode,
                    OpenKenjakuConfigPacket::new,
                    OpenKenjakuConfigPacket::handle);

            NETWORK.registerMessage(id++, SaveKenjakuConfigPacket.class,
                    SaveKenjakuConfigPacket::encode,
                    SaveKenjakuConfigPacket::new,
                    SaveKenjakuConfigPacket::handle);

            NETWORK.registerMessage(id++, SyncKenjakuConfigPacket.class,
                    SyncKenjakuConfigPacket::encode,
                    SyncKenjakuConfigPacket::new,
                    SyncKenjakuConfigPacket::handle);

            NETWORK.registerMessage(id++, StartAbilityPacket.class,
                    StartAbilityPacket::encode,
                    StartAbilityPacket::new,
                    StartAbilityPacket::handle);

            NETWORK.registerMessage(id++, ReleaseAbilityPacket.class,
                    ReleaseAbilityPacket::encode,
                    ReleaseAbilityPacket::new,
                    ReleaseAbilityPacket::handle);

            NETWORK.registerMessage(id++, SyncSelfCTOverridePacket.class,
                    SyncSelfCTOverridePacket::encode,
                    SyncSelfCTOverridePacket::new,
                    SyncSelfCTOverridePacket::handle);

            NETWORK.registerMessage(id++, OpenOverallSettingsPacket.class,
                    OpenOverallSettingsPacket::encode,
                    OpenOverallSettingsPacket::new,
                    OpenOverallSettingsPacket::handle);

            NETWORK.registerMessage(id++, SaveOverallSettingsPacket.class,
                    SaveOverallSettingsPacket::encode,
                    SaveOverallSettingsPacket::new,
                    SaveOverallSettingsPacket::handle);

            NETWORK.registerMessage(id++, SyncOverallSettingsPacket.class,
                    SyncOverallSettingsPacket::encode,
                    SyncOverallSettingsPacket::new,
                    SyncOverallSettingsPacket::handle);

            NETWORK.registerMessage(id++, SyncLevelingDataPacket.class,
                    SyncLevelingDataPacket::encode,
                    SyncLevelingDataPacket::new,
                    SyncLevelingDataPacket::handle);

            NETWORK.registerMessage(id++, RequestLevelingDataPacket.class,
                    RequestLevelingDataPacket::encode,
                    RequestLevelingDataPacket::new,
                    RequestLevelingDataPacket::handle);

            NETWORK.registerMessage(id++, LevelingActionPacket.class,
                    LevelingActionPacket::encode,
                    LevelingActionPacket::new,
                    LevelingActionPacket::handle);

            NETWORK.registerMessage(id++, ImportConfigBundlePacket.class,
                    ImportConfigBundlePacket::encode,
                    ImportConfigBundlePacket::new,
                    ImportConfigBundlePacket::handle);

            NETWORK.registerMessage(id++, OpenEffectCostEditorPacket.class,
                    OpenEffectCostEditorPacket::encode,
                    OpenEffectCostEditorPacket::new,
                    OpenEffectCostEditorPacket::handle);

            // This is the last registration, with id 35. Messages appended after it leave all
            // existing ids unchanged.
            NETWORK.registerMessage(id++, SpeedsterFxPacket.class,
                    SpeedsterFxPacket::encode,
                    SpeedsterFxPacket::new,
                    SpeedsterFxPacket::handle);

            // The config managers initialise inside the same enqueued task, after every message is
            // registered, and the compat layers follow all five managers. The count logged below
            // is taken after CTConfigManager.init.
            CTConfigManager.init();
            MiscConfigManager.init();
            EntityConfigManager.init();
            KenjakuConfigManager.init();
            OverallConfigManager.init();
            JujutsuAlmCompat.init();
            JJSKCompat.init();
            LOGGER.info("[LanraVan] CT Balance config loaded. {} techniques registered.",
                    CTConfigManager.getAll().size());
        });
    }

    /** Push all data-driven configs to every connected client. */
    public static void broadcastAllConfigs() {
        // PacketDistributor.ALL reaches only players connected at call time; anyone joining later
        // gets the same five payloads from onPlayerLoggedIn. Each JSON is serialised when the call
        // is made, so the clients see whatever state the managers hold at that moment.
        NETWORK.send(PacketDistributor.ALL.noArg(),
                new SyncConfigPacket(CTConfigManager.serializeToJson()));
        NETWORK.send(PacketDistributor.ALL.noArg(),
                new SyncMiscConfigPacket(MiscConfigManager.serializeToJson()));
        NETWORK.send(PacketDistributor.ALL.noArg(),
                new SyncEntityConfigPacket(EntityConfigManager.serializeToJson()));
        NETWORK.send(PacketDistributor.ALL.noArg(),
                new SyncKenjakuConfigPacket(KenjakuConfigManager.serializeToJson()));
        NETWORK.send(PacketDistributor.ALL.noArg(),
                new SyncOverallSettingsPacket(OverallConfigManager.serializeToJson()));
    }

    /**
     * Ticks left until the runtime ability scan that runs ~10 s after server start;
     * -1 when no scan is pending.
     */
    private int scanDelayTicks = -1;
    /**
     * Holds the server captured at start for the delayed scan. It is cleared after the scan runs
     * and on server stop.
     */
    private MinecraftServer pendingScanServer = null;

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Counts only techniques whose ability list is non-empty, so this can be smaller than the
        // total logged in commonSetup.
        long ctCount = CTConfigManager.getAll().stream()
                .filter(ct -> !ct.getAbilities().isEmpty()).count();
        LOGGER.info("[LanraVan] Server started. {} techniques from config.", ctCount);
        // Configs are sent before the per-player override and leveling managers load; the payloads
        // come only from the five config managers.
        broadcastAllConfigs();
        PlayerCTOverrideManager.load(event.getServer());
        PlayerLevelingManager.load(event.getServer());
        // 200 ticks at the standard 20 ticks per second gives the 10 seconds in the log. The
        // countdown reaches 0 on the 200th END-phase tick after this.
        scanDelayTicks = 200; // 10 sec delay
        pendingScanServer = event.getServer();
        LOGGER.info("[LanraVan] Runtime ability scan scheduled in 10 seconds...");
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the countdown advances once per tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;

        // Clear the cast cooldown context at the end of every server tick.
        CastCooldownContext.reset();

        // The cooldown reset above sits before this guard, so it runs every tick whether or not a
        // scan is pending. A value of -1 means no scan is scheduled.
        if (scanDelayTicks < 0) return;
        scanDelayTicks--;
        // Trace: from 200, the 200th decrement hits 0. Setting -1 first makes the scan one-shot,
        // even if the scan throws.
        if (scanDelayTicks == 0) {
            scanDelayTicks = -1;
            if (pendingScanServer != null) {
                try {
                    RuntimeAbilityScanner.scan(pendingScanServer);
                } catch (Exception e) {
                    LOGGER.error("[LanraVan] Runtime ability scan failed", e);
                }
                // The reference is cleared whether the scan succeeded or failed and was caught, so
                // the server is not held afterwards.
                pendingScanServer = null;
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Clears the handlers' static state and the pending scan. This instance and those classes
        // outlive any single server, so without this the state would carry into the next server
        // started in the same session.
        PassiveAbilityDrainHandler.reset();
        ShiftVariantHandler.reset();
        scanDelayTicks = -1;
        pendingScanServer = null;
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Entities that are not a ServerPlayer are ignored, and nothing is sent for them.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            serverPlayer.getPersistentData().m_128473_("JjrbAccelerationActive");

            // Sends the same five config payloads as broadcastAllConfigs, but only to this player,
            // each serialised at login time.
            String configJson = CTConfigManager.serializeToJson();
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncConfigPacket(configJson)
            );
            // Also sync misc config
            String miscJson = MiscConfigManager.serializeToJson();
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncMiscConfigPacket(miscJson)
            );
            // Sync entity config
            String entityJson = EntityConfigManager.serializeToJson();
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncEntityConfigPacket(entityJson)
            );
            // Sync Kenjaku config
            String kenjakuJson = KenjakuConfigManager.serializeToJson();
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncKenjakuConfigPacket(kenjakuJson)
            );
            // Sync overall settings
            String overallJson = OverallConfigManager.serializeToJson();
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncOverallSettingsPacket(overallJson)
            );
            // Sync leveling data (only own data)
            String levelingJson = PlayerLevelingManager.serializeForPlayer(serverPlayer.m_20148_());
            NETWORK.send(
                    PacketDistributor.PLAYER.with(() -> serverPlayer),
                    new SyncLevelingDataPacket(levelingJson)
            );
            // Sync the player's own per-player CT override
            SyncSelfCTOverridePacket.pushToPlayer(serverPlayer);
            LOGGER.debug("[LanraVan] Synced config to {}",
                    serverPlayer.m_7755_().getString());
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // Runs each time Forge fires RegisterCommandsEvent and adds /jjrb to that event's
        // dispatcher.
        JJRBCommand.register(event.getDispatcher());
        LOGGER.info("[LanraVan] /jjrb command registered.");
    }
}
