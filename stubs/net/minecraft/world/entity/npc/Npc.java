// Stand-in for the host's net.minecraft.world.entity.npc.Npc (Minecraft is not available here): identity only.
package net.minecraft.world.entity.npc;
public interface Npc {
}
