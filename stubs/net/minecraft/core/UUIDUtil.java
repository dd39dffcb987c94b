// Stand-in for the host's net.minecraft.core.UUIDUtil (Minecraft is not available here): UUID codecs and int-array form.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}
    /**
     * Encodes as the dashed UUID string, unlike Minecraft, whose CODEC writes an array of four
     * ints.
     */
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((b, u) -> { b.writeLong(u.getMostSignificantBits()); b.writeLong(u.getLeastSignificantBits()); }, b -> new UUID(b.readLong(), b.readLong()));
    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
    public static UUID uuidFromIntArray(int[] a) { return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL); }
}
