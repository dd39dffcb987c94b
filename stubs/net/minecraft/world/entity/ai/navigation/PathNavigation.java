// Stand-in for the host's net.minecraft.world.entity.ai.navigation.PathNavigation (Minecraft is not available here): straight-line walking to a point or entity, no path finding.
package net.minecraft.world.entity.ai.navigation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private Entity targetEntity;
    private double speedModifier;
    public PathNavigation(Mob mob, Level level) { this.mob = mob; this.level = level; }
    /**
     * Always accepts the point, unlike the game, where moveTo answers false when no path can be
     * found.
     */
    public boolean moveTo(double x, double y, double z, double speed) { target = new Vec3(x, y, z); targetEntity = null; speedModifier = speed; return true; }
    public boolean moveTo(Entity e, double speed) { if (e == null) return false; targetEntity = e; target = e.position(); speedModifier = speed; return true; }
    public void stop() { target = null; targetEntity = null; }
    public boolean isDone() { return target == null; }
    public boolean isInProgress() { return target != null; }
    public void setSpeedModifier(double s) { speedModifier = s; }
    public void tick() {
        if (target == null) return;
        if (targetEntity != null) { if (targetEntity.isRemoved() || targetEntity.level() != mob.level()) { stop(); return; } target = targetEntity.position(); }
        Vec3 d = target.subtract(mob.position());
        double dist = d.length(), step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speedModifier;
        if (dist <= Math.max(step, targetEntity != null ? 2.0 : 0.5)) { stop(); return; }
        Vec3 m = d.scale(step / dist);
        // Moves the mob by setting its position directly, so blocks never stop it, unlike the
        // game, which steers it along a path through its move control.
        mob.setPos(mob.getX() + m.x, mob.getY() + m.y, mob.getZ() + m.z);
        mob.setYRot((float) (Math.atan2(-d.x, d.z) * 180 / Math.PI));
    }
}
