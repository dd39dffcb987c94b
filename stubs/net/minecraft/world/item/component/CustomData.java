// Stand-in for the host's net.minecraft.world.item.component.CustomData (Minecraft is not available here): an immutable wrapper of a compound tag.
package net.minecraft.world.item.component;
import com.mojang.serialization.Codec;
import java.util.function.Consumer;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
public final class CustomData {
    public static final CustomData EMPTY = new CustomData(new CompoundTag());
    /**
     * This codec decodes only a compound tag; the vanilla codec also accepts the same data written
     * as an SNBT string.
     */
    public static final Codec<CustomData> CODEC = CompoundTag.CODEC.xmap(CustomData::new, d -> d.tag);
    public static final StreamCodec<ByteBuf, CustomData> STREAM_CODEC = ByteBufCodecs.COMPOUND_TAG.map(CustomData::new, d -> d.tag);
    private final CompoundTag tag;
    private CustomData(CompoundTag tag) { this.tag = tag; }
    public static CustomData of(CompoundTag tag) { return new CustomData(tag.copy()); }
    public static void set(DataComponentType<CustomData> type, ItemStack stack, CompoundTag tag) {
        if (tag.isEmpty()) stack.remove(type); else stack.set(type, of(tag));
    }
    public static void update(DataComponentType<CustomData> type, ItemStack stack, Consumer<CompoundTag> f) {
        CompoundTag t = stack.getOrDefault(type, EMPTY).getUnsafe().copy();
        f.accept(t);
        if (t.isEmpty()) stack.remove(type); else stack.set(type, new CustomData(t));
    }
    /**
     * Each value is compared with exact equals here. Vanilla compares partially, so a nested
     * compound or list in other can match a larger one in this tag, and this stub rejects such a
     * match.
     */
    public boolean matchedBy(CompoundTag other) {
        for (String k : other.getAllKeys()) if (!other.get(k).equals(tag.get(k))) return false;
        return true;
    }
    public CustomData update(Consumer<CompoundTag> f) { CompoundTag t = tag.copy(); f.accept(t); return new CustomData(t); }
    public int size() { return tag.size(); }
    public boolean isEmpty() { return tag.isEmpty(); }
    public CompoundTag copyTag() { return tag.copy(); }
    public boolean contains(String key) { return tag.contains(key); }
    @Deprecated public CompoundTag getUnsafe() { return tag; }
    @Override public boolean equals(Object o) { return o == this || o instanceof CustomData d && tag.equals(d.tag); }
    @Override public int hashCode() { return tag.hashCode(); }
    @Override public String toString() { return tag.toString(); }
}
