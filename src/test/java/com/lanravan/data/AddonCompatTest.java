/*
 * Checks how ExternalModRegistry and CTRegistry respond to addon detection, and that every compat
 * hook stays inert when no addon is present. The first test registers detection callbacks by hand
 * to simulate addons, then calls CTRegistry.init() in finally so the registry returns to the
 * no-addon state the other tests expect. The other two tests only read the registries and the
 * technique number allocator in that default state, including the fixed JJSK native ranges and the
 * custom number range.
 */
package com.lanravan.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.lanravan.TestHost;
import com.lanravan.compat.FaithCeEfficiencyCompat;
import com.lanravan.compat.JjcLibaryCompat;
import com.lanravan.compat.JjcLibraryCompat;
import com.lanravan.compat.JjcLibraryRuntime;
import com.lanravan.compat.JjskSkillDispatcher;
import com.lanravan.compat.JujutsuAddonCompat;

import host.ExampleHost;
import net.minecraft.server.level.ServerPlayer;

/** Job 38: addon detection and their default techniques; without addons every compat path does nothing. */
class AddonCompatTest {

    @Test
    void detectedAddonRegistersItsDefaultTechniques() {
        TestHost.get();
        try {
            // Only the id "savev" reports as loaded; its defaults, the king technique among them,
            // then appear in CTRegistry.
            ExternalModRegistry.register("savev"::equals, List::of, () -> false);
            CTData king = CTRegistry.getDefault(ExternalModRegistry.JJSNR_KING_CT_ID);
            assertEquals(ExternalModRegistry.CATEGORY_JJSNR, king.getCategory());
            assertEquals(ExternalModRegistry.JJSNR_KING_TECH, king.getTechniqueNumber());
            assertTrue(ExternalModRegistry.isActiveAddonTechniqueNumber(1535));
            // Technique 1535 counts as an active addon number, and its ability 5 is managed by
            // that category.
            assertEquals(ExternalModRegistry.CATEGORY_JJSNR, ExternalModRegistry.getManagingCategory(1535, 5));
            assertTrue(ExternalModRegistry.isCategoryLoaded(ExternalModRegistry.CATEGORY_JJSNR));
            // An addon that is not loaded adds nothing.
            assertNull(CTRegistry.getDefault(ExternalModRegistry.HOPE_AGITO_CT_ID));

            // JujutsuAddon's Kenjaku (technique 81) yields to JJSK, whose native table owns 81; its patches still apply.
            ExternalModRegistry.register("jja"::equals, List::of, () -> true);
            assertNull(CTRegistry.getDefault(ExternalModRegistry.JJA_KENJAKU_CT_ID));
            // Even with the Kenjaku default withheld, ability 16 of technique 2 is still managed
            // by the jja category.
            assertEquals(ExternalModRegistry.CATEGORY_JUJUTSU_ADDON, ExternalModRegistry.getManagingCategory(2, 16));
            // With the third callback false the Kenjaku default is registered under technique 81
            // and is not reported as a conflict.
            ExternalModRegistry.register("jja"::equals, List::of, () -> false);
            assertEquals(81, CTRegistry.getDefault(ExternalModRegistry.JJA_KENJAKU_CT_ID).getTechniqueNumber());
            assertFalse(ExternalModRegistry.conflictsWithJjsk(CTRegistry.getDefault(ExternalModRegistry.JJA_KENJAKU_CT_ID)));
        } finally {
            // init() runs in finally so a failed assert cannot leave simulated addons behind; the
            // two asserts after it check the reset.
            CTRegistry.init();
        }
        assertNull(CTRegistry.getDefault(ExternalModRegistry.JJSNR_KING_CT_ID));
        assertFalse(ExternalModRegistry.isCategoryLoaded(ExternalModRegistry.CATEGORY_JJSNR));
    }

    @Test
    void noAddonLoadedEveryCompatPathIsANoOp() {
        ExampleHost host = TestHost.get();
        ServerPlayer dev = host.player;
        // No default technique may sit in a compat or JJSK category while no addon is loaded.
        for (CTData ct : CTRegistry.getAllDefaults()) {
            assertFalse(ExternalModRegistry.isCompatCategory(ct.getCategory()) || JJSKRegistry.CATEGORY.equals(ct.getCategory()),
                    ct.getName());
        }
        // Ability 9 of technique 2 has no managing addon, so it counts as orphaned.
        assertFalse(ExternalModRegistry.isManagedAbility(2, 9));
        assertTrue(ExternalModRegistry.isOrphanedAbility(2, 9));
        assertFalse(ExternalModRegistry.isActiveAddonTechniqueNumber(1400));
        assertFalse(ExternalModRegistry.isCategoryLoaded(ExternalModRegistry.CATEGORY_HOPE));
        assertFalse(JJSKRegistry.isJjskManagedAbility(115, 3));
        assertFalse(JJSKRegistry.isJjskManagedAbility(10, 3));
        assertFalse(JjskSkillDispatcher.dispatch(dev.m_9236_(), 0, 0, 0, dev, 2105));
        // The CE efficiency hook hands its input back unchanged: 100.0 in, 100.0 out.
        assertEquals(100.0, FaithCeEfficiencyCompat.apply(dev, 100.0));
        assertNull(JujutsuAddonCompat.emptySlotCandidate(dev, 2, 16));
        assertFalse(JujutsuAddonCompat.isSlotAvailable(dev, 2, 16));
        assertNull(JjcLibraryRuntime.isSkillAvailable(dev, 2300, 3));
        assertTrue(JjcLibraryCompat.scan().isEmpty());
        assertTrue(JjcLibaryCompat.techniques().isEmpty());

        // The JJSK native-technique table still answers: 70-74, 80-99, 104-112, 115-117, 119-127.
        for (int t : new int[] {70, 74, 80, 99, 104, 112, 115, 117, 119, 127}) {
            assertTrue(JJSKRegistry.isNativeTechniqueNumber(t), "native " + t);
        }
        for (int t : new int[] {69, 75, 79, 100, 103, 113, 114, 118, 128}) {
            assertFalse(JJSKRegistry.isNativeTechniqueNumber(t), "not native " + t);
        }
    }

    @Test
    void techniqueNumberRanges() {
        TestHost.get();
        // 1-99 are base numbers; beyond that only native addon tables count (JJSK, fixed addon and legacy ids).
        assertTrue(TechniqueNumberAllocator.isRecognizedTechniqueNumber(99));
        assertTrue(TechniqueNumberAllocator.isRecognizedTechniqueNumber(127));
        assertTrue(TechniqueNumberAllocator.isRecognizedTechniqueNumber(8005));
        assertTrue(TechniqueNumberAllocator.isRecognizedTechniqueNumber(2300));
        assertFalse(TechniqueNumberAllocator.isRecognizedTechniqueNumber(0));
        assertFalse(TechniqueNumberAllocator.isRecognizedTechniqueNumber(128));
        // Custom numbers lie in 50-79 minus the JJSK natives 70-74 (ALM's 50/51 are free while ALM is absent).
        assertTrue(TechniqueNumberAllocator.isCustomTechniqueNumber(50));
        assertTrue(TechniqueNumberAllocator.isCustomTechniqueNumber(75));
        assertFalse(TechniqueNumberAllocator.isCustomTechniqueNumber(70));
        assertFalse(TechniqueNumberAllocator.isCustomTechniqueNumber(49));
        assertFalse(TechniqueNumberAllocator.isCustomTechniqueNumber(80));
        // With nothing used the first free custom number is 50.
        assertEquals(50, TechniqueNumberAllocator.nextCustomTechniqueNumber(List.of()));
        List<CTData> used = new java.util.ArrayList<>();
        for (int t = 50; t <= 79; t++) {
            // At t == 75 the list holds 50 to 74; 50-69 are taken and 70-74 are not custom, so 75
            // is next.
            if (t == 75) assertEquals(75, TechniqueNumberAllocator.nextCustomTechniqueNumber(used));
            // The ids 9000 + t only need to differ; the allocator reads the technique number.
            CTData ct = new CTData(9000 + t, "c" + t, "[Custom]");
            ct.setTechniqueNumber(t);
            used.add(ct);
        }
        // Once 50 to 79 are all used no custom number is left, so the result is -1.
        assertEquals(-1, TechniqueNumberAllocator.nextCustomTechniqueNumber(used));
        // Skill ids are technique * 100 + ability: 23 * 100 + 5 = 2305.
        assertEquals(2305, TechniqueNumberAllocator.toSkillId(23, 5));
    }
}
