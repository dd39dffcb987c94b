// Stand-in for the host's net.minecraft.world.level.block.RenderShape (Minecraft is not available here): how a block is drawn.
package net.minecraft.world.level.block;
public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
