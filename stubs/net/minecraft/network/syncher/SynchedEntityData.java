// Stand-in for the host's net.minecraft.network.syncher.SynchedEntityData (Minecraft is not available here): real values keyed by accessor, dirty tracking, no network.
package net.minecraft.network.syncher;
import java.util.HashMap;
import java.util.Map;
public class SynchedEntityData {
    private static int nextId;
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;
    private boolean dirty;
    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values) { this.entity = entity; this.values = values; }
    /**
     * One counter is shared by every owner and the owner argument is ignored, while vanilla
     * numbers ids per entity class, continuing from its superclass.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        synchronized (SynchedEntityData.class) { return serializer.createAccessor(nextId++); }
    }
    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synched data key " + key.id());
        return (T) values.get(key.id());
    }
    public <T> void set(EntityDataAccessor<T> key, T value) { set(key, value, false); }
    public <T> void set(EntityDataAccessor<T> key, T value, boolean force) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Unknown synched data key " + key.id());
        if (force || !java.util.Objects.equals(values.get(key.id()), value)) {
            values.put(key.id(), key.serializer().copy(value));
            dirty = true;
            if (entity != null) entity.onSyncedDataUpdated(key);
        }
    }
    /**
     * Nothing here clears the flag, while vanilla resets it in packDirty.
     */
    public boolean isDirty() { return dirty; }
    public boolean hasItem(EntityDataAccessor<?> key) { return values.containsKey(key.id()); }
    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        public Builder(SyncedDataHolder entity) { this.entity = entity; }
        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            values.put(key.id(), key.serializer().copy(value));
            return this;
        }
        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
