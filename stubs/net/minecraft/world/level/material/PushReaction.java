// Stand-in for the host's net.minecraft.world.level.material.PushReaction (Minecraft is not available here): piston behaviour names.
package net.minecraft.world.level.material;
public enum PushReaction { NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY }
