// Stand-in for the host's net.minecraft.world.entity.TamableAnimal (Minecraft is not available here): real owner UUID, taming, sitting, saved to NBT.
package net.minecraft.world.entity;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    protected static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private boolean orderedToSit;
    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) { super(type, level); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) { super.defineSynchedData(b); b.define(DATA_FLAGS_ID, (byte) 0); b.define(DATA_OWNERUUID_ID, Optional.empty()); }
    private boolean flag(int f) { return (entityData.get(DATA_FLAGS_ID) & f) != 0; }
    private void flag(int f, boolean on) { byte b = entityData.get(DATA_FLAGS_ID); entityData.set(DATA_FLAGS_ID, (byte) (on ? b | f : b & ~f)); }
    public boolean isTame() { return flag(4); }
    public void setTame(boolean tame, boolean applyBonuses) { flag(4, tame); if (applyBonuses) applyTamingSideEffects(); }
    protected void applyTamingSideEffects() {}
    public boolean isInSittingPose() { return flag(1); }
    public void setInSittingPose(boolean b) { flag(1, b); }
    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean b) { orderedToSit = b; }
    @Override public UUID getOwnerUUID() { return entityData.get(DATA_OWNERUUID_ID).orElse(null); }
    public void setOwnerUUID(UUID u) { entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(u)); }
    /**
     * Only sets the tame flag and owner here; unlike the game, no statistic is awarded and no
     * taming trigger fires for a server player.
     */
    public void tame(Player p) { setTame(true, true); setOwnerUUID(p.getUUID()); }
    @Override public LivingEntity getOwner() { return OwnableEntity.super.getOwner(); }
    public boolean isOwnedBy(LivingEntity e) { return e != null && e.getUUID().equals(getOwnerUUID()); }
    @Override public boolean isAlliedTo(Entity e) { return isTame() && (isOwnedBy(e instanceof LivingEntity l ? l : null) || e instanceof TamableAnimal t && getOwnerUUID() != null && getOwnerUUID().equals(t.getOwnerUUID())) || super.isAlliedTo(e); }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); if (getOwnerUUID() != null) tag.putUUID("Owner", getOwnerUUID()); tag.putBoolean("Sitting", orderedToSit); }
    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) { setOwnerUUID(tag.getUUID("Owner")); setTame(true, false); } else { setOwnerUUID(null); setTame(false, false); }
        orderedToSit = tag.getBoolean("Sitting"); setInSittingPose(orderedToSit);
    }
}
