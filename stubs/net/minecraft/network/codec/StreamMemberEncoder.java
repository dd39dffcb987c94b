// Stand-in for the host's net.minecraft.network.codec.StreamMemberEncoder (Minecraft is not available here): a value writing itself to a buffer.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
