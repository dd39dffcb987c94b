// Stand-in for the host's net.minecraft.world.level.material.FogType (Minecraft is not available here): fog kinds (identity only).
package net.minecraft.world.level.material;
public enum FogType { LAVA, WATER, POWDER_SNOW, NONE }
