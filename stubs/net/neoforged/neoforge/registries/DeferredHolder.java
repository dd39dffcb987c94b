// Stand-in for the host's net.neoforged.neoforge.registries.DeferredHolder (NeoForge is not available here): a named holder resolved from its registry after registration.
package net.neoforged.neoforge.registries;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;
    protected DeferredHolder(ResourceKey<R> key) { this.key = Objects.requireNonNull(key); }
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation valueName) { return new DeferredHolder<>(ResourceKey.create(registryKey, valueName)); }
    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }
    void bind(T value) { this.value = value; }
    @SuppressWarnings("unchecked")
    @Override public T value() {
        if (value == null) {
            Registry<R> reg = DeferredRegister.findRegistry(ResourceKey.createRegistryKey(key.registry()));
            if (reg != null) value = (T) reg.get(key.location());
            if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return value;
    }
    @Override public T get() { return value(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public Stream<TagKey<R>> tags() { return DeferredRegister.findRegistry(ResourceKey.<R>createRegistryKey(key.registry())).getHolder(key).map(Holder::tags).orElse(Stream.empty()); }
    /**
     * No registry lookup is tried here, unlike NeoForge, which tries to bind first, so a holder
     * made with create() reads false until value() has found its entry.
     */
    @Override public boolean isBound() { return value != null; }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    public String getRegisteredName() { return key.location().toString(); }
    @Override public boolean equals(Object o) { return this == o || o instanceof DeferredHolder<?, ?> h && h.key.equals(key); }
    @Override public int hashCode() { return key.hashCode(); }
    @Override public String toString() { return "DeferredHolder{" + key + "}"; } }
