// Stand-in for the host's net.minecraft.world.level.block.Rotation (Minecraft is not available here): quarter turns about Y.
package net.minecraft.world.level.block;
import net.minecraft.core.Direction;
public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;
    public Rotation getRotated(Rotation r) { return values()[(ordinal() + r.ordinal()) % 4]; }
    public Direction rotate(Direction d) {
        if (d.getAxis() == Direction.Axis.Y) return d;
        return switch (this) { case CLOCKWISE_90 -> d.getClockWise(); case CLOCKWISE_180 -> d.getOpposite(); case COUNTERCLOCKWISE_90 -> d.getCounterClockWise(); default -> d; };
    }
    public int rotate(int r, int n) { return switch (this) { case CLOCKWISE_90 -> (r + n / 4) % n; case CLOCKWISE_180 -> (r + n / 2) % n; case COUNTERCLOCKWISE_90 -> (r + n * 3 / 4) % n; default -> r; }; }
}
