/*
 * Backports of the java.util.function interfaces and the Map defaults that older Android versions
 * lack, so the sports loaders and resolvers run on every API level the host supports.
 */
package app.elvolia;

import java.util.Map;

final class LegacyFunctions {
    private LegacyFunctions() {
    }

    interface BooleanSupplier {
        boolean getAsBoolean();
    }

    interface LongSupplier {
        long getAsLong();
    }

    interface Predicate<T> {
        boolean test(T value);
    }

    interface Consumer<T> {
        void accept(T value);
    }

    /** Map.putIfAbsent: stores value only when key has no non-null value; returns the current one. */
    static <K, V> V putIfAbsent(Map<K, V> map, K key, V value) {
        V current = map.get(key);
        if (current == null) map.put(key, value);
        return current;
    }

    /** The value stored under key, or "" when there is none; never null. */
    static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }
}
