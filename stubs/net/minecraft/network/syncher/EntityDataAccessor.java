// Stand-in for the host's net.minecraft.network.syncher.EntityDataAccessor (Minecraft is not available here): key of a synched value.
package net.minecraft.network.syncher;
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {}
