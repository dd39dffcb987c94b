// Stand-in for the host's net.minecraft.network.codec.StreamDecoder (Minecraft is not available here): reads a value from a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
