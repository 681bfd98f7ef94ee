/*
 * Reads the technique registry of a JJC Library mod through reflection and returns it as Technique
 * records sorted by technique number, each with its skills sorted by slot. scan asks the registry
 * class for all techniques. convert reads each technique's id, display name and skill map through
 * getters, and convertSkill reads four fields of each skill object directly. findMethod and
 * findField walk the class and its superclasses for declared members, so private or inherited
 * members are found.
 */
package com.lanravan.compat;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JjcLibraryCompat {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanraVan");

    private static final String REGISTRY_CLASS = "net.registry.TechniqueRegistry";

    public record Skill(
            int slot,
            String name,
            double cost,
            boolean passive,
            boolean physical
    ) {}

    public record Technique(
            int techniqueNumber,
            String name,
            List<Skill> skills
    ) {}

    private JjcLibraryCompat() {}

    public static List<Technique> scan() {
        List<Technique> result = new ArrayList<>();
        // Without the library, an empty mutable list is returned.
        if (!ModCompat.isJjcLibraryLoaded()) return result;

        try {
            Class<?> registry = Class.forName(REGISTRY_CLASS);
            Object all = registry.getMethod("getAllTechniques").invoke(null);
            // A result that is not a Collection also yields the empty list.
            if (!(all instanceof Collection<?> techniques)) return result;

            for (Object technique : techniques) {
                Technique converted = convert(technique);
                if (converted != null) result.add(converted);
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            LOGGER.warn("[LanraVan] Could not read the JJC Library technique registry: {}", e.toString());
            return new ArrayList<>();
        }
        result.sort(Comparator.comparingInt(Technique::techniqueNumber));
        return result;
    }

    private static Technique convert(Object technique) {
        if (technique == null) return null;
        try {
            Class<?> type = technique.getClass();
            // A null or non-Integer id throws a RuntimeException, which is caught below and skips
            // the technique.
            int techniqueNumber = (Integer) findMethod(type, "getTechniqueId").invoke(technique);
            Object displayName = findMethod(type, "getDisplayName").invoke(technique);
            Object skillMap = findMethod(type, "getAllSkills").invoke(technique);

            List<Skill> skills = new ArrayList<>();
            // A skill map that is not a Map leaves the technique with no skills instead of failing
            // it.
            if (skillMap instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    Skill skill = convertSkill(entry.getKey(), entry.getValue());
                    if (skill != null) skills.add(skill);
                }
            }
            skills.sort(Comparator.comparingInt(Skill::slot));

            // A missing display name falls back to a numbered label, so technique 7 becomes
            // Technique 7.
            String name = displayName != null ? displayName.toString() : "Technique " + techniqueNumber;
            return new Technique(techniqueNumber, name, List.copyOf(skills));
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("[LanraVan] Skipping unreadable JJC Library technique {}: {}", technique, e.toString());
            return null;
        }
    }

    private static Skill convertSkill(Object slotKey, Object skill) throws ReflectiveOperationException {
        // Entries with a non-Integer key or a null value are dropped. getDouble and getBoolean
        // throw when a field's type cannot widen to them, and that failure skips the whole
        // technique.
        if (!(slotKey instanceof Integer slot) || skill == null) return null;
        Class<?> type = skill.getClass();
        Object name = findField(type, "name").get(skill);
        double cost = findField(type, "cost").getDouble(skill);
        boolean passive = findField(type, "passive").getBoolean(skill);
        boolean physical = findField(type, "physical").getBoolean(skill);
        return new Skill(slot, name != null ? name.toString() : "Skill " + slot, cost, passive, physical);
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        Class<?> current = type;
        while (current != null) {
            try {
                // No parameter types are passed, so only no-argument methods match.
                Method method = current.getDeclaredMethod(name);
                trySetAccessible(method);
                return method;
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static void trySetAccessible(final AccessibleObject member) {
        try {
            // A failed setAccessible is ignored. The member is still returned, and the later
            // invoke or get decides whether it can be used.
            member.setAccessible(true);
        } catch (RuntimeException ignored) {
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        Class<?> current = type;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(name);
                trySetAccessible(field);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }
}
