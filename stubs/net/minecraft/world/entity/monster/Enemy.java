// Stand-in for the host's net.minecraft.world.entity.monster.Enemy (Minecraft is not available here): identity only.
package net.minecraft.world.entity.monster;
public interface Enemy {
}
