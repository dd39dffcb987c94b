// Stand-in for the host's net.minecraft.world.entity.LightningBolt (Minecraft is not available here): cause and visual flag only.
package net.minecraft.world.entity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
public class LightningBolt extends Entity {
    private ServerPlayer cause;
    private boolean visualOnly;
    private int life = 2;
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }
    public ServerPlayer getCause() { return cause; }
    public void setCause(ServerPlayer p) { cause = p; }
    public void setVisualOnly(boolean b) { visualOnly = b; }
    /**
     * Only counts life down and discards; Minecraft's bolt also lights fires and strikes entities
     * unless visual-only.
     */
    @Override public void tick() { super.tick(); if (--life < 0) discard(); }
    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
}
