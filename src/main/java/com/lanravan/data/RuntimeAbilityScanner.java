/*
 * Finds which technique and select-index pairs the technique procedures already treat as occupied,
 * by probing them on a server-side fake player. Each hit is reserved through SlotAllocator and
 * cached as JSON under the config directory. scan first runs a lock-test sweep over every pair,
 * then an activation sweep from index 22 up for pairs not yet found, then adds indices 0-2 of
 * configured techniques. It then replaces the in-memory ID set, logs a per-technique summary and
 * writes the file. loadPreviousResults reads that file back into SlotAllocator and the same set.
 * Each pair is packed as t*100+s, and getScannedSkillIds exposes the packed IDs read-only.
 */
package com.lanravan.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTest2Procedure;
import net.mcreator.jujutsucraft.procedures.ChangeTechniqueTestProcedure;
import net.mcreator.jujutsucraft.procedures.StartCursedTechniqueProcedure;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runtime ability ID scanner for collision-free technique slot allocation.
 *
 * Uses a hybrid approach:
 *
 * Phase 1: Lock-test scan - calls ChangeTechniqueTestProcedure and
 *          ChangeTechniqueTest2Procedure with dummy coordinates for all
 *          t=1-99, s=0-99.
 *
 * Phase 2: Activation-based detection - simulates the player activation
 *          flow (set capability + call StartCursedTechniqueProcedure) for
 *          each skill ID not yet seen, and treats a resulting
 *          CURSED_TECHNIQUE effect as an occupied slot.
 *
 * Results are cached to disk.
 */
public class RuntimeAbilityScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    /**
     * Pretty printing only affects the cache file written by saveResults, so it is indented for
     * reading.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Both bounds are inclusive, and because select indices never exceed 99 they fit in two
     * decimal digits, which keeps t*100+s unique for every pair.
     */
    private static final int MAX_TECHNIQUE = 99;
    private static final int MAX_SELECT = 99;

    /**
     * Only scan sets this, at its end, so loading the cache alone leaves isScanComplete returning
     * false.
     */
    private static boolean scanComplete = false;
    /**
     * Holds packed IDs; scan replaces the contents wholesale, while loadPreviousResults only adds
     * to them.
     */
    private static final Set<Integer> SCANNED_SKILL_IDS = new HashSet<>();
    // Bulk scan in progress
    public static volatile boolean scanning = false;

    /**
     * Phase 2 starts at this index and the summary warns for indices at or above it, so indices
     * 0-21 are checked by Phase 1 alone.
     */
    private static final int ALLOC_MIN = 22;

    /**
     * Runs synchronously on the caller's thread, making up to 9,900 Phase 1 probes (99 techniques
     * by 100 indices) and up to 7,722 Phase 2 probes (99 by 78).
     */
    public static void scan(MinecraftServer server) {
        LOGGER.info("[LanraVan] Starting runtime ability ID scan...");
        long startTime = System.currentTimeMillis();

        ServerLevel world = server.m_129783_();
        // Returning here marks nothing and leaves the in-memory set and cache file as they were.
        if (world == null) {
            LOGGER.warn("[LanraVan] No overworld available, skipping scan");
            return;
        }

        // A single FakePlayer is reused for both phases.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "[JJRSlotScan]");
        // The profile gets a random UUID, so each scan call works with a freshly identified fake
        // player.
        FakePlayer probe = FakePlayerFactory.get(world, profile);

        // A set, so a pair reported by more than one source counts once in totalOccupied.
        Set<Integer> found = new HashSet<>();

        // =====================================================================
        // Phase 1: Lock-test scan
        // =====================================================================
        LOGGER.info("[LanraVan] Phase 1: Lock-test scan (0-{} x 0-{})...", MAX_TECHNIQUE, MAX_SELECT);
        int phase1Found = 0;

        // The dummy position (0, 320, 0) is passed to both procedures; a pair counts if either
        // returns true, and if the first call throws, the second is not run and the pair is
        // skipped silently.
        for (int t = 1; t <= MAX_TECHNIQUE; t++) {
            for (int s = 0; s <= MAX_SELECT; s++) {
                try {
                    boolean locked1 = ChangeTechniqueTestProcedure.execute(world, 0, 320, 0, probe, t, s);
                    boolean locked2 = ChangeTechniqueTest2Procedure.execute(world, 0, 320, 0, probe, t, s);
                    if (locked1 || locked2) {
                        // For example, t=7 and s=5 are stored as 705.
                        found.add(t * 100 + s);
                        SlotAllocator.markUsed(t, s);
                        // Each pair is visited once in this sweep, so this count equals the number
                        // of IDs Phase 1 added.
                        phase1Found++;
                    }
                } catch (Exception ignored) {
                }
            }
        }

        LOGGER.info("[LanraVan] Phase 1 complete: {} locked abilities detected", phase1Found);

        // =====================================================================
        // Phase 2: Activation-based detection
        // Simulates player activation for each skill ID not yet found
        // by Phase 1.
        // =====================================================================
        LOGGER.info("[LanraVan] Phase 2: Activation scan (selectIndex {}-{})...", ALLOC_MIN, MAX_SELECT);
        int phase2Found = 0;

        MobEffect cursedTechniqueEffect;
        try {
            cursedTechniqueEffect = JujutsucraftModMobEffects.CURSED_TECHNIQUE.get();
        } catch (Exception e) {
            LOGGER.warn("[LanraVan] Could not get CURSED_TECHNIQUE effect, skipping Phase 2");
            // A null effect skips all of Phase 2, so phase2Found stays 0 in the log and the saved
            // file.
            cursedTechniqueEffect = null;
        }

        if (cursedTechniqueEffect != null) {
            // Set high power values so abilities never fail on cursePower checks.
            try {
                // If the capability is absent nothing is set; an exception here is only logged at
                // debug level and Phase 2 still runs.
                probe.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                    vars.PlayerCursePower = 99999;
                    vars.PlayerCursePowerMAX = 99999;
                    vars.PlayerLevel = 999;
                    vars.syncPlayerVariables(probe);
                });
            } catch (Exception e) {
                LOGGER.debug("[LanraVan] Could not set FakePlayer vars for Phase 2");
            }

            // Skill IDs already found in Phase 1 are skipped.
            for (int t = 1; t <= MAX_TECHNIQUE; t++) {
                for (int s = ALLOC_MIN; s <= MAX_SELECT; s++) {
                    int skillId = t * 100 + s;
                    // Skipping IDs Phase 1 found avoids a second probe and keeps phase2Found
                    // counting only new IDs.
                    if (found.contains(skillId))
                        continue;

                    try {
                        // Set the player's active technique to our target skill ID
                        final int ft = t;
                        // Copies are needed because the lambda below can only capture effectively
                        // final values.
                        final int fs = s;
                        probe.getCapability(JujutsucraftModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                            vars.PlayerCurseTechnique = ft;
                            vars.PlayerSelectCurseTechnique = fs;
                            vars.PlayerSelectCurseTechniqueCost = 0;
                            vars.noChangeTechnique = false;
                            vars.syncPlayerVariables(probe);
                        });

                        // Remove any existing CURSED_TECHNIQUE effect so only a fresh
                        // activation is detected below.
                        probe.m_21195_(cursedTechniqueEffect);

                        // Reset casting state before each probe.
                        probe.getPersistentData().m_128379_("jjr_is_casting", false);
                        // Resetting before the probe as well as after matters because an exception
                        // skips the cleanup below, so a probe that threw would otherwise leave
                        // casting state for the next pair.
                        probe.getPersistentData().m_128405_("jjr_active_skill", 0);

                        // Invoke the activation procedure.
                        StartCursedTechniqueProcedure.execute(world, 0, 320, 0, probe);

                        // The effect being present after activation means the skill ID is occupied.
                        if (probe.m_21023_(cursedTechniqueEffect)) {
                            found.add(skillId);
                            // Marked immediately, like Phase 1 hits, rather than after the sweep.
                            SlotAllocator.markUsed(t, s);
                            phase2Found++;
                            LOGGER.debug("[LanraVan] Phase 2 detected: t={} s={} (skillId={})",
                                    t, s, skillId);
                        }

                        // Clean up FakePlayer state between probes
                        probe.m_21219_();
                        probe.getPersistentData().m_128379_("jjr_is_casting", false);
                        probe.getPersistentData().m_128405_("jjr_active_skill", 0);
                        // Clear the swap flag so it doesn't leak into future probes
                        probe.getPersistentData().m_128379_("jjr_foreign_swap", false);

                    } catch (Exception ignored) {
                    }
                }
            }
        

            LOGGER.info("[LanraVan] Phase 2 complete: {} additional abilities detected via activation", phase2Found);
        }

        // Always record slots 0-2 of every configured technique
        for (CTData ct : CTConfigManager.getAll()) {
            // Technique number 0 is skipped; for any other, indices 0-2 are reserved whether or
            // not a probe found them, so technique 7 always adds 700, 701 and 702.
            int t = ct.getTechniqueNumber();
            if (t == 0)
                continue;
            for (int s = 0; s <= 2; s++) {
                found.add(t * 100 + s);
                SlotAllocator.markUsed(t, s);
            }
        }

        // The shared set changes only here, after both phases, so until then getScannedSkillIds
        // still shows the previous contents, including any loaded from cache.
        SCANNED_SKILL_IDS.clear();
        SCANNED_SKILL_IDS.addAll(found);
        // isScanComplete turns true before the results file is written, and stays true even if
        // saving fails.
        scanComplete = true;

        long elapsed = System.currentTimeMillis() - startTime;

        // The TreeMap orders techniques ascending and each list is sorted below, so the log and
        // JSON list techniques and indices in increasing order.
        Map<Integer, List<Integer>> byTechnique = new TreeMap<>();
        for (int skillId : found) {
            // Unpacks the ID; for example 723 gives t=7, s=23, and -99 gives t=-1, s=1.
            int t = Math.floorDiv(skillId, 100);
            int s = Math.floorMod(skillId, 100);
            byTechnique.computeIfAbsent(t, k -> new ArrayList<>()).add(s);
        }
        for (Map.Entry<Integer, List<Integer>> entry : byTechnique.entrySet()) {
            java.util.Collections.sort(entry.getValue());
        }

        LOGGER.info("[LanraVan] Runtime scan complete in {}ms: {} total occupied skill IDs across {} techniques (Phase1={}, Phase2={})",
                elapsed, found.size(), byTechnique.size(), phase1Found, phase2Found);

        // Warn about techniques that have abilities at selectIndex >= 22
        for (Map.Entry<Integer, List<Integer>> entry : byTechnique.entrySet()) {
            // For example, technique 7 holding [0, 1, 2, 23] produces a warning listing [23].
            List<Integer> addonSlots = new ArrayList<>();
            for (int s : entry.getValue()) {
                if (s >= ALLOC_MIN)
                    addonSlots.add(s);
            }
            if (!addonSlots.isEmpty()) {
                LOGGER.warn("[LanraVan]   Technique {} has ADDON abilities at selectIndex: {} - these will be reserved",
                        entry.getKey(), addonSlots);
            }
        }

        // Save failures are only logged; the in-memory set and SlotAllocator marks remain.
        saveResults(found, byTechnique, elapsed, phase1Found, phase2Found);
    }

    /**
     * A missing file returns silently; entries are merged into the current set without clearing
     * it, and a parse error stops the load while entries already read stay marked.
     */
    public static void loadPreviousResults() {
        Path file = getScanFile();
        if (!Files.exists(file))
            return;

        try (Reader reader = new InputStreamReader(new FileInputStream(file.toFile()), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            // Without a techniques object nothing is marked and no count is logged.
            if (root.has("techniques")) {
                JsonObject techniques = root.getAsJsonObject("techniques");
                int count = 0;
                for (Map.Entry<String, JsonElement> entry : techniques.entrySet()) {
                    // Keys are technique numbers written as strings by saveResults; a non-numeric
                    // key throws and is caught below.
                    int t = Integer.parseInt(entry.getKey());
                    JsonArray slots = entry.getValue().getAsJsonArray();
                    for (int i = 0; i < slots.size(); i++) {
                        int s = slots.get(i).getAsInt();
                        SlotAllocator.markUsed(t, s);
                        SCANNED_SKILL_IDS.add(t * 100 + s);
                        count++;
                    }
                }
                LOGGER.info("[LanraVan] Loaded {} previously scanned skill IDs from cache", count);
            }
        } catch (Exception e) {
            LOGGER.warn("[LanraVan] Failed to load previous scan results: {}", e.getMessage());
        }
    }

    /**
     * found supplies only the totalOccupied count; the stored pairs come from byTechnique.
     */
    private static void saveResults(Set<Integer> found, Map<Integer, List<Integer>> byTechnique,
            long elapsedMs, int phase1Count, int phase2Count) {
        Path file = getScanFile();
        try {
            // Creates the lanravan folder under the config directory if needed, so the write below
            // can open the file.
            Files.createDirectories(file.getParent());

            JsonObject root = new JsonObject();
            // Stored as epoch milliseconds.
            root.addProperty("scanTimestamp", System.currentTimeMillis());
            root.addProperty("scanDurationMs", elapsedMs);
            root.addProperty("totalOccupied", found.size());
            root.addProperty("phase1_lockTest", phase1Count);
            root.addProperty("phase2_activationProbe", phase2Count);

            JsonObject techniques = new JsonObject();
            for (Map.Entry<Integer, List<Integer>> entry : byTechnique.entrySet()) {
                JsonArray slots = new JsonArray();
                for (int s : entry.getValue()) {
                    slots.add(s);
                }
                techniques.add(String.valueOf(entry.getKey()), slots);
            }
            root.add("techniques", techniques);

            // Opening the stream truncates any existing cache, so each save replaces the whole
            // file.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(file.toFile()), StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
            LOGGER.info("[LanraVan] Saved scan results to {}", file.getFileName());
        } catch (Exception e) {
            LOGGER.error("[LanraVan] Failed to save scan results", e);
        }
    }

    /**
     * Shared by loadPreviousResults and saveResults, so both read and write
     * config/lanravan/ability_scan.json.
     */
    private static Path getScanFile() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("lanravan")
                .resolve("ability_scan.json");
    }

    public static boolean isScanComplete() {
        return scanComplete;
    }

    /**
     * The view is read-only but backed by the live set, so later scans and loads show through
     * views already handed out.
     */
    public static Set<Integer> getScannedSkillIds() {
        return Collections.unmodifiableSet(SCANNED_SKILL_IDS);
    }
}
