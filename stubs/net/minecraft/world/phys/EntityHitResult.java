// Stand-in for the host's net.minecraft.world.phys.EntityHitResult (Minecraft is not available here): a hit on an entity.
package net.minecraft.world.phys;
import net.minecraft.world.entity.Entity;
public class EntityHitResult extends HitResult {
    private final Entity entity;
    public EntityHitResult(Entity e) { this(e, new Vec3(e.getX(), e.getY(), e.getZ())); }
    public EntityHitResult(Entity e, Vec3 loc) { super(loc); entity = e; }
    public Entity getEntity() { return entity; }
    @Override public Type getType() { return Type.ENTITY; }
}
