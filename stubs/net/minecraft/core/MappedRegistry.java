// Stand-in for the host's net.minecraft.core.MappedRegistry (Minecraft is not available here): the one Registry implementation, in registration order.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        public ResourceKey<? extends Registry<? extends T>> key() { return key; }
        public Stream<Holder.Reference<T>> listElements() { return holders(); }
        public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
    };
    private Codec<T> codec;
    private final ResourceLocation defaultKey;
    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this(key, (ResourceLocation) null); }
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultKey) { this.key = key; this.defaultKey = defaultKey; }
    /**
     * The Lifecycle argument is ignored here; only a ResourceLocation passed in its place is kept,
     * as the default key.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Object lifecycle) { this(key, lifecycle instanceof ResourceLocation d ? d : null); }
    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    /**
     * No frozen check and no error for a repeated key bound to the same object or still unbound,
     * unlike Minecraft, which throws for a frozen registry and for any duplicate key.
     */
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        Holder.Reference<T> old = byLocation.get(k.location());
        if (old != null) { if (old.isBound() && old.value() != value) throw new IllegalStateException("Duplicate registration " + k); old.bindValue(value); }
        Holder.Reference<T> h = old != null ? old : new Holder.Reference<>(k, value);
        if (old == null) { byLocation.put(k.location(), h); byId.add(h); }
        byValue.put(value, h);
        toId.put(value, byId.indexOf(h));
        return h;
    }
    @Override public ResourceLocation getKey(T value) { Holder.Reference<T> h = byValue.get(value); return h == null ? defaultKey : h.key().location(); }
    @Override public ResourceLocation getDefaultKey() { return defaultKey; }
    private T raw(ResourceLocation id) { Holder.Reference<T> h = id == null ? null : byLocation.get(id); return h != null && h.isBound() ? h.value() : null; }
    private T orDefault(T v) { return v != null || defaultKey == null ? v : raw(defaultKey); }
    @Override public Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(raw(id)); }
    @Override public Optional<T> getOptional(ResourceKey<T> k) { return Optional.ofNullable(k == null ? null : raw(k.location())); }
    @Override public boolean containsKey(ResourceLocation id) { return raw(id) != null; }
    @Override public boolean containsKey(ResourceKey<T> k) { return k != null && raw(k.location()) != null; }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { Integer i = toId.get(value); return i == null ? -1 : i; }
    @Override public T byId(int id) { return orDefault(id >= 0 && id < byId.size() && byId.get(id).isBound() ? byId.get(id).value() : null); }
    @Override public int size() { return byValue.size(); }
    @Override public T get(ResourceLocation id) { return orDefault(raw(id)); }
    @Override public T get(ResourceKey<T> k) { return k == null ? null : get(k.location()); }
    @Override public Set<ResourceLocation> keySet() { Set<ResourceLocation> s = new java.util.LinkedHashSet<>(); for (Holder.Reference<T> h : byValue.values()) s.add(h.key().location()); return Collections.unmodifiableSet(s); }
    @Override public Set<ResourceKey<T>> registryKeySet() { return holders().map(Holder.Reference::key).collect(Collectors.toCollection(java.util.LinkedHashSet::new)); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() { return holders().map(h -> Map.entry(h.key(), h.value())).collect(Collectors.toCollection(java.util.LinkedHashSet::new)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> k) { return getHolder(k.location()); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) { return Optional.ofNullable(byLocation.get(id)).filter(Holder.Reference::isBound); }
    @Override public Holder<T> wrapAsHolder(T value) { Holder.Reference<T> h = byValue.get(value); return h != null ? h : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { return new ArrayList<>(byId).stream().filter(Holder.Reference::isBound); }
    @Override public HolderLookup.RegistryLookup<T> asLookup() { return lookup; }
    @Override public Iterator<T> iterator() { return holders().map(Holder.Reference::value).iterator(); }
    @Override public synchronized Codec<T> byNameCodec() {
        // Unknown ids decode to null or the default value and unknown values encode to null or the
        // default key with no error, unlike Minecraft, whose name codec reports an error.
        if (codec == null) codec = ResourceLocation.CODEC.xmap(this::get, this::getKey);
        return codec;
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
