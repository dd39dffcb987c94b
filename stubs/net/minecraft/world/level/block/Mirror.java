// Stand-in for the host's net.minecraft.world.level.block.Mirror (Minecraft is not available here): mirror flips.
package net.minecraft.world.level.block;
import net.minecraft.core.Direction;
public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;
    public Rotation getRotation(Direction d) {
        Direction.Axis a = d.getAxis();
        return (this == LEFT_RIGHT && a == Direction.Axis.Z) || (this == FRONT_BACK && a == Direction.Axis.X) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
    public Direction mirror(Direction d) {
        if (this == FRONT_BACK && d.getAxis() == Direction.Axis.X) return d.getOpposite();
        if (this == LEFT_RIGHT && d.getAxis() == Direction.Axis.Z) return d.getOpposite();
        return d;
    }
}
