// Stand-in for the host's net.minecraft.core.component.DataComponentMap (Minecraft is not available here): a read-only typed component map.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = new Simple(Map.of());
    <T> T get(DataComponentType<? extends T> type);
    Set<DataComponentType<?>> keySet();
    default boolean has(DataComponentType<?> type) { return get(type) != null; }
    default <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) { T v = get(type); return v != null ? v : fallback; }
    default int size() { return keySet().size(); }
    default boolean isEmpty() { return size() == 0; }
    static Builder builder() { return new Builder(); }
    /**
     * In this stub, composite copies base and then over into a new map once, so later changes to
     * either map are not seen. Vanilla returns a live view that checks over first and then base.
     */
    static DataComponentMap composite(DataComponentMap base, DataComponentMap over) {
        Builder b = builder(); b.addAll(base); b.addAll(over); return b.build();
    }

    record Simple(Map<DataComponentType<?>, Object> map) implements DataComponentMap {
        @Override @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) map.get(type); }
        @Override public Set<DataComponentType<?>> keySet() { return Collections.unmodifiableSet(map.keySet()); }
        @Override public String toString() { return map.toString(); }
    }
    class Builder {
        private final Map<DataComponentType<?>, Object> map = new java.util.LinkedHashMap<>();
        public <T> Builder set(DataComponentType<T> type, T value) { if (value == null) map.remove(type); else map.put(type, value); return this; }
        public Builder addAll(DataComponentMap other) { for (DataComponentType<?> t : other.keySet()) map.put(t, other.get(t)); return this; }
        public DataComponentMap build() { return map.isEmpty() ? EMPTY : new Simple(new java.util.LinkedHashMap<>(map)); }
    }
}
