// Stand-in for the host's net.minecraft.core.Holder (Minecraft is not available here): a value with optional registry key and tag membership.
package net.minecraft.core;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagLoader;

public interface Holder<T> {
    T value();
    default boolean isBound() { return value() != null; }
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    default boolean is(ResourceLocation id) { return unwrapKey().map(k -> k.location().equals(id)).orElse(false); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(k -> k == key).orElse(false); }
    default boolean is(Predicate<ResourceKey<T>> p) { return unwrapKey().map(p::test).orElse(false); }
    default boolean is(TagKey<T> tag) {
        Optional<ResourceKey<T>> k = unwrapKey();
        // A holder with no key still asks TagLoader about its value here, unlike Minecraft, whose
        // direct holders belong to no tag.
        return k.isPresent() ? TagLoader.contains(tag, k.get().location()) : TagLoader.isIn(tag, value());
    }
    default boolean is(Holder<T> other) { return equals(other) || value() == other.value(); }
    default Stream<TagKey<T>> tags() { return Stream.empty(); }
    default String getRegisteredName() { return unwrapKey().map(k -> k.location().toString()).orElse("[unregistered]"); }
    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
        @Override public String toString() { return "Direct{" + value + "}"; }
    }
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private T value;
        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }
        public ResourceKey<T> key() { return key; }
        @Override public T value() { if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'"); return value; }
        @Override public boolean isBound() { return value != null; }
        public void bindValue(T value) { this.value = value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override @SuppressWarnings({"unchecked", "rawtypes"}) public Stream<TagKey<T>> tags() { return (Stream) TagLoader.tagsOf(key); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
