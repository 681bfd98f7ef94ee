package com.lanravan.data;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.mcreator.jujutsucraft.init.JujutsucraftModItems;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.KeyChangeTechniqueOnKeyPressedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reading, modifying, and applying JJC player capability data.
 *
 * Provides:
 *   - getProfiles(): reads online ServerPlayers + offline .dat files
 *   - applyToOnlinePlayer(): writes the online player's capability directly
 *   - applyToOfflinePlayer(): directly writes .dat file for offline player
 */
public class PlayerOverrideManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    // JJC capability NBT key path
    private static final String CAPS_KEY = "jujutsucraft:player_variables";

    /**
     * Reads all known players (online + offline) and returns their JJC capability profiles.
     *
     * For online players: reads live capability
     * For offline players: reads .dat files from disk
     */
    public static List<PlayerProfile> getProfiles(MinecraftServer server) {
        List<PlayerProfile> profiles = new ArrayList<>();
        Set<UUID> onlineUuids = new HashSet<>();

        // Online players — read live capabilities
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            onlineUuids.add(sp.m_20148_());
            PlayerProfile profile = new PlayerProfile(
                sp.m_20148_().toString(),
                sp.m_7755_().getString(),
                true
            );

            sp.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(vars -> {
                    // The capability stores the technique as a double, so the cast truncates any
                    // fractional part.
                    profile.setTechnique((int) vars.PlayerCurseTechnique);
                    profile.setLevel(vars.PlayerLevel);
                    profile.setFame(vars.PlayerFame);
                    profile.setExperience(vars.PlayerExperience);
                    profile.setCursePower(vars.PlayerCursePower);
                    profile.setCursePowerMax(vars.PlayerCursePowerMAX);
                    profile.setCursePowerFormer(vars.PlayerCursePowerFormer);

                    // Sukuna finger count: check our tracking map first,
                    // fall back to BodyItem NBT when nothing is stored
                    int storedFingers = PlayerCTOverrideManager.getFingers(sp.m_20148_());
                    // Zero means the tracking map has no count for this player, so a zero stored
                    // there is indistinguishable from an absent entry and falls through to the
                    // body item.
                    if (storedFingers == 0) {
                        ItemStack body = vars.BodyItem;
                        if (body != null && !body.m_41619_()
                            && body.m_41720_() == JujutsucraftModItems.SUKUNA_FINGER.get()) {
                            // The finger count is the stack size of the body item, so a body slot
                            // holding three fingers yields 3.
                            storedFingers = body.m_41613_();
                        }
                    }
                    profile.setFingersConsumed(storedFingers);
                });

            profiles.add(profile);
        }

        // Offline players — scan playerdata directory
        Path playerDataDir = server.m_129843_(LevelResource.f_78176_);
        if (Files.exists(playerDataDir)) {
            try (Stream<Path> files = Files.list(playerDataDir)) {
                files
                    .filter(p -> p.getFileName().toString().endsWith(".dat"))
                    .forEach(file -> {
                        String filename = file.getFileName().toString();
                        // The slice drops exactly four characters, which the filter above
                        // guarantees end in ".dat"; "abc.dat" becomes "abc".
                        String uuidStr = filename.substring(0, filename.length() - 4); // remove .dat
                        try {
                            UUID uuid = UUID.fromString(uuidStr);
                            // Online players were already read from their live capability, which
                            // is newer than the file on disk, so the file copy is skipped to avoid
                            // a duplicate, stale profile.
                            if (onlineUuids.contains(uuid)) return; // already captured above

                            String name = server.m_129927_()
                                .m_11002_(uuid)
                                .map(GameProfile::getName)
                                .orElse(uuidStr.substring(0, 8) + "...");

                            PlayerProfile profile = new PlayerProfile(uuidStr, name, false);
                            readJjcVarsFromFile(file, profile);

                            // Read finger count: check our tracking map first,
                            // fall back to BodyItem NBT when nothing is stored
                            int storedFingers = PlayerCTOverrideManager.getFingers(uuid);
                            if (storedFingers == 0) {
                                storedFingers = readBodyItemFingersFromFile(file);
                            }
                            profile.setFingersConsumed(storedFingers);

                            profiles.add(profile);
                        } catch (IllegalArgumentException e) {
                            // Not a valid UUID filename, skip
                        }
                    });
            } catch (IOException e) {
                // A failed directory listing keeps the online profiles gathered so far instead of
                // failing the whole call.
                LOGGER.warn("[LanraVan] Failed to scan playerdata directory", e);
            }
        }

        return profiles;
    }

    /**
     * Serializes a list of PlayerProfiles to a JSON string.
     */
    public static String serializeProfiles(List<PlayerProfile> profiles) {
        JsonArray array = new JsonArray();
        for (PlayerProfile p : profiles) {
            array.add(p.toJson());
        }
        return new GsonBuilder().create().toJson(array);
    }

    /**
     * Deserializes a JSON string back to a list of PlayerProfiles.
     */
    public static List<PlayerProfile> deserializeProfiles(String json) {
        List<PlayerProfile> profiles = new ArrayList<>();
        try {
            JsonArray array = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement el : array) {
                profiles.add(PlayerProfile.fromJson(el.getAsJsonObject()));
            }
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to deserialize player profiles", e);
        }
        return profiles;
    }

    /**
     * Applies player profile overrides directly to an online player's capability.
     * The ServerPlayer must be online to call this.
     */
    public static void applyToOnlinePlayer(ServerPlayer player, PlayerProfile profile) {
        // Copy the profile values into the live capability and sync them
        player.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null)
            .ifPresent(vars -> {
                vars.PlayerCurseTechnique = profile.getTechnique();
                vars.PlayerLevel = profile.getLevel();
                vars.PlayerFame = profile.getFame();
                vars.PlayerExperience = profile.getExperience();
                vars.PlayerCursePower = profile.getCursePower();
                vars.PlayerCursePowerMAX = profile.getCursePowerMax();
                vars.PlayerCursePowerFormer = profile.getCursePowerFormer();
                // Syncing runs after every field is assigned, so the client receives one
                // consistent snapshot.
                vars.syncPlayerVariables(player);
            });

        // Always reset persistent data domain/slot state
        player.getPersistentData().m_128347_("select", 0);
        player.getPersistentData().m_128347_("skill_domain", 0);
        player.getPersistentData().m_128379_("infinity", false);

        // Fire JJC's native technique assignment logic for the new technique
        if (profile.getTechnique() != 0) {
            try {
                KeyChangeTechniqueOnKeyPressedProcedure.execute(
                    player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
            } catch (Exception e) {
                // A failure inside the native procedure is logged but not rethrown, so the fields
                // already written stay applied.
                LOGGER.warn("[LanraVan] KeyChangeTechnique call failed for {}", player.m_7755_().getString(), e);
            }
        }
    }

    /**
     * Applies player profile overrides by directly writing the .dat file on disk.
     * Used for offline (not currently connected) players.
     *
     * This writes to the file that will be read when the player next joins.
     */
    public static void applyToOfflinePlayer(MinecraftServer server, PlayerProfile profile) {
        Path playerDataDir = server.m_129843_(LevelResource.f_78176_);
        Path playerFile = playerDataDir.resolve(profile.getUuid() + ".dat");

        // Only existing files are edited; no new player file is created for an unknown UUID.
        if (!Files.exists(playerFile)) {
            LOGGER.warn("[LanraVan] Cannot apply override, player file not found: {}", playerFile);
            return;
        }

        try {
            CompoundTag playerNbt = NbtIo.m_128937_(playerFile.toFile());

            // Navigate to ForgeCaps > jujutsucraft:player_variables
            CompoundTag forgeCaps = playerNbt.m_128441_("ForgeCaps")
                ? playerNbt.m_128469_("ForgeCaps")
                : new CompoundTag();

            CompoundTag jjcVars = forgeCaps.m_128441_(CAPS_KEY)
                ? forgeCaps.m_128469_(CAPS_KEY)
                : new CompoundTag();

            // Set the fields we want to override
            jjcVars.m_128347_("PlayerCurseTechnique", profile.getTechnique());
            jjcVars.m_128347_("PlayerLevel", profile.getLevel());
            jjcVars.m_128347_("PlayerFame", profile.getFame());
            jjcVars.m_128347_("PlayerExperience", profile.getExperience());
            jjcVars.m_128347_("PlayerCursePower", profile.getCursePower());
            jjcVars.m_128347_("PlayerCursePowerMAX", profile.getCursePowerMax());
            jjcVars.m_128347_("PlayerCursePowerFormer", profile.getCursePowerFormer());

            // Write back
            forgeCaps.m_128365_(CAPS_KEY, jjcVars);
            // ForgeCaps is re-put because the fallback compound is new and not yet attached to
            // playerNbt.
            playerNbt.m_128365_("ForgeCaps", forgeCaps);

            // This writes the whole tag back; if the player is online the server may later
            // overwrite the file with its own data.
            NbtIo.m_128944_(playerNbt, playerFile.toFile());
            LOGGER.info("[LanraVan] Saved override to offline player {} ({})", profile.getName(), profile.getUuid());

        } catch (IOException e) {
            LOGGER.error("[LanraVan] Failed to write offline player file for {}", profile.getName(), e);
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    private static void readJjcVarsFromFile(Path file, PlayerProfile profile) {
        try {
            CompoundTag playerNbt = NbtIo.m_128937_(file.toFile());
            // A missing ForgeCaps yields an empty compound, so the check below returns early and
            // the profile keeps its constructor defaults.
            CompoundTag forgeCaps = playerNbt.m_128469_("ForgeCaps");

            if (!forgeCaps.m_128441_(CAPS_KEY)) return;

            CompoundTag jjcVars = forgeCaps.m_128469_(CAPS_KEY);
            profile.setTechnique((int) jjcVars.m_128459_("PlayerCurseTechnique"));
            profile.setLevel(jjcVars.m_128459_("PlayerLevel"));
            profile.setFame(jjcVars.m_128459_("PlayerFame"));
            profile.setExperience(jjcVars.m_128459_("PlayerExperience"));
            profile.setCursePower(jjcVars.m_128459_("PlayerCursePower"));
            profile.setCursePowerMax(jjcVars.m_128459_("PlayerCursePowerMAX"));
            profile.setCursePowerFormer(jjcVars.m_128459_("PlayerCursePowerFormer"));

        } catch (IOException e) {
            LOGGER.debug("[LanraVan] Could not read JJC vars from {}: {}", file.getFileName(), e.getMessage());
        }
    }

    /**
     * Reads the BodyItem slot from a player's .dat file and returns the Sukuna finger count.
     * Only called when PlayerCTOverrideManager has no stored count.
     */
    private static int readBodyItemFingersFromFile(Path file) {
        try {
            CompoundTag playerNbt = NbtIo.m_128937_(file.toFile());
            CompoundTag forgeCaps = playerNbt.m_128469_("ForgeCaps");
            if (!forgeCaps.m_128441_(CAPS_KEY)) return 0;

            CompoundTag jjcVars = forgeCaps.m_128469_(CAPS_KEY);
            if (!jjcVars.m_128441_("BodyItem")) return 0;

            ItemStack body =
                ItemStack.m_41712_(jjcVars.m_128469_("BodyItem"));
            if (body.m_41619_()) return 0;

            if (body.m_41720_() == JujutsucraftModItems.SUKUNA_FINGER.get()) {
                return body.m_41613_();
            }
            return 0;
        } catch (Exception e) {
            LOGGER.debug("[LanraVan] Could not read BodyItem from {}: {}", file.getFileName(), e.getMessage());
            return 0;
        }
    }
}
