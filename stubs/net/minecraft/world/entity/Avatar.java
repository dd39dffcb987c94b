// Stand-in for the host's later-generation net.minecraft.world.entity.Avatar (Minecraft is not available here): a marker, used only as a type bound.
package net.minecraft.world.entity;
public interface Avatar {}
