// Stand-in for the host's net.minecraft.world.entity.projectile.ThrownTrident (Minecraft is not available here): identity only.
package net.minecraft.world.entity.projectile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public class ThrownTrident extends AbstractArrow {
    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }
}
