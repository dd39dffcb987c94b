// Stand-in for the host's net.minecraft.world.entity.ExperienceOrb (Minecraft is not available here): real XP value given to the touching player.
package net.minecraft.world.entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
public class ExperienceOrb extends Entity {
    private int age, value, count = 1;
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    public ExperienceOrb(Level level, double x, double y, double z, int value) { this(EntityType.EXPERIENCE_ORB, level); setPos(x, y, z); this.value = value; }
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        // Every split value spawns a new orb; Minecraft first tries to merge it into a nearby orb
        // of equal value.
        while (amount > 0) { int v = getExperienceValue(amount); amount -= v; level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, v)); }
    }
    public static int getExperienceValue(int xp) {
        for (int v : new int[] {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3}) if (xp >= v) return v;
        return 1;
    }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override public void tick() { super.tick(); if (++age >= 6000) discard(); }
    public int getValue() { return value; }
    public void playerTouch(Player p) {
        if (level().isClientSide) return;
        // XP is given with no pickup delay and no Mending repair, unlike Minecraft.
        p.giveExperiencePoints(value);
        if (--count == 0) discard();
    }
    @Override protected void addAdditionalSaveData(CompoundTag tag) { tag.putShort("Age", (short) age); tag.putShort("Value", (short) value); tag.putInt("Count", count); }
    @Override protected void readAdditionalSaveData(CompoundTag tag) { age = tag.getShort("Age"); value = tag.getShort("Value"); count = Math.max(tag.getInt("Count"), 1); }
}
