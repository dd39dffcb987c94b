// Stand-in for the host's net.minecraft.core.BlockPos (Minecraft is not available here): immutable block coordinates, long packing, iteration.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);
    /**
     * Encodes a position as one packed long, whereas Minecraft's BlockPos.CODEC writes an array of
     * the three ints x, y, z.
     */
    public static final Codec<BlockPos> CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of((b, p) -> b.writeLong(p.asLong()), b -> BlockPos.of(b.readLong()));
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;
    public BlockPos(int x, int y, int z) { super(x, y, z); }
    public BlockPos(Vec3i v) { this(v.getX(), v.getY(), v.getZ()); }
    public static long asLong(int x, int y, int z) { return ((x & MASK_XZ) << (BITS_XZ + BITS_Y)) | ((z & MASK_XZ) << BITS_Y) | (y & MASK_Y); }
    public static int getX(long p) { return (int) (p << (64 - BITS_XZ - BITS_XZ - BITS_Y) >> (64 - BITS_XZ)); }
    public static int getY(long p) { return (int) (p << (64 - BITS_Y) >> (64 - BITS_Y)); }
    public static int getZ(long p) { return (int) (p << (64 - BITS_XZ - BITS_Y) >> (64 - BITS_XZ)); }
    public static BlockPos of(long p) { return new BlockPos(getX(p), getY(p), getZ(p)); }
    public long asLong() { return asLong(getX(), getY(), getZ()); }
    public static BlockPos containing(double x, double y, double z) { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public static BlockPos containing(Position p) { return containing(p.x(), p.y(), p.z()); }
    public static long offset(long p, Direction d) { return asLong(getX(p) + d.getStepX(), getY(p) + d.getStepY(), getZ(p) + d.getStepZ()); }
    public Vec3 getCenter() { return new Vec3(getX() + 0.5, getY() + 0.5, getZ() + 0.5); }
    @Override public BlockPos offset(int dx, int dy, int dz) { return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz); }
    @Override public BlockPos offset(Vec3i v) { return offset(v.getX(), v.getY(), v.getZ()); }
    public BlockPos offset(double dx, double dy, double dz) { return offset((int) dx, (int) dy, (int) dz); }
    @Override public BlockPos subtract(Vec3i v) { return offset(-v.getX(), -v.getY(), -v.getZ()); }
    @Override public BlockPos multiply(int f) { return new BlockPos(getX() * f, getY() * f, getZ() * f); }
    @Override public BlockPos relative(Direction d) { return relative(d, 1); }
    @Override public BlockPos relative(Direction d, int n) { return n == 0 ? this : new BlockPos(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n); }
    public BlockPos relative(Direction.Axis axis, int n) { return n == 0 ? this : offset(axis == Direction.Axis.X ? n : 0, axis == Direction.Axis.Y ? n : 0, axis == Direction.Axis.Z ? n : 0); }
    @Override public BlockPos above() { return relative(Direction.UP); }
    @Override public BlockPos above(int n) { return relative(Direction.UP, n); }
    @Override public BlockPos below() { return relative(Direction.DOWN); }
    @Override public BlockPos below(int n) { return relative(Direction.DOWN, n); }
    @Override public BlockPos north() { return relative(Direction.NORTH); }
    public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    @Override public BlockPos south() { return relative(Direction.SOUTH); }
    public BlockPos south(int n) { return relative(Direction.SOUTH, n); }
    @Override public BlockPos east() { return relative(Direction.EAST); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }
    @Override public BlockPos west() { return relative(Direction.WEST); }
    public BlockPos west(int n) { return relative(Direction.WEST, n); }
    @Override public BlockPos cross(Vec3i v) { return new BlockPos(super.cross(v)); }
    public BlockPos immutable() { return this; }
    public MutableBlockPos mutable() { return new MutableBlockPos(getX(), getY(), getZ()); }
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()), Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new Iterator<>() {
            private final MutableBlockPos cur = new MutableBlockPos();
            private long i = 0;
            private final long w = x1 - x0 + 1L, h = y1 - y0 + 1L, d = z1 - z0 + 1L, n = w * h * d;
            public boolean hasNext() { return i < n; }
            public BlockPos next() {
                if (i >= n) throw new NoSuchElementException();
                long k = i++;
                return cur.set(x0 + (int) (k % w), y0 + (int) (k / w % h), z0 + (int) (k / w / h));
            }
        };
    }
    public static Stream<BlockPos> betweenClosedStream(AABB box) { return betweenClosedStream(containing(box.minX, box.minY, box.minZ), containing(box.maxX, box.maxY, box.maxZ)); }
    public static Stream<BlockPos> betweenClosedStream(BlockPos a, BlockPos b) { return StreamSupport.stream(betweenClosed(a, b).spliterator(), false); }
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { this(0, 0, 0); }
        public MutableBlockPos(int x, int y, int z) { super(x, y, z); }
        public MutableBlockPos(double x, double y, double z) { this((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        @Override public BlockPos offset(int dx, int dy, int dz) { return super.offset(dx, dy, dz).immutable(); }
        @Override public BlockPos relative(Direction d, int n) { return super.relative(d, n).immutable(); }
        @Override public BlockPos immutable() { return new BlockPos(this); }
        public MutableBlockPos set(int x, int y, int z) { setX(x); setY(y); setZ(z); return this; }
        public MutableBlockPos set(double x, double y, double z) { return set((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
        public MutableBlockPos set(Vec3i v) { return set(v.getX(), v.getY(), v.getZ()); }
        public MutableBlockPos set(long p) { return set(getX(p), getY(p), getZ(p)); }
        public MutableBlockPos move(Direction d) { return move(d, 1); }
        public MutableBlockPos move(Direction d, int n) { return set(getX() + d.getStepX() * n, getY() + d.getStepY() * n, getZ() + d.getStepZ() * n); }
        public MutableBlockPos move(int dx, int dy, int dz) { return set(getX() + dx, getY() + dy, getZ() + dz); }
        @Override public MutableBlockPos setX(int x) { super.setX(x); return this; }
        @Override public MutableBlockPos setY(int y) { super.setY(y); return this; }
        @Override public MutableBlockPos setZ(int z) { super.setZ(z); return this; }
    }
}
