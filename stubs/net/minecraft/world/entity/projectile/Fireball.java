// Stand-in for the host's net.minecraft.world.entity.projectile.Fireball (Minecraft is not available here): identity only.
package net.minecraft.world.entity.projectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public abstract class Fireball extends AbstractHurtingProjectile {
    protected Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }
}
