// Stand-in for the host's net.minecraft.nbt.NbtOps (Minecraft is not available here): DynamicOps over NBT tags, plus conversion to/from other ops.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    protected NbtOps() {}
    @Override public Tag empty() { return EndTag.INSTANCE; }
    /**
     * Keeps the boxed type, so an Integer becomes an IntTag; the game's NbtOps.createNumeric
     * always returns a DoubleTag.
     */
    @Override public Tag createNumeric(Number n) {
        if (n instanceof Byte b) return ByteTag.valueOf(b);
        if (n instanceof Short s) return ShortTag.valueOf(s);
        if (n instanceof Integer i) return IntTag.valueOf(i);
        if (n instanceof Long l) return LongTag.valueOf(l);
        if (n instanceof Float f) return FloatTag.valueOf(f);
        return DoubleTag.valueOf(n.doubleValue());
    }
    @Override public Tag createBoolean(boolean v) { return ByteTag.valueOf(v); }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public Tag createList(Stream<Tag> values) {
        ListTag l = new ListTag();
        values.forEach(t -> { if (!l.addTag(l.size(), t)) { CompoundTag w = new CompoundTag(); w.put("", t); l.add(w); } });
        return l;
    }
    @Override public Tag createMap(Map<String, Tag> entries) { CompoundTag c = new CompoundTag(); entries.forEach(c::put); return c; }
    @Override public DataResult<Number> getNumberValue(Tag t) { return t instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + t); }
    @Override public DataResult<String> getStringValue(Tag t) { return t instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + t); }
    @Override public DataResult<Stream<Tag>> getStream(Tag t) {
        if (t instanceof ListTag l) return DataResult.success(l.stream().map(e -> e instanceof CompoundTag c && c.size() == 1 && c.contains("") ? c.get("") : e));
        if (t instanceof ByteArrayTag a) { byte[] v = a.getAsArray(); return DataResult.success(java.util.stream.IntStream.range(0, v.length).mapToObj(i -> ByteTag.valueOf(v[i]))); }
        if (t instanceof IntArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(IntTag::valueOf));
        if (t instanceof LongArrayTag a) return DataResult.success(Arrays.stream(a.getAsArray()).mapToObj(LongTag::valueOf));
        return DataResult.error(() -> "Not a list: " + t);
    }
    @Override public DataResult<Map<String, Tag>> getMap(Tag t) {
        if (!(t instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + t);
        Map<String, Tag> m = new LinkedHashMap<>();
        for (String k : c.getAllKeys()) m.put(k, c.get(k));
        return DataResult.success(m);
    }
    public static <T> T convertTo(DynamicOps<T> ops, Tag t) {
        if (ops instanceof NbtOps) { @SuppressWarnings("unchecked") T r = (T) t.copy(); return r; }
        if (t instanceof NumericTag n) return ops.createNumeric(n.getAsNumber());
        if (t instanceof StringTag s) return ops.createString(s.getAsString());
        if (t instanceof CompoundTag c) { Map<String, T> m = new LinkedHashMap<>(); for (String k : c.getAllKeys()) m.put(k, convertTo(ops, c.get(k))); return ops.createMap(m); }
        if (t instanceof EndTag) return ops.empty();
        return ops.createList(INSTANCE.getStream(t).getOrThrow().map(e -> convertTo(ops, e)));
    }
    public static <T> Tag convertFrom(DynamicOps<T> ops, T v) {
        if (ops instanceof NbtOps) return ((Tag) v).copy();
        if (v == null || v.equals(ops.empty())) return EndTag.INSTANCE;
        var m = ops.getMap(v);
        if (m.isSuccess()) { CompoundTag c = new CompoundTag(); m.getOrThrow().forEach((k, e) -> c.put(k, convertFrom(ops, e))); return c; }
        var s = ops.getStringValue(v);
        if (s.isSuccess()) return StringTag.valueOf(s.getOrThrow());
        var n = ops.getNumberValue(v);
        if (n.isSuccess()) return INSTANCE.createNumeric(n.getOrThrow());
        var l = ops.getStream(v);
        if (l.isSuccess()) return INSTANCE.createList(l.getOrThrow().map(e -> convertFrom(ops, e)));
        return EndTag.INSTANCE;
    }
}
