// Stand-in for the host's net.minecraft.core.Registry (Minecraft is not available here): id <-> object maps with holders and static register.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation ROOT_REGISTRY_NAME = ResourceLocation.withDefaultNamespace("root");
    ResourceKey<? extends Registry<T>> key();
    ResourceLocation getKey(T value);
    Optional<ResourceKey<T>> getResourceKey(T value);
    int getId(T value);
    T byId(int id);
    int size();
    T get(ResourceLocation id);
    T get(ResourceKey<T> key);
    Set<ResourceLocation> keySet();
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();
    Set<ResourceKey<T>> registryKeySet();
    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);
    Optional<Holder.Reference<T>> getHolder(ResourceLocation id);
    Holder<T> wrapAsHolder(T value);
    Stream<Holder.Reference<T>> holders();
    HolderLookup.RegistryLookup<T> asLookup();
    Holder.Reference<T> register(ResourceKey<T> key, T value);
    Codec<T> byNameCodec();
    default Optional<T> getOptional(ResourceLocation id) { return Optional.ofNullable(get(id)); }
    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(get(key)); }
    default T getOrThrow(ResourceKey<T> key) { T v = getOptional(key).orElse(null); if (v == null) throw new IllegalStateException("Missing key in " + key() + ": " + key); return v; }
    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key)); }
    default boolean containsKey(ResourceLocation id) { return get(id) != null; }
    default boolean containsKey(ResourceKey<T> key) { return get(key) != null; }
    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }
    default Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) { return holders().filter(h -> h.is(tag)).<Holder<T>>map(h -> h).toList(); }
    default ResourceLocation getDefaultKey() { return null; }
    static <V, T extends V> T register(Registry<V> registry, String name, T value) { return register(registry, ResourceLocation.parse(name), value); }
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { return register(registry, ResourceKey.create(registry.key(), id), value); }
    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) { registry.register(key, value); return value; }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) { return registry.register(ResourceKey.create(registry.key(), id), value); }
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) { return registry.register(key, value); }
}
