// Stand-in for the host's net.minecraft.world.phys.HitResult (Minecraft is not available here): location and kind of a ray hit.
package net.minecraft.world.phys;
public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }
    protected final Vec3 location;
    protected HitResult(Vec3 location) { this.location = location; }
    public Vec3 getLocation() { return location; }
    public abstract Type getType();
    public double distanceTo(net.minecraft.world.entity.Entity e) { return location.distanceToSqr(e.getX(), e.getY(), e.getZ()); }
}
