// Stand-in for the host's net.minecraft.world.level.border.WorldBorder (Minecraft is not available here): the vanilla 30-million-block border.
package net.minecraft.world.level.border;
import net.minecraft.core.BlockPos;
public class WorldBorder {
    private final double size = 5.9999968E7;
    public boolean isWithinBounds(BlockPos p) { return isWithinBounds(p.getX(), p.getZ()); }
    public boolean isWithinBounds(double x, double z) { return Math.abs(x) < size / 2 && Math.abs(z) < size / 2; }
    public double getSize() { return size; }
}
