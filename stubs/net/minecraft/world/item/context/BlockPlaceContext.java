// Stand-in for the host's net.minecraft.world.item.context.BlockPlaceContext (Minecraft is not available here).
package net.minecraft.world.item.context;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked = true;
    public BlockPlaceContext(Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) { this(player.level(), player, hand, stack, hit); }
    public BlockPlaceContext(UseOnContext ctx) { this(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult()); }
    protected BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        super(level, player, hand, stack, hit);
        this.relativePos = hit.getBlockPos().relative(hit.getDirection());
        this.replaceClicked = level.getBlockState(hit.getBlockPos()).canBeReplaced(this);
    }
    public static BlockPlaceContext at(BlockPlaceContext ctx, BlockPos pos, Direction dir) {
        return new BlockPlaceContext(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(),
                new BlockHitResult(new Vec3(pos.getX() + 0.5 + dir.getStepX() * 0.5, pos.getY() + 0.5 + dir.getStepY() * 0.5, pos.getZ() + 0.5 + dir.getStepZ() * 0.5), dir, pos, false));
    }
    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }
    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(this); }
    public boolean replacingClickedOnBlock() { return replaceClicked; }
    /**
     * With no player, this stub returns DOWN here and fixed answers in the next two methods.
     * Minecraft reads the player's view in all three without a null check.
     */
    public Direction getNearestLookingDirection() { return getPlayer() == null ? Direction.DOWN : Direction.orderedByNearest(getPlayer())[0]; }
    public Direction getNearestLookingVerticalDirection() { return getPlayer() == null || getPlayer().getXRot() >= 0 ? Direction.DOWN : Direction.UP; }
    public Direction[] getNearestLookingDirections() {
        if (getPlayer() == null) return new Direction[]{Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP};
        Direction[] d = Direction.orderedByNearest(getPlayer());
        if (replaceClicked) return d;
        Direction face = getClickedFace();
        int i = 0;
        while (i < d.length && d[i] != face.getOpposite()) i++;
        if (i > 0 && i < d.length) { System.arraycopy(d, 0, d, 1, i); d[0] = face.getOpposite(); }
        return d;
    }
}
