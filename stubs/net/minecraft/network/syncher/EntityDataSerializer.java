// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializer (Minecraft is not available here): value copy only, no network.
package net.minecraft.network.syncher;
public interface EntityDataSerializer<T> {
    default T copy(T v) { return v; }
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
