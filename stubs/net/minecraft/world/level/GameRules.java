// Stand-in for Minecraft 1.20.1 (net.minecraft), not the real class: only the members this mod calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each rule's value lazily from its registered default; this stub has no way to change a
 * value, unlike Minecraft's settable rules.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new HashMap<>();

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    public static <T extends Value<T>> Key<T> m_46189_(String id, Category category, Type<T> type) {
        // Keys compare by identity here, so a repeated id adds a second entry, whereas Minecraft
        // rejects duplicate registrations.
        Key<T> key = new Key<>(id, category);
        TYPES.put(key, type);
        return key;
    }

    @SuppressWarnings("unchecked")
    private <T extends Value<T>> T rule(Key<T> key) {
        return (T) values.computeIfAbsent(key, k -> TYPES.get(k).create());
    }

    public boolean m_46207_(Key<BooleanValue> key) {
        return rule(key).value;
    }

    public int m_46215_(Key<IntegerValue> key) {
        return rule(key).value;
    }

    public enum Category { PLAYER, MISC }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id, Category category) {
            this.id = id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> constructor;

        Type(java.util.function.Supplier<T> constructor) {
            this.constructor = constructor;
        }

        T create() {
            return constructor.get();
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private final boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> m_46250_(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private final int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> m_46312_(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }
    }
}
