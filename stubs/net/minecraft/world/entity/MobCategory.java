// Stand-in for the host's net.minecraft.world.entity.MobCategory (Minecraft is not available here): identity only.
package net.minecraft.world.entity;
public enum MobCategory { MONSTER, CREATURE, AMBIENT, AXOLOTLS, UNDERGROUND_WATER_CREATURE, WATER_CREATURE, WATER_AMBIENT, MISC }
