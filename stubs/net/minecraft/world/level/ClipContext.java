// Stand-in for the host's net.minecraft.world.level.ClipContext (Minecraft is not available here): a ray from/to with which shapes and fluids it stops at.
package net.minecraft.world.level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
    private final Vec3 from, to; private final Block block; private final Fluid fluid; private final CollisionContext ctx;
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity)); }
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext ctx) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.ctx = ctx; }
    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    /**
     * VISUAL and FALLDAMAGE_RESETTING also get the outline shape here, unlike Minecraft, which
     * uses the visual shape and, on fall-damage-resetting blocks, a full block.
     */
    public VoxelShape getBlockShape(BlockState s, BlockGetter level, BlockPos pos) { return block == Block.COLLIDER ? s.getCollisionShape(level, pos, ctx) : s.getShape(level, pos, ctx); }
    public VoxelShape getFluidShape(FluidState s, BlockGetter level, BlockPos pos) {
        boolean stop = switch (fluid) { case NONE -> false; case SOURCE_ONLY -> s.isSource(); case ANY -> !s.isEmpty(); case WATER -> s.is(net.minecraft.tags.FluidTags.WATER); };
        return stop && !s.isEmpty() ? Shapes.box(0, 0, 0, 1, s.getOwnHeight(), 1) : Shapes.empty();
    }
}
