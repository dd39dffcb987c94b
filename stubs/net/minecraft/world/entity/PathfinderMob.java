// Stand-in for the host's net.minecraft.world.entity.PathfinderMob (Minecraft is not available here): identity only.
package net.minecraft.world.entity;
import net.minecraft.world.level.Level;
public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) { super(type, level); }
}
