// Stand-in for the host's net.minecraft.world.entity.projectile.ProjectileUtil (Minecraft is not available here): real nearest entity along a segment.
package net.minecraft.world.entity.projectile;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
public final class ProjectileUtil {
    private ProjectileUtil() {}
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) { return getEntityHitResult(level, shooter, from, to, box, filter, 0.3f); }
    public static EntityHitResult getEntityHitResult(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float margin) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        for (Entity e : level.getEntities(shooter, box, filter)) {
            Optional<Vec3> p = e.getBoundingBox().inflate(margin).clip(from, to);
            if (p.isPresent()) { double d = from.distanceToSqr(p.get()); if (d < best) { best = d; hit = e; } }
        }
        return hit == null ? null : new EntityHitResult(hit);
    }
}
