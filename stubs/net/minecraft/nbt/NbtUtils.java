// Stand-in for the host's net.minecraft.nbt.NbtUtils (Minecraft is not available here): BlockPos and UUID NBT helpers.
package net.minecraft.nbt;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;

public final class NbtUtils {
    private NbtUtils() {}
    public static Tag writeBlockPos(BlockPos p) { return new IntArrayTag(new int[]{p.getX(), p.getY(), p.getZ()}); }
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }
}
