// Stand-in for the host's net.minecraft.core.component.DataComponentPatch (Minecraft is not available here): set/removed components relative to a prototype.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    private final Map<DataComponentType<?>, Optional<?>> map;
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch p) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : p.map.entrySet()) {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
                if (id == null || e.getKey().codec() == null) continue;
                if (e.getValue().isEmpty()) { out.put("!" + id, ops.createMap(Map.of())); continue; }
                @SuppressWarnings("unchecked") Codec<Object> c = (Codec<Object>) e.getKey().codec();
                DataResult<T> r = c.encodeStart(ops, e.getValue().get());
                if (r.isError()) return r;
                out.put(id.toString(), r.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                Builder b = builder();
                for (Map.Entry<String, T> e : m.entrySet()) {
                    boolean removed = e.getKey().startsWith("!");
                    @SuppressWarnings("unchecked") DataComponentType<Object> t = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(removed ? e.getKey().substring(1) : e.getKey()));
                    if (t == null) return DataResult.error(() -> "No component with type: " + e.getKey());
                    if (removed) { b.remove(t); continue; }
                    if (t.codec() == null) continue;
                    DataResult<Object> v = t.codec().parse(ops, e.getValue());
                    if (v.isError()) return DataResult.error(() -> "Component " + e.getKey() + ": " + v.error().get().message());
                    b.set(t, v.getOrThrow());
                }
                return DataResult.success(b.build());
            });
        }
    };
    /**
     * The wire form is one count and then, for each entry, a type id and a present flag, unlike
     * Minecraft, which writes separate counts of added and removed types and sends the added
     * entries before the removed ones.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DataComponentPatch> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        List<Map.Entry<DataComponentType<?>, Optional<?>>> es = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : p.map.entrySet()) if (e.getValue().isEmpty() || e.getKey().streamCodec() != null || e.getKey().codec() != null) es.add(e);
        buf.writeVarInt(es.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : es) {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
            buf.writeBoolean(e.getValue().isPresent());
            if (e.getValue().isEmpty()) continue;
            @SuppressWarnings("unchecked") DataComponentType<Object> t = (DataComponentType<Object>) e.getKey();
            if (t.streamCodec() != null) t.streamCodec().encode(buf, e.getValue().get());
            else ByteBufCodecs.TAG.encode(buf, t.codec().encodeStart(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), e.getValue().get()).getOrThrow());
        }
    }, buf -> {
        Builder b = builder();
        for (int i = 0, n = buf.readVarInt(); i < n; i++) {
            @SuppressWarnings("unchecked") DataComponentType<Object> t = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
            if (!buf.readBoolean()) { b.remove(t); continue; }
            if (t.streamCodec() != null) b.set(t, t.streamCodec().decode(buf));
            else { Tag tag = ByteBufCodecs.TAG.decode(buf); b.set(t, t.codec().parse(buf.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag).getOrThrow()); }
        }
        return b.build();
    });
    DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }
    public static Builder builder() { return new Builder(); }
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> get(DataComponentType<? extends T> type) { return (Optional<? extends T>) map.get(type); }
    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableSet(map.entrySet()); }
    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }
    @Override public boolean equals(Object o) { return this == o || o instanceof DataComponentPatch p && map.equals(p.map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new java.util.LinkedHashMap<>();
        public <T> Builder set(DataComponentType<T> type, T value) { map.put(type, Optional.of(value)); return this; }
        public <T> Builder remove(DataComponentType<T> type) { map.put(type, Optional.empty()); return this; }
        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new java.util.LinkedHashMap<>(map)); }
    }
}
