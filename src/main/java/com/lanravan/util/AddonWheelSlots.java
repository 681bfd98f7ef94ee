/*
 * Decides whether a skill slot on the selection wheel is open for an entity, using the technique
 * number, the select index and which addon is loaded. It also supplies a name from the library
 * runtime and extra candidate slots from the JujutsuAddon runtime. The ability overload of isOpen
 * first moves foreign abilities to their source technique and select. The int overload then
 * checks, in order, the JujutsuAddon category, the JJC library, and then the per-technique rules.
 * The Space Blue method and the JJSNR capability and field are looked up by reflection once and
 * cached in static fields, and any failure sets a lasting flag that leaves the slot open.
 */
package com.lanravan.util;

import com.lanravan.compat.JjcLibraryRuntime;
import com.lanravan.compat.JujutsuAddonCompat;
import com.lanravan.compat.ModCompat;
import com.lanravan.data.AbilityData;
import com.lanravan.data.CTData;
import com.lanravan.data.CTRegistry;
import com.lanravan.data.ExternalModRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AddonWheelSlots
{
    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");
    private static final int FIRST_SKILL_SELECT = 3;
    private static final int LAST_SKILL_SELECT = 20;

    private static final ResourceLocation HOPE_GEAR_2 = new ResourceLocation("jujutsuhope", "gear_2");
    private static final ResourceLocation HOPE_VAPOUR = new ResourceLocation("jujutsuhope", "vapour");
    private static final String EXPANSION_BLINDFOLD = "gojo_blindfold";
    private static final String EXPANSION_SPACE_BLUE =
        "net.mcreator.tojimod.procedures.SpaceBlueProcedure";
    private static final String JJSNR_VARIABLES =
        "net.mcreator.savev.network.SavevModVariables";
    private static final String JJR_REINFORCE_USES = "jreaper_domain_reinforce_uses";
    public static final String JJR_REINFORCE_COST = "jreaper_domain_reinforce_cost";
    public static final String JJR_REINFORCE_NAME = "Reinforce Domain Expansion";
    public static final String JJR_NUKE_COST = "jreaper_reggie_nuke_cost";

    private static Method spaceBlueUnlocked;
    private static boolean spaceBlueUnavailable;
    private static Capability<?> jjsnrCapability;
    private static Field jjsnrEvolution;
    private static boolean jjsnrUnavailable;

    private AddonWheelSlots()
    {
    }

    /**
     * The three fixed technique numbers count only while their addon is loaded, but JJC CTS
     * membership counts with no loaded check here.
     */
    public static boolean isAddonDrivenTechnique(final int techniqueNumber)
    {
        return techniqueNumber == 51 && ModCompat.isSlopLoaded()
            || techniqueNumber == 1500 && ModCompat.isHopeLoaded()
            || techniqueNumber == 8005 && ModCompat.isExpansionLoaded()
            || ExternalModRegistry.isJjcCtsTechnique(techniqueNumber);
    }

    /**
     * A foreign ability is judged by its source technique and select, so an imported skill opens
     * under the same rules as in its home technique.
     */
    public static boolean isOpen(
        final Entity entity,
        final AbilityData ability,
        final int techniqueNumber,
        final int selectIndex)
    {
        if (ability != null && ability.isForeignAbility())
            return isOpen(entity, ability.getSourceTechniqueNumber(), ability.getSourceSelectIndex());
        return isOpen(entity, techniqueNumber, selectIndex);
    }

    public static boolean isOpen(
        final Entity entity,
        final int techniqueNumber,
        final int selectIndex)
    {
        // Selects below 3 are never gated, and a null entity also counts as open.
        if (entity == null || selectIndex < FIRST_SKILL_SELECT)
            return true;
        final String category = ExternalModRegistry.getManagingCategory(techniqueNumber, selectIndex);
        // Because the category is checked first, a slot managed by JujutsuAddon never reaches the
        // library or per-technique rules.
        if ("[JujutsuAddon]".equals(category))
            return JujutsuAddonCompat.isSlotAvailable(entity, techniqueNumber, selectIndex);
        if (ExternalModRegistry.isJjcLibraryTechnique(techniqueNumber)
            && ModCompat.isJjcLibraryLoaded())
        {
            final Boolean available = JjcLibraryRuntime.isSkillAvailable(
                entity,
                techniqueNumber,
                selectIndex);
            // A null from the runtime means it gave no answer, and the slot stays open.
            return available == null || available;
        }
        if (techniqueNumber == 1600 && ModCompat.isHopeLoaded())
            return isHaibaraSlotOpen(entity, selectIndex);
        if (techniqueNumber == 8003 && ModCompat.isExpansionLoaded())
            return isExpansionGojoSlotOpen(entity, selectIndex);
        if (techniqueNumber == 1535 && ModCompat.isJjsnrLoaded())
            return isKingSlotOpen(entity, selectIndex);
        // Select 12 of technique 40 opens only for a living entity with the REIKI or KIRIN effect,
        // so any non-living entity gets a closed slot.
        if (techniqueNumber == 40 && selectIndex == 12 && ModCompat.isJjsnrLoaded())
            return entity instanceof LivingEntity living
                && (living.m_21023_(JujutsucraftModMobEffects.EFFECT_REIKI.get())
                || living.m_21023_(JujutsucraftModMobEffects.EFFECT_KIRIN.get()));
        return true;
    }

    // Returns -1 when the reinforcement cannot be used right now.
    public static double jjrReinforceDomainCost(final Entity entity)
    {
        // Returns -1 unless the Reaper addon is loaded and a server player has the domain
        // expansion effect active.
        if (!ModCompat.isReaperLoaded() || !(entity instanceof ServerPlayer player)
            || !player.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get()))
        {
            return -1D;
        }

        // The player counts as refined with the SUKUNA effect or either refinement advancement.
        final boolean refined =
            player.m_21023_(JujutsucraftModMobEffects.SUKUNA_EFFECT.get())
                || AdvancementHelper.hasAdvancement(player, "jujutsureaper:domain_refinement_level_2")
                || AdvancementHelper.hasAdvancement(player, "jujutsureaper:domain_refinement_level_1");
        final int uses = player.getPersistentData().m_128451_(JJR_REINFORCE_USES);
        // The counter is only read here. Use 0 costs 500, use 1 costs 1000, and from 2 on the
        // result is -1.
        if (!refined || uses >= 2)
            return -1D;
        return uses == 0 ? 500D : 1000D;
    }

    public static String dynamicName(
        final Entity entity,
        final AbilityData ability,
        final int techniqueNumber,
        final int selectIndex)
    {
        // Null means no dynamic name: with no ability, or with a non-empty custom name, which then
        // takes precedence.
        if (ability == null || ability.getCustomName() != null && !ability.getCustomName().isEmpty())
            return null;
        final int sourceTechnique = ability.isForeignAbility()
            ? ability.getSourceTechniqueNumber()
            : techniqueNumber;
        final int sourceSelect = ability.isForeignAbility()
            ? ability.getSourceSelectIndex()
            : selectIndex;
        if (ExternalModRegistry.isJjcLibraryTechnique(sourceTechnique)
            && ModCompat.isJjcLibraryLoaded())
        {
            // Only techniques managed by the library get a name from the runtime, and foreign
            // abilities are looked up by their source.
            return JjcLibraryRuntime.skillName(entity, sourceTechnique, sourceSelect);
        }
        return null;
    }

    public static Map<Integer, JujutsuAddonCompat.Candidate> extraCandidates(
        final Entity entity,
        final int techniqueNumber,
        final CTData ct)
    {
        // Returns an empty map when the entity or CT is missing or JujutsuAddon is not loaded.
        if (entity == null || ct == null || !ModCompat.isJujutsuAddonLoaded())
            return Collections.emptyMap();

        // Selects already used by the CT's abilities are collected so the runtime never offers
        // them.
        final Set<Integer> configured = new HashSet<>();
        for (final AbilityData ability : ct.getAbilities())
            configured.add(ability.getSelectIndex(techniqueNumber));
        // A TreeMap keeps the candidates in ascending select order.
        final Map<Integer, JujutsuAddonCompat.Candidate> result = new TreeMap<>();
        // Scans selects 3 to 20 inclusive. For example, with abilities on 3 and 5 and a native
        // skill on 4, the first select probed is 6.
        for (int select = FIRST_SKILL_SELECT; select <= LAST_SKILL_SELECT; select++)
        {
            if (configured.contains(select)
                || CTRegistry.isNativeAbilityByTechnique(techniqueNumber, select))
            {
                continue;
            }
            final JujutsuAddonCompat.Candidate candidate =
                JujutsuAddonCompat.emptySlotCandidate(entity, techniqueNumber, select);
            if (candidate != null)
                result.put(select, candidate);
        }
        return result;
    }

    /**
     * With gear active, 8 and 11 are open and 9 and 10 are closed. With neither effect, only 9 of
     * these four is open.
     */
    private static boolean isHaibaraSlotOpen(final Entity entity, final int selectIndex)
    {
        final boolean gear = hasEffect(entity, HOPE_GEAR_2);
        final boolean vapour = hasEffect(entity, HOPE_VAPOUR);
        return switch (selectIndex)
        {
            case 8 -> gear;
            case 9 -> !gear && !vapour;
            case 10 -> vapour;
            case 11 -> gear || vapour;
            default -> true;
        };
    }

    /**
     * The blindfold flag comes from persistent data. Selects 5 to 7 need it, 10 to 13 and 20 need
     * it off, and 15 also needs the Space Blue unlock.
     */
    private static boolean isExpansionGojoSlotOpen(final Entity entity, final int selectIndex)
    {
        final boolean blindfold =
            entity.getPersistentData().m_128471_(EXPANSION_BLINDFOLD);
        return switch (selectIndex)
        {
            case 5, 6, 7 -> blindfold;
            case 10, 11, 12, 13, 20 -> !blindfold;
            case 15 -> !blindfold && isSpaceBlueUnlocked(entity);
            default -> true;
        };
    }

    /**
     * If evolution can't be read, every slot is open. At evolution 4, selects 5, 6 and 12 open,
     * but 7 stays closed because it needs exactly 6.
     */
    private static boolean isKingSlotOpen(final Entity entity, final int selectIndex)
    {
        final Double evolution = readJjsnrEvolution(entity);
        if (evolution == null)
            return true;
        return switch (selectIndex)
        {
            case 5 -> evolution >= 1D;
            case 6 -> evolution >= 2D;
            case 7 -> evolution == 6D;
            case 12 -> evolution >= 4D;
            default -> true;
        };
    }

    /**
     * The effect is looked up in the registry on each call. An unregistered id or a non-living
     * entity gives false.
     */
    private static boolean hasEffect(
        final Entity entity,
        final ResourceLocation id)
    {
        if (!(entity instanceof LivingEntity living))
            return false;
        final MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        return effect != null && living.m_21023_(effect);
    }

    /**
     * Non-players, and every call after a failure, get true. The method is looked up on the first
     * call and reused after that.
     */
    private static boolean isSpaceBlueUnlocked(final Entity entity)
    {
        if (!(entity instanceof Player player) || spaceBlueUnavailable)
            return true;
        try
        {
            if (spaceBlueUnlocked == null)
            {
                spaceBlueUnlocked = Class.forName(EXPANSION_SPACE_BLUE)
                    .getMethod("isUnlocked", Player.class);
            }
            return (Boolean)spaceBlueUnlocked.invoke(null, player);
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError error)
        {
            // The flag never resets, so after one failure the warning is logged once and the slot
            // stays open.
            spaceBlueUnavailable = true;
            LOGGER.warn(
                "[LanraVan] Jujutsu Expansion's Space Blue unlock is not readable: {}",
                error.toString());
            return true;
        }
    }

    /**
     * Null means unknown, which isKingSlotOpen treats as all open. The capability is read once
     * from a static field, and the Evolution field is taken from the class of the first data
     * object and then reused.
     */
    private static Double readJjsnrEvolution(final Entity entity)
    {
        if (jjsnrUnavailable)
            return null;
        try
        {
            if (jjsnrCapability == null)
            {
                final Class<?> variables = Class.forName(JJSNR_VARIABLES);
                jjsnrCapability =
                    (Capability<?>)variables.getField("PLAYER_VARIABLES_CAPABILITY").get(null);
            }
            final Object data =
                entity.getCapability(jjsnrCapability, null).resolve().orElse(null);
            // An entity without the capability gives null, and since it is not a failure, the flag
            // is not set.
            if (data == null)
                return null;
            if (jjsnrEvolution == null)
                jjsnrEvolution = data.getClass().getField("Evolution");
            return jjsnrEvolution.getDouble(data);
        }
        catch (final ReflectiveOperationException | RuntimeException | LinkageError error)
        {
            // Any failure, including a missing class or field, turns off the evolution lookup for
            // good.
            jjsnrUnavailable = true;
            LOGGER.warn(
                "[LanraVan] JJSNR evolution is not readable, King's skills stay unlocked: {}",
                error.toString());
            return null;
        }
    }
}
