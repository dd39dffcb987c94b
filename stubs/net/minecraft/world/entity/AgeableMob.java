// Stand-in for the host's net.minecraft.world.entity.AgeableMob (Minecraft is not available here): real age (negative = baby) and offspring hook.
package net.minecraft.world.entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
public abstract class AgeableMob extends PathfinderMob {
    private int age;
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) { super(type, level); }
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other);
    public int getAge() { return age; }
    /**
     * Only stores the value; vanilla's setAge also syncs the baby flag to clients and refreshes
     * the size.
     */
    public void setAge(int a) { age = a; }
    public void setBaby(boolean b) { age = b ? -24000 : 0; }
    @Override public boolean isBaby() { return age < 0; }
    @Override public void aiStep() { super.aiStep(); if (!level().isClientSide && age != 0) age += age < 0 ? 1 : -1; }
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putInt("Age", age); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); age = tag.getInt("Age"); }
}
