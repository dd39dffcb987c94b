// Stand-in for the host's net.minecraft.world.phys.shapes.VoxelShape (Minecraft is not available here): a union of boxes.
package net.minecraft.world.phys.shapes;
import net.minecraft.world.phys.AABB;
import java.util.List;
public class VoxelShape {
    final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * Returns the boxes as added, overlaps included, where Minecraft returns boxes rebuilt from
     * the shape's voxel grid.
     */
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() { if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape."); AABB b = boxes.get(0); for (AABB a : boxes) b = b.minmax(a); return b; }
    public double min(net.minecraft.core.Direction.Axis a) { return isEmpty() ? Double.POSITIVE_INFINITY : switch (a) { case X -> bounds().minX; case Y -> bounds().minY; case Z -> bounds().minZ; }; }
    public double max(net.minecraft.core.Direction.Axis a) { return isEmpty() ? Double.NEGATIVE_INFINITY : switch (a) { case X -> bounds().maxX; case Y -> bounds().maxY; case Z -> bounds().maxZ; }; }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.move(x, y, z)).toList()); }
    public VoxelShape optimize() { return this; }
    public void forAllBoxes(Shapes.DoubleLineConsumer c) { for (AABB b : boxes) c.consume(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ); }
}
