package com.lanravan.data;

import com.lanravan.compat.JJSKCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * JJSK (jujutsucrafts) techniques and skills, as JjskSkillDispatcher routes them.
 * <p>
 * The native-technique table is static, so it answers whether JJSK is loaded or not. Skills count
 * as JJSK-managed, and JJSK CTs are registered as defaults, only while JJSK is loaded.
 * </p>
 */
public final class JJSKRegistry {

    public static final String CATEGORY = "[JJSK]";

    /**
     * CT id of a JJSK technique is this base plus its technique number, e.g. technique 125 gives
     * CT 1125. The base lies in the reserved addon CT range 1000-1999, below the other addons (1200+).
     */
    public static final int CT_ID_BASE = 1000;

    /**
     * Technique numbers JJSK adds itself (one dispatcher range of 100 skill ids each), with the
     * name of the procedure that runs them. 75-79, 100-103, 113, 114 and 118 are not JJSK's.
     */
    private static final Map<Integer, String> NATIVE_TECHNIQUES = new LinkedHashMap<>();

    /**
     * Base JujutsuCraft techniques whose whole skill range JJSK runs through its own procedure.
     */
    private static final Set<Integer> EXTENDED_TECHNIQUES = Set.of(10, 21, 28, 33, 34, 35, 41, 44, 45, 46);

    /** Single skill ids (technique * 100 + select) that JJSK runs outside the ranges above. */
    private static final Set<Integer> SINGLE_SKILLS = Set.of(
            8, 50, 55, 69, 70, 272, 616, 619, 659, 660, 661, 667, 668, 669,
            711, 718, 720, 2010, 2415, 2606, 2616, 2617, 2618, 2903, 3020, 3215, 4220);

    static {
        nativeTechnique(70, "Practitioner");
        nativeTechnique(71, "Dabura");
        nativeTechnique(72, "Akuro");
        nativeTechnique(73, "Samurai");
        nativeTechnique(74, "Cursed Sword");
        nativeTechnique(80, "Kaito");
        nativeTechnique(81, "Saki");
        nativeTechnique(82, "Haba");
        nativeTechnique(83, "Hanu");
        nativeTechnique(84, "Aizen");
        nativeTechnique(85, "Utahime");
        nativeTechnique(86, "Eso");
        nativeTechnique(87, "Haruta");
        nativeTechnique(88, "Ganesha");
        nativeTechnique(89, "Sugawara");
        nativeTechnique(90, "TeruTeru");
        nativeTechnique(91, "Harden");
        nativeTechnique(92, "Driver");
        nativeTechnique(93, "Necklace");
        nativeTechnique(94, "Kiss");
        nativeTechnique(95, "Remi");
        nativeTechnique(96, "Rika");
        nativeTechnique(97, "Chameleon");
        nativeTechnique(98, "Division");
        nativeTechnique(99, "Kappa");
        nativeTechnique(104, "Kuchisake");
        nativeTechnique(105, "Mammoth");
        nativeTechnique(106, "Blindness");
        nativeTechnique(107, "Forest");
        nativeTechnique(108, "Tamamo");
        nativeTechnique(109, "Sharles");
        nativeTechnique(110, "Gakuganji");
        nativeTechnique(111, "Ogami");
        nativeTechnique(112, "Larue");
        nativeTechnique(115, "Kenjaku");
        nativeTechnique(116, "Uiui");
        nativeTechnique(117, "Insect");
        nativeTechnique(119, "Jiro");
        nativeTechnique(120, "Nanako");
        nativeTechnique(121, "Mimiko");
        nativeTechnique(122, "Mask");
        nativeTechnique(123, "Bayer");
        nativeTechnique(124, "Hanaco");
        nativeTechnique(125, "Panda");
        nativeTechnique(126, "Hari");
        nativeTechnique(127, "Daido");
    }

    private JJSKRegistry() {}

    private static void nativeTechnique(int techniqueNumber, String name) {
        NATIVE_TECHNIQUES.put(techniqueNumber, name);
    }

    /**
     * Called by CTRegistry.init after the base defaults. Registers one default CT per JJSK
     * technique while JJSK is loaded, then the other addons' CTs and abilities, which see the JJSK
     * CTs already in place. Without any addon nothing is added.
     */
    public static void init() {
        if (JJSKCompat.detect()) {
            for (Map.Entry<Integer, String> e : NATIVE_TECHNIQUES.entrySet()) {
                int ctId = CT_ID_BASE + e.getKey();
                CTData ct = new CTData(ctId, e.getValue(), CATEGORY);
                ct.setRank(SorcererRank.GRADE_1);
                ct.setTechniqueNumber(e.getKey());
                ct.setDefaultCeMaxFromFormer(200.0);
                CTRegistry.getDefaultMap().put(ctId, ct);
            }
        }
        ExternalModRegistry.init();
    }

    public static boolean isNativeTechniqueNumber(int techniqueNumber) {
        return NATIVE_TECHNIQUES.containsKey(techniqueNumber);
    }

    /** True when JJSK is loaded and its own procedures run this technique/select pair. */
    public static boolean isJjskManagedAbility(int techniqueNumber, int selectIndex) {
        if (selectIndex < 0 || selectIndex > 99 || !JJSKCompat.detect()) return false;
        return NATIVE_TECHNIQUES.containsKey(techniqueNumber)
                || EXTENDED_TECHNIQUES.contains(techniqueNumber)
                || SINGLE_SKILLS.contains(techniqueNumber * 100 + selectIndex);
    }
}
