// Stand-in for the host's net.minecraft.world.entity.projectile.AbstractArrow (Minecraft is not available here): pickup rule and gravity.
package net.minecraft.world.entity.projectile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.DISALLOWED;
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    /**
     * Defines nothing here, unlike Minecraft, which registers the arrow's flag byte and pierce
     * level.
     */
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override public double getGravity() { return isNoGravity() ? 0 : 0.05; }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putByte("pickup", (byte) pickup.ordinal()); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); pickup = Pickup.values()[Math.max(0, Math.min(2, tag.getByte("pickup")))]; }
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
