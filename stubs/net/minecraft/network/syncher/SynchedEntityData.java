// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

/** An entity's data values, keyed by accessors that are defined before use. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId(entityClass, serializer): ids count on from the superclass's, as in Minecraft. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = nextId(clazz);
        NEXT_ID.put(clazz, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> clazz) {
        if (NEXT_ID.containsKey(clazz)) return NEXT_ID.get(clazz);
        Class<?> parent = clazz.getSuperclass();
        return parent == null || !Entity.class.isAssignableFrom(parent) ? 0 : nextId(parent);
    }

    /** define(accessor, initial value) */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        values.put(accessor.getId(), value);
    }

    /** get(accessor) */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.getId())) {
            throw new IllegalArgumentException("Unknown data id " + accessor.getId() + " for " + entity.getClass().getName());
        }
        return (T) values.get(accessor.getId());
    }

    /** set(accessor, value) */
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        m_135370_(accessor);
        values.put(accessor.getId(), value);
    }
}
