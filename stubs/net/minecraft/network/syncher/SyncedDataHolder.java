// Stand-in for the host's net.minecraft.network.syncher.SyncedDataHolder (Minecraft is not available here): change callback only.
package net.minecraft.network.syncher;
public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
