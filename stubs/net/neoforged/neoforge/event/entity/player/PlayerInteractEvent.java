// Stand-in for the host's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (NeoForge is not available here): right-click interactions; cancellable with a result.
package net.neoforged.neoforge.event.entity.player;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.TriState;
import org.jetbrains.annotations.Nullable;
/**
 * NeoForge's event also reports the logical side it fired on; this stub has no such accessor.
 */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand; private final BlockPos pos; @Nullable private final Direction face;
    private InteractionResult cancellationResult = InteractionResult.PASS;
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, @Nullable Direction face) { super(player); this.hand = hand; this.pos = pos; this.face = face; }
    public InteractionHand getHand() { return hand; }
    public ItemStack getItemStack() { return getEntity().getItemInHand(hand); }
    public BlockPos getPos() { return pos; }
    @Nullable public Direction getFace() { return face; }
    public Level getLevel() { return getEntity().level(); }
    public InteractionResult getCancellationResult() { return cancellationResult; }
    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player, hand, target.blockPosition(), null); this.target = target; }
        public Entity getTarget() { return target; }
    }
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private TriState useBlock = TriState.DEFAULT, useItem = TriState.DEFAULT; private final BlockHitResult hitVec;
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) { super(player, hand, pos, hitVec.getDirection()); this.hitVec = hitVec; }
        public TriState getUseBlock() { return useBlock; }
        public TriState getUseItem() { return useItem; }
        public BlockHitResult getHitVec() { return hitVec; }
        public void setUseBlock(TriState v) { useBlock = v; }
        public void setUseItem(TriState v) { useItem = v; }
        @Override public void setCanceled(boolean canceled) { ICancellableEvent.super.setCanceled(canceled); if (canceled) { useBlock = TriState.FALSE; useItem = TriState.FALSE; } }
    } }
