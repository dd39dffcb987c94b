// Stand-in for the host's net.minecraft.nbt.DoubleTag (Minecraft is not available here): a double NBT element.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;
    DoubleTag(double data) { this.data = data; }
    public static DoubleTag valueOf(double data) { return new DoubleTag(data); }
    @Override public Number getAsNumber() { return data; }
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException { out.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
}
