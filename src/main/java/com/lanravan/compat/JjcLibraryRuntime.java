/*
 * Asks a JJC Library API, through reflection, whether a technique's skill is currently usable by
 * an entity and what it is called for that entity. bind looks up six methods on first use. disable
 * logs one warning and makes every later call return null. A null result means unknown, which the
 * warning message ties to showing skills without the library's conditions.
 */
package com.lanravan.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JjcLibraryRuntime {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static final String API_CLASS = "net.api.JJCLibraryAPI";

    private static final String SKILL_CLASS = "net.api.CustomSkill";

    private static final String TECHNIQUE_CLASS = "net.api.CustomTechnique";

    /**
     * This select index is checked through the domain methods of the API instead of as a skill.
     */
    private static final int DOMAIN_SELECT = 20;

    private static Method getTechnique;
    private static Method canUseDomain;
    private static Method isDomainActive;
    private static Method getSkill;
    private static Method skillHiddenMethod;
    private static Method skillNameMethod;

    private static boolean unavailable;

    private JjcLibraryRuntime() {}

    /**
     * Returns null when unknown, false when the skill is missing or hidden, and true otherwise.
     * For the domain index it is true only for a Player who can use a domain and has none active,
     * and null for any other entity.
     */
    public static Boolean isSkillAvailable(Entity entity, int techniqueNumber, int selectIndex) {
        if (entity == null || !bind()) return null;
        try {
            Object technique = getTechnique.invoke(null, techniqueNumber);
            if (technique == null) return null;
            if (selectIndex == DOMAIN_SELECT) {
                if (!(entity instanceof Player player)) return null;
                return (Boolean) canUseDomain.invoke(null, player)
                        && !(Boolean) isDomainActive.invoke(null, entity);
            }
            Object skill = getSkill.invoke(technique, selectIndex);
            if (skill == null) return false;
            return !(Boolean) skillHiddenMethod.invoke(skill, entity.m_9236_(), entity);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Any reflective or runtime failure disables these lookups for the rest of the class's
            // life.
            disable(e);
            return null;
        }
    }

    public static String skillName(Entity entity, int techniqueNumber, int selectIndex) {
        // The domain index never gets a name from here.
        if (entity == null || selectIndex == DOMAIN_SELECT) return null;
        if (!bind()) return null;
        try {
            Object technique = getTechnique.invoke(null, techniqueNumber);
            Object skill = technique != null ? getSkill.invoke(technique, selectIndex) : null;
            if (skill == null) return null;
            Object name = skillNameMethod.invoke(skill, entity.m_9236_(), entity);
            // Empty or non-String names count as no name.
            return name instanceof String text && !text.isEmpty() ? text : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            disable(e);
            return null;
        }
    }

    private static boolean bind() {
        if (unavailable || !ModCompat.isJjcLibraryLoaded()) return false;
        // skillNameMethod is assigned last, so once it is non-null every earlier lookup has
        // succeeded.
        if (skillNameMethod != null) return true;
        try {
            Class<?> api = Class.forName(API_CLASS);
            Class<?> technique = Class.forName(TECHNIQUE_CLASS);
            Class<?> skill = Class.forName(SKILL_CLASS);
            getTechnique = api.getMethod("getTechnique", int.class);
            canUseDomain = api.getMethod("canUseDomain", Player.class);
            isDomainActive = api.getMethod("isDomainActive", Entity.class);
            getSkill = technique.getMethod("getSkill", int.class);
            skillHiddenMethod = skill.getMethod("isHidden", LevelAccessor.class, Entity.class);
            skillNameMethod = skill.getMethod("getName", LevelAccessor.class, Entity.class);
            return true;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            disable(e);
            return false;
        }
    }

    private static void disable(final Throwable e) {
        // Only the first failure is logged.
        if (unavailable) return;
        unavailable = true;
        LOGGER.warn("[LanraVan] JJC Library skill state is not readable, skills are shown without its conditions: {}", e.toString());
    }
}
