// Stand-in for the host's net.minecraft.network.codec.StreamEncoder (Minecraft is not available here): writes a value to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
