// Stand-in for the host's net.minecraft.nbt.NbtIo (Minecraft is not available here): binary NBT read/write, plain and gzip.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {}
    public static void write(CompoundTag tag, DataOutput out) throws IOException { writeUnnamedTag(tag, out); }
    public static void writeUnnamedTag(Tag tag, DataOutput out) throws IOException { out.writeByte(tag.getId()); if (tag.getId() != Tag.TAG_END) { out.writeUTF(""); tag.write(out); } }
    public static CompoundTag read(DataInput in) throws IOException {
        Tag t = readUnnamedTag(in);
        if (t instanceof CompoundTag c) return c;
        throw new IOException("Root tag must be a named compound tag");
    }
    public static Tag readUnnamedTag(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id == Tag.TAG_END) return EndTag.INSTANCE;
        in.readUTF();
        return readPayload(id, in, 0);
    }
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException { out.writeByte(tag.getId()); if (tag.getId() != Tag.TAG_END) tag.write(out); }
    public static Tag readAnyTag(DataInput in) throws IOException { byte id = in.readByte(); return id == Tag.TAG_END ? EndTag.INSTANCE : readPayload(id, in, 0); }
    /**
     * Guards only nesting depth; the game's NbtAccounter also enforces a byte quota while reading.
     */
    static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: { byte[] a = new byte[in.readInt()]; in.readFully(a); return new ByteArrayTag(a); }
            case Tag.TAG_INT_ARRAY: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return new IntArrayTag(a); }
            case Tag.TAG_LONG_ARRAY: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return new LongArrayTag(a); }
            case Tag.TAG_LIST: {
                // An end element type with a nonzero count yields that many end tags here; the
                // game rejects it as a list with a missing type.
                byte type = in.readByte(); int n = in.readInt();
                List<Tag> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(readPayload(type, in, depth + 1));
                return new ListTag(l, type);
            }
            case Tag.TAG_COMPOUND: {
                Map<String, Tag> m = new LinkedHashMap<>();
                byte t;
                while ((t = in.readByte()) != Tag.TAG_END) { String k = in.readUTF(); m.put(k, readPayload(t, in, depth + 1)); }
                return new CompoundTag(m);
            }
            default: throw new IOException("Invalid tag id: " + id);
        }
    }
}
