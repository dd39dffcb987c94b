// Stand-in for the host's net.minecraft.world.level.saveddata.SavedData (Minecraft is not available here): data kept per level with a dirty flag.
package net.minecraft.world.level.saveddata;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import java.util.function.BiFunction;
import java.util.function.Supplier;
public abstract class SavedData {
    private boolean dirty;
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);
    public void setDirty() { setDirty(true); }
    public void setDirty(boolean d) { dirty = d; }
    public boolean isDirty() { return dirty; }
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {
        public Factory(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer) { this(constructor, deserializer, null); }
    }
}
