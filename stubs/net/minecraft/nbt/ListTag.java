// Stand-in for the host's net.minecraft.nbt.ListTag (Minecraft is not available here): a real NBT list of one element type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;
    public ListTag() { this(new ArrayList<>(), (byte) TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }
    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    private boolean accepts(Tag t) {
        if (t.getId() == TAG_END) return false;
        if (type == TAG_END || list.isEmpty()) { type = t.getId(); return true; }
        return type == t.getId();
    }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) {
        if (t.getId() == TAG_END || (list.size() > 1 && t.getId() != type)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        type = t.getId(); return list.set(i, t);
    }
    @Override public void add(int i, Tag t) { if (!accepts(t)) throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type); list.add(i, t); }
    @Override public Tag remove(int i) { Tag t = list.remove(i); if (list.isEmpty()) type = TAG_END; return t; }
    @Override public void clear() { list.clear(); type = TAG_END; }
    public boolean addTag(int i, Tag t) { if (!accepts(t)) return false; list.add(i, t); return true; }
    public CompoundTag getCompound(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }
    public String getString(int i) { if (i < 0 || i >= list.size()) return ""; Tag t = list.get(i); return t instanceof StringTag ? t.getAsString() : t.toString(); }
    private NumericTag num(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n : null; }
    public short getShort(int i) { NumericTag n = num(i); return n == null ? 0 : n.getAsShort(); }
    public int getInt(int i) { NumericTag n = num(i); return n == null ? 0 : n.getAsInt(); }
    public long getLong(int i) { NumericTag n = num(i); return n == null ? 0 : n.getAsLong(); }
    public float getFloat(int i) { NumericTag n = num(i); return n == null ? 0 : n.getAsFloat(); }
    public double getDouble(int i) { NumericTag n = num(i); return n == null ? 0 : n.getAsDouble(); }
    public int[] getIntArray(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof IntArrayTag t ? t.getAsArray() : new int[0]; }
    public long[] getLongArray(int i) { return i >= 0 && i < list.size() && list.get(i) instanceof LongArrayTag t ? t.getAsArray() : new long[0]; }
    @Override public ListTag copy() { List<Tag> l = new ArrayList<>(); for (Tag t : list) l.add(t.copy()); return new ListTag(l, type); }
    @Override public boolean equals(Object o) { return this == o || o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }
    /**
     * Prints with comma-space separators, as [1, 2]; the game's form has no spaces, as [1,2].
     */
    @Override public String toString() { return list.toString(); }
    @Override public String getAsString() { return toString(); }
}
