// Stand-in for the host's net.minecraft.world.entity.MoverType (Minecraft is not available here): identity only.
package net.minecraft.world.entity;
public enum MoverType { SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER }
