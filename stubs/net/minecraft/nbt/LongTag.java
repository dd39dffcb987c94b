// Stand-in for the host's net.minecraft.nbt.LongTag (Minecraft is not available here): a long NBT element.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;
    LongTag(long data) { this.data = data; }
    public static LongTag valueOf(long data) { return new LongTag(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(data); }
    @Override public String toString() { return data + "L"; }
}
