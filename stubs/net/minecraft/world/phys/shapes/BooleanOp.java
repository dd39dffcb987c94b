// Stand-in for the host's net.minecraft.world.phys.shapes.BooleanOp (Minecraft is not available here): names of shape joins.
package net.minecraft.world.phys.shapes;
public enum BooleanOp { OR, AND, ONLY_FIRST, ONLY_SECOND, NOT_SAME, FALSE, TRUE }
