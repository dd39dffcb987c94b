// Stand-in for the host's net.minecraft.world.entity.projectile.Projectile (Minecraft is not available here): real owner (UUID, saved), shoot, hit dispatch.
package net.minecraft.world.entity.projectile;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
public abstract class Projectile extends Entity {
    private UUID ownerUUID;
    private Entity cachedOwner;
    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }
    public void setOwner(Entity owner) { cachedOwner = owner; ownerUUID = owner == null ? null : owner.getUUID(); }
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) return cachedOwner;
        if (ownerUUID != null && level() instanceof ServerLevel sl) { cachedOwner = sl.getEntity(ownerUUID); return cachedOwner; }
        return null;
    }
    public Entity getEffectSource() { return getOwner(); }
    public boolean ownedBy(Entity e) { return e != null && e.getUUID().equals(ownerUUID); }
    /**
     * Minecraft's shoot also sets hasImpulse; this stub only sets motion and rotation.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.triangle(0, 0.0172275 * inaccuracy), random.triangle(0, 0.0172275 * inaccuracy), random.triangle(0, 0.0172275 * inaccuracy)).scale(velocity);
        setDeltaMovement(v);
        double h = v.horizontalDistance();
        setYRot((float) (Math.atan2(v.x, v.z) * 180 / Math.PI));
        setXRot((float) (Math.atan2(v.y, h) * 180 / Math.PI));
        yRotO = getYRot(); xRotO = getXRot();
    }
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        float r = (float) Math.PI / 180;
        shoot(-Math.sin(yRot * r) * Math.cos(xRot * r), -Math.sin((xRot + roll) * r), Math.cos(yRot * r) * Math.cos(xRot * r), velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0 : m.y, m.z));
    }
    protected void onHit(HitResult r) {
        if (r.getType() == HitResult.Type.ENTITY) onHitEntity((EntityHitResult) r);
        else if (r.getType() == HitResult.Type.BLOCK) onHitBlock((BlockHitResult) r);
    }
    protected void onHitEntity(EntityHitResult r) {}
    protected void onHitBlock(BlockHitResult r) {}
    /**
     * No left-owner state here, so the owner's vehicle mates stay unhittable, while Minecraft
     * lifts that check once the projectile has left its owner.
     */
    protected boolean canHitEntity(Entity e) { return e.canBeHitByProjectile() && !(cachedOwner != null && cachedOwner.isPassengerOfSameVehicle(e)); }
    /**
     * Only the owner is saved, not Minecraft's LeftOwner and HasBeenShot flags.
     */
    @Override protected void addAdditionalSaveData(CompoundTag tag) { if (ownerUUID != null) tag.putUUID("Owner", ownerUUID); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) { ownerUUID = tag.getUUID("Owner"); cachedOwner = null; } }
}
