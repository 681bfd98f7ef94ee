package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores per-player leveling data keyed by UUID in a single JSON file in the
 * world save. Also owns the XP level-up and stat-allocation logic so all
 * callers share one path.
 */
public class PlayerLevelingManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "jjrb_player_leveling.json";

    private static final Map<UUID, PlayerLevelingData> DATA = new ConcurrentHashMap<>();
    private static Path storagePath;

    private PlayerLevelingManager() {}

    /** Loads leveling profiles from the world save. */
    public static void load(MinecraftServer server) {
        DATA.clear();
        // The path is set even when the file is absent, so later saves create the file.
        storagePath = server.m_129843_(LevelResource.f_78182_).resolve(FILE_NAME);
        if (!Files.exists(storagePath)) return;
        try {
            String json = Files.readString(storagePath, StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            int migrated = 0;
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                try {
                    UUID uuid = UUID.fromString(entry.getKey());
                    JsonObject obj = entry.getValue().getAsJsonObject();
                    // The legacy check reads the raw JSON, before fromJson converts the points.
                    if (PlayerLevelingData.isLegacyLayout(obj)) migrated++;
                    DATA.put(uuid, PlayerLevelingData.fromJson(obj));
                } catch (Exception e) {
                    LOGGER.warn("[LanraVan] Skipping bad leveling entry for {}: {}",
                            entry.getKey(), e.getMessage());
                }
            }
            LOGGER.info("[LanraVan] Loaded {} player leveling profiles", DATA.size());
            if (migrated > 0) {
                LOGGER.info("[LanraVan] Refunded the allocated stat points of "
                        + "{} leveling profiles from the old stat layout", migrated);
            }
            // normalizeAll is the left operand, so it always runs. Swapped, short-circuit would
            // skip it whenever profiles were migrated. Either result leads to a single save.
            if (!normalizeAll().isEmpty() || migrated > 0) save();
        } catch (IOException | RuntimeException e) {
            LOGGER.error("[LanraVan] Failed to read player leveling file", e);
            // Unset the path so later saves leave the unread file in place.
            storagePath = null;
        }
    }

    public static void save() {
        if (storagePath == null) return;
        JsonObject root = new JsonObject();
        for (Map.Entry<UUID, PlayerLevelingData> e : DATA.entrySet()) {
            root.add(e.getKey().toString(), e.getValue().toJson());
        }
        try {
            Files.createDirectories(storagePath.getParent());
            Files.writeString(storagePath, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.error("[LanraVan] Failed to write player leveling file", e);
        }
    }

    /** @return The stored profile (live reference), or {@code null}. */
    public static PlayerLevelingData get(UUID uuid) {
        // Returns the live object. Changes to it reach the file only when some save runs.
        return uuid == null ? null : DATA.get(uuid);
    }

    /**
     * @return The stored profile, normalized against the active config (and
     *         saved if that changed it); if none, creates, stores and persists
     *         a default profile with the configured starting points.
     */
    public static PlayerLevelingData getOrCreate(UUID uuid) {
        // A null UUID gets a throwaway default that is neither stored nor saved.
        if (uuid == null) return PlayerLevelingData.createDefault(activeLevelingConfig());
        PlayerLevelingData existing = DATA.get(uuid);
        if (existing != null) {
            // Normalizing on every read applies lowered caps or max level to profiles loaded
            // before the config changed.
            if (existing.normalize(activeLevelingConfig())) save();
            return existing;
        }
        PlayerLevelingData created = PlayerLevelingData.createDefault(activeLevelingConfig());
        // putIfAbsent keeps one profile per UUID when two threads create at once. Only the winner
        // saves.
        PlayerLevelingData prev = DATA.putIfAbsent(uuid, created);
        if (prev != null) {
            // Raced creation — keep the winner, don't double-save.
            return prev;
        }
        save();
        return created;
    }

    public static void set(UUID uuid, PlayerLevelingData data) {
        if (uuid == null || data == null) return;
        DATA.put(uuid, data);
        save();
    }

    /** @return The JSON sync string for one player (creating a default profile if needed). */
    public static String serializeForPlayer(UUID uuid) {
        // Goes through getOrCreate, so syncing a new player also writes the file.
        return GSON.toJson(getOrCreate(uuid).toJson());
    }

    /** Leveling config from the overall config. */
    private static LevelingConfig activeLevelingConfig() {
        return OverallConfigManager.getConfig().getLeveling();
    }

    /**
     * Attempts to level up one step by spending the player's XP levels:
     * requires leveling and XP level-up to be enabled and the level to be
     * below the max. On success the level rises by one and the configured
     * points per level are granted.
     *
     * @return {@code true} if the player leveled up
     */
    public static boolean tryLevelUp(ServerPlayer player) {
        if (player == null) return false;
        LevelingConfig cfg = activeLevelingConfig();
        if (!cfg.isEnabled()) return false;
        if (!cfg.isXpLevelUpEnabled()) return false;

        PlayerLevelingData data = getOrCreate(player.m_20148_());
        if (data.getLevel() >= cfg.getMaxLevel()) return false;

        int cost = cfg.xpCostForNextLevel(data.getLevel());
        // The cost is checked before anything is taken, so a player short on XP loses nothing.
        if (player.f_36078_ < cost) return false;
        player.m_6749_(-cost);
        data.setLevel(data.getLevel() + 1);
        // Points are added with saturation. The max-level check above prevents overshooting the
        // level.
        data.addUnspentPoints(cfg.getPointsPerLevel());
        save();
        return true;
    }

    /**
     * Spends one unspent point on a stat, if leveling and the stat are
     * enabled and the stat is below its cap.
     *
     * @return {@code true} if a point was allocated
     */
    public static boolean tryAllocate(ServerPlayer player, int stat) {
        if (player == null) return false;
        LevelingConfig cfg = activeLevelingConfig();
        if (!cfg.isEnabled()) return false;
        if (!cfg.isStatEnabled(stat)) return false;

        PlayerLevelingData data = getOrCreate(player.m_20148_());
        // Both checks are required. addPoint has no cap, and without the unspent check a point
        // would be granted while the clamp kept the pool at 0.
        if (data.getUnspentPoints() <= 0) return false;
        if (data.getPoints(stat) >= cfg.getPointCap(stat)) return false;

        data.addPoint(stat);
        data.setUnspentPoints(data.getUnspentPoints() - 1);
        save();
        return true;
    }

    /** @return Points refunded. */
    public static int refundAll(UUID uuid) {
        if (uuid == null) return 0;
        int refunded = getOrCreate(uuid).refundAll();
        // Skips the write when nothing was allocated, though getOrCreate may already have saved.
        if (refunded > 0) save();
        return refunded;
    }

    /**
     * Normalizes every stored profile against the active config.
     * @return The UUIDs whose profile changed (not saved here).
     */
    public static Set<UUID> normalizeAll() {
        LevelingConfig cfg = activeLevelingConfig();
        Set<UUID> changed = new HashSet<>();
        for (Map.Entry<UUID, PlayerLevelingData> e : DATA.entrySet()) {
            // Edits profiles in place but does not save. Callers decide whether to persist.
            if (e.getValue().normalize(cfg)) changed.add(e.getKey());
        }
        return changed;
    }
}
