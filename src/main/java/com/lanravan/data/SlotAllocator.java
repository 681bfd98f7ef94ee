/*
 * Keeps, for each technique number, the set of select indices already taken, so that new abilities
 * can be given a free slot between 22 and 99. rebuild() clears the shared static map and fills it
 * again from registry defaults, known external skill ids and configured techniques, then adds the
 * reserved indices to every entry. allocate, release and markUsed change that same map, and the
 * query methods read it. Until rebuild() runs, the map holds only what those later calls have
 * added.
 */
package com.lanravan.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlotAllocator {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    /**
     * These slots are added to every technique present at rebuild, and isFree always reports them
     * as taken.
     */
    private static final Set<Integer> RESERVED = Set.of(20, 21);
    private static final int MIN_SLOT = 22;
    private static final int MAX_SLOT = 99;

    /**
     * Maps a technique number to the set of its occupied select indices. It is shared static state
     * with no locking.
     */
    private static final Map<Integer, Set<Integer>> USED = new HashMap<>();

    public static void rebuild() {
        USED.clear();

        RuntimeAbilityScanner.loadPreviousResults();

        for (CTData def : CTRegistry.getAllDefaults()) {
            int t = def.getTechniqueNumber();
            // Technique number 0 gets no entry.
            if (t == 0) continue;
            Set<Integer> set = getOrCreate(t);
            for (AbilityData ab : def.getAbilities()) {
                int s = ab.getSelectIndex(t);
                set.add(s);
            }
        }

        // A skill id is split as technique*100 + slot, so id 1523 marks slot 23 of technique 15.
        for (int addonSkillId : ExternalModRegistry.getKnownSkillIds()) {
            getOrCreate(addonSkillId / 100).add(addonSkillId % 100);
        }

        int brokenCount = 0;
        for (CTData ct : CTConfigManager.getAll()) {
            int t = ct.getTechniqueNumber();
            if (t == 0) continue;

            Set<Integer> set = getOrCreate(t);
            for (AbilityData ab : ct.getAbilities()) {
                int s = ab.getSelectIndex(t);

                // Only configured techniques are range-checked here. An out-of-range index is
                // counted and logged but never recorded as used.
                if (s < 0 || s > MAX_SLOT) {
                    LOGGER.warn("[LanraVan] SlotAllocator: broken selectIndex {} for '{}' "
                        + "in CT {} (t={}), skillId={}", s, ab.getDisplayName(),
                        ct.getName(), t, ab.getSkillId());
                    brokenCount++;
                    continue;
                }

                set.add(s);
            }
        }

        // Techniques that get their first entry later through allocate or markUsed do not receive
        // the reserved slots.
        for (Set<Integer> set : USED.values()) {
            set.addAll(RESERVED);
        }

        int totalUsed = 0;
        int totalFree = 0;
        for (Map.Entry<Integer, Set<Integer>> entry : USED.entrySet()) {
            // The size includes the reserved slots and any index below 22, so used plus free is
            // not a fixed total. For example, {0,1,2,20,21,22} gives 6 used and 77 free.
            int techSlots = entry.getValue().size();
            int freeSlots = 0;
            for (int i = MIN_SLOT; i <= MAX_SLOT; i++) {
                if (!entry.getValue().contains(i)) freeSlots++;
            }
            totalUsed += techSlots;
            totalFree += freeSlots;
        }

        LOGGER.info("[LanraVan] SlotAllocator rebuilt: {} techniques, " +
            "{} slots used, {} free slots available{}",
            USED.size(), totalUsed, totalFree,
            brokenCount > 0 ? ", " + brokenCount + " broken entries detected" : "");
    }

    /**
     * Hands out the lowest unused index from 22 to 99 and records it at once. With {22,23,25}
     * already used it returns 24. It returns -1 when all 78 slots are taken.
     */
    public static int allocate(int techniqueNumber) {
        Set<Integer> used = getOrCreate(techniqueNumber);

        for (int i = MIN_SLOT; i <= MAX_SLOT; i++) {
            if (!used.contains(i)) {
                used.add(i);
                LOGGER.debug("[LanraVan] Allocated slot {} for technique {} ({} free remaining)",
                    i, techniqueNumber, countFree(techniqueNumber));
                return i;
            }
        }

        LOGGER.warn("[LanraVan] No free slots for technique {} (all {}-{} occupied)",
            techniqueNumber, MIN_SLOT, MAX_SLOT);
        return -1;
    }

    public static void release(int techniqueNumber, int selectIndex) {
        // Indices outside 22-99 are ignored, so a release can never free reserved or low slots.
        if (selectIndex < MIN_SLOT || selectIndex > MAX_SLOT) return;
        if (RESERVED.contains(selectIndex)) return;

        Set<Integer> used = USED.get(techniqueNumber);
        if (used != null) {
            used.remove(selectIndex);
            LOGGER.debug("[LanraVan] Released slot {} for technique {}",
                selectIndex, techniqueNumber);
        }
    }

    /**
     * There is no range check here, so any index, including a negative one, can be recorded.
     */
    public static void markUsed(int techniqueNumber, int selectIndex) {
        getOrCreate(techniqueNumber).add(selectIndex);
    }

    public static boolean isFree(int techniqueNumber, int selectIndex) {
        // This accepts 0-99, which is wider than isValidSlot's 22-99. A technique with no entry
        // yet counts as entirely free.
        if (selectIndex < 0 || selectIndex > MAX_SLOT) return false;
        if (RESERVED.contains(selectIndex)) return false;
        Set<Integer> used = USED.get(techniqueNumber);
        return used == null || !used.contains(selectIndex);
    }

    public static boolean isValidSlot(int selectIndex) {
        return selectIndex >= MIN_SLOT && selectIndex <= MAX_SLOT;
    }

    /**
     * For an unknown technique this creates an empty entry, so the count is 78.
     */
    public static int countFree(int techniqueNumber) {
        Set<Integer> used = getOrCreate(techniqueNumber);
        int count = 0;
        for (int i = MIN_SLOT; i <= MAX_SLOT; i++) {
            if (!used.contains(i)) count++;
        }
        return count;
    }

    public static List<Integer> getFreeSlots(int techniqueNumber) {
        Set<Integer> used = getOrCreate(techniqueNumber);
        List<Integer> free = new ArrayList<>();
        for (int i = MIN_SLOT; i <= MAX_SLOT; i++) {
            if (!used.contains(i)) free.add(i);
        }
        return free;
    }

    /**
     * Returns a read-only view of the live set, so it reflects later changes. Unlike the counting
     * methods, it creates no entry.
     */
    public static Set<Integer> getUsedSlots(int techniqueNumber) {
        Set<Integer> used = USED.get(techniqueNumber);
        return used != null ? Collections.unmodifiableSet(used) : Collections.emptySet();
    }

    private static Set<Integer> getOrCreate(int techniqueNumber) {
        return USED.computeIfAbsent(techniqueNumber, k -> new HashSet<>());
    }
}
