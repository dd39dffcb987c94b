// Stand-in for the host's net.minecraft.world.phys.shapes.Shapes (Minecraft is not available here): shapes as box lists; join keeps the union.
package net.minecraft.world.phys.shapes;
import net.minecraft.world.phys.AABB;
import java.util.ArrayList;
import java.util.List;
public final class Shapes {
    public interface DoubleLineConsumer { void consume(double a, double b, double c, double d, double e, double f); }
    private static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static VoxelShape empty() { return EMPTY; }
    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }
    public static VoxelShape create(AABB b) { return new VoxelShape(List.of(b)); }
    public static VoxelShape or(VoxelShape a, VoxelShape... more) { List<AABB> l = new ArrayList<>(a.boxes); for (VoxelShape s : more) l.addAll(s.boxes); return new VoxelShape(l); }
    /**
     * OR concatenates, ONLY_FIRST and ONLY_SECOND return one input unchanged, others give empty;
     * Minecraft computes each join on voxels.
     */
    public static VoxelShape join(VoxelShape a, VoxelShape b, BooleanOp op) { return op == BooleanOp.OR ? or(a, b) : op == BooleanOp.ONLY_FIRST ? a : op == BooleanOp.ONLY_SECOND ? b : EMPTY; }
}
