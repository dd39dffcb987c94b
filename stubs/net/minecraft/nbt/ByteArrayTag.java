// Stand-in for the host's net.minecraft.nbt.ByteArrayTag (Minecraft is not available here): a byte-array NBT element.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ByteArrayTag implements Tag {
    private byte[] data;
    public ByteArrayTag(byte[] data) { this.data = data; }
    public byte[] getAsArray() { return data; }
    public int size() { return data.length; }
    @Override public byte getId() { return TAG_BYTE_ARRAY; }
    @Override public ByteArrayTag copy() { return new ByteArrayTag(data.clone()); }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(data.length); for (byte v : data) out.writeByte(v); }
    @Override public boolean equals(Object o) { return o instanceof ByteArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    /**
     * Prints the Arrays.toString form, not vanilla's SNBT form such as [B;1B,2B].
     */
    @Override public String toString() { return Arrays.toString(data); }
}
