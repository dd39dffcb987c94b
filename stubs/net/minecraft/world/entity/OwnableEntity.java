// Stand-in for the host's net.minecraft.world.entity.OwnableEntity (Minecraft is not available here): identity only.
package net.minecraft.world.entity;
import net.minecraft.world.level.Level;
public interface OwnableEntity {
    java.util.UUID getOwnerUUID();
    Level level();
    default LivingEntity getOwner() { java.util.UUID u = getOwnerUUID(); return u == null ? null : level().getPlayerByUUID(u); }
}
