// Stand-in for the host's net.minecraft.world.item.BlockItem (Minecraft is not available here): places its block and hands the stack's components to the new block entity.
package net.minecraft.world.item;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Properties properties) { super(properties); this.block = block; BY_BLOCK.putIfAbsent(block, this); }
    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }
    @Override public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) { super.appendHoverText(stack, context, tooltip, flag); block.appendHoverText(stack, context, tooltip, flag); }
    /**
     * Places without Minecraft's feature-flag check, block-state tag update, placement sound, game
     * event or advancement trigger.
     */
    public InteractionResult place(BlockPlaceContext ctx) {
        if (!ctx.canPlace()) return InteractionResult.FAIL;
        BlockPlaceContext c = updatePlacementContext(ctx);
        if (c == null) return InteractionResult.FAIL;
        BlockState state = getPlacementState(c);
        if (state == null || !placeBlock(c, state)) return InteractionResult.FAIL;
        BlockPos pos = c.getClickedPos();
        Level level = c.getLevel();
        Player player = c.getPlayer();
        ItemStack stack = c.getItemInHand();
        BlockState placed = level.getBlockState(pos);
        if (placed.is(state.getBlock())) {
            updateCustomBlockEntityTag(pos, level, player, stack, placed);
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) { be.applyComponentsFromItemStack(stack); be.setChanged(); }
            placed.getBlock().setPlacedBy(level, pos, placed, player, stack);
        }
        stack.consume(1, player);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
    @Nullable public BlockPlaceContext updatePlacementContext(BlockPlaceContext ctx) { return ctx; }
    /**
     * Always false: block entity data carried by the stack is not written here, as it is in
     * Minecraft.
     */
    protected boolean updateCustomBlockEntityTag(BlockPos pos, Level level, @Nullable Player player, ItemStack stack, BlockState state) { return false; }
    @Nullable protected BlockState getPlacementState(BlockPlaceContext ctx) {
        BlockState s = getBlock().getStateForPlacement(ctx);
        return s != null && canPlace(ctx, s) ? s : null;
    }
    /**
     * Skips Minecraft's check that the state is unobstructed by entities.
     */
    protected boolean canPlace(BlockPlaceContext ctx, BlockState state) { return !mustSurvive() || state.canSurvive(ctx.getLevel(), ctx.getClickedPos()); }
    protected boolean mustSurvive() { return true; }
    protected boolean placeBlock(BlockPlaceContext ctx, BlockState state) { return ctx.getLevel().setBlock(ctx.getClickedPos(), state, 11); }
    @Override public String getDescriptionId() { return getBlock().getDescriptionId(); }
    public Block getBlock() { return block; }
    public void registerBlocks(Map<Block, Item> map, Item item) { map.put(getBlock(), item); }
}
