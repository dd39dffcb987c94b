// Stand-in for the host's net.minecraft.world.level.storage.DimensionDataStorage (Minecraft is not available here): SavedData by name, kept in memory (save() round-trips through NBT on demand).
package net.minecraft.world.level.storage;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import java.util.HashMap;
import java.util.Map;
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final HolderLookup.Provider registries;
    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> f, String name) {
        T t = get(f, name);
        if (t == null) { t = f.constructor().get(); set(name, t); }
        return t;
    }
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> f, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) { d = f.deserializer().apply(saved.get(name), registries); cache.put(name, d); }
        return (T) d;
    }
    public void set(String name, SavedData d) { cache.put(name, d); }
    /** Writes every dirty entry to NBT and forgets the live objects, so the next get reloads them (what a save/restart does). */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) { saved.put(e.getKey(), e.getValue().save(new CompoundTag(), registries)); e.getValue().setDirty(false); }
        cache.clear();
    }
}
