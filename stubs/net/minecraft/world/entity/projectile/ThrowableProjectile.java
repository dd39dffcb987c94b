// Stand-in for the host's net.minecraft.world.entity.projectile.ThrowableProjectile (Minecraft is not available here): gravity value only.
package net.minecraft.world.entity.projectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }
    @Override public double getGravity() { return isNoGravity() ? 0 : 0.03; }
}
