// Stand-in for the host's net.minecraft.core.RegistryAccess (Minecraft is not available here): access to the one global set of registries.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new Frozen() {};
    default <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) { return Optional.ofNullable(BuiltInRegistries.find(key)); }
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return BuiltInRegistries.getOrCreate(key); }
    static Frozen fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) { return (Frozen) EMPTY; }
    interface Frozen extends RegistryAccess {}
}
