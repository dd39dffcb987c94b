// Stand-in for the host's net.neoforged.neoforge.fluids.FluidUtil (NeoForge is not available here): real bucket <-> fluid handler moves (items hold fluid only as buckets).
package net.neoforged.neoforge.fluids;
import java.util.Optional;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import org.jetbrains.annotations.Nullable;
public class FluidUtil {
    private static final class BucketHandler implements IFluidHandlerItem {
        private ItemStack container;
        BucketHandler(ItemStack container) { this.container = container; }
        private FluidStack content() { return container.getItem() instanceof BucketItem b && b.getFluid() != Fluids.EMPTY ? new FluidStack(b.getFluid(), FluidType.BUCKET_VOLUME) : FluidStack.EMPTY; }
        @Override public ItemStack getContainer() { return container; }
        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return content(); }
        @Override public int getTankCapacity(int tank) { return FluidType.BUCKET_VOLUME; }
        @Override public boolean isFluidValid(int tank, FluidStack stack) { return true; }
        @Override public int fill(FluidStack resource, FluidAction action) {
            if (container.getCount() != 1 || resource.getAmount() < FluidType.BUCKET_VOLUME || !content().isEmpty() || !container.is(Items.BUCKET)) return 0;
            ItemStack filled = new ItemStack(resource.getFluid().getBucket());
            if (filled.isEmpty()) return 0;
            if (action.execute()) container = filled;
            return FluidType.BUCKET_VOLUME;
        }
        @Override public FluidStack drain(FluidStack resource, FluidAction action) {
            FluidStack c = content();
            if (resource.isEmpty() || !FluidStack.isSameFluidSameComponents(c, resource)) return FluidStack.EMPTY;
            return drain(resource.getAmount(), action);
        }
        @Override public FluidStack drain(int maxDrain, FluidAction action) {
            FluidStack c = content();
            if (container.getCount() != 1 || maxDrain < FluidType.BUCKET_VOLUME || c.isEmpty()) return FluidStack.EMPTY;
            if (action.execute()) container = new ItemStack(Items.BUCKET);
            return c;
        }
    }
    public static Optional<IFluidHandlerItem> getFluidHandler(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof BucketItem ? Optional.of(new BucketHandler(stack)) : Optional.empty();
    }
    public static Optional<FluidStack> getFluidContained(ItemStack container) {
        if (container.isEmpty()) return Optional.empty();
        return getFluidHandler(container.copyWithCount(1)).map(h -> h.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE)).filter(f -> !f.isEmpty());
    }
    /**
     * The player argument is ignored, so no sound plays, unlike NeoForge, which plays the fluid
     * type's bucket-fill sound at the player when doFill is true and a player is given.
     */
    public static FluidActionResult tryFillContainer(ItemStack container, IFluidHandler fluidSource, int maxAmount, @Nullable Player player, boolean doFill) {
        ItemStack one = container.copyWithCount(1);
        return getFluidHandler(one).map(h -> {
            FluidStack sim = tryFluidTransfer(h, fluidSource, maxAmount, false);
            if (sim.isEmpty()) return FluidActionResult.FAILURE;
            if (doFill) { tryFluidTransfer(h, fluidSource, maxAmount, true); return new FluidActionResult(h.getContainer()); }
            h.fill(sim, IFluidHandler.FluidAction.EXECUTE);
            return new FluidActionResult(h.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }
    /**
     * The player argument is ignored here too, so the bucket-empty sound that NeoForge plays on a
     * real drain with a player given never plays.
     */
    public static FluidActionResult tryEmptyContainer(ItemStack container, IFluidHandler fluidDestination, int maxAmount, @Nullable Player player, boolean doDrain) {
        ItemStack one = container.copyWithCount(1);
        return getFluidHandler(one).map(h -> {
            FluidStack moved = tryFluidTransfer(fluidDestination, h, maxAmount, doDrain);
            if (moved.isEmpty()) return FluidActionResult.FAILURE;
            if (!doDrain) h.drain(maxAmount, IFluidHandler.FluidAction.EXECUTE);
            return new FluidActionResult(h.getContainer());
        }).orElse(FluidActionResult.FAILURE);
    }
    public static FluidStack tryFluidTransfer(IFluidHandler destination, IFluidHandler source, int maxAmount, boolean doTransfer) {
        FluidStack drainable = source.drain(maxAmount, IFluidHandler.FluidAction.SIMULATE);
        if (drainable.isEmpty()) return FluidStack.EMPTY;
        int fillable = destination.fill(drainable, IFluidHandler.FluidAction.SIMULATE);
        if (fillable <= 0) return FluidStack.EMPTY;
        FluidStack drained = source.drain(drainable.copyWithAmount(fillable), IFluidHandler.FluidAction.SIMULATE);
        if (drained.isEmpty() || destination.fill(drained, IFluidHandler.FluidAction.SIMULATE) < drained.getAmount()) return FluidStack.EMPTY;
        if (!doTransfer) return drained;
        FluidStack real = source.drain(drained, IFluidHandler.FluidAction.EXECUTE);
        destination.fill(real, IFluidHandler.FluidAction.EXECUTE);
        return real;
    }
    public static boolean interactWithFluidHandler(Player player, InteractionHand hand, IFluidHandler handler) {
        ItemStack held = player.getItemInHand(hand);
        if (held.isEmpty()) return false;
        FluidActionResult r = tryFillContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!r.isSuccess()) r = tryEmptyContainer(held, handler, Integer.MAX_VALUE, player, true);
        if (!r.isSuccess()) return false;
        if (player.getAbilities().instabuild) return true;
        held.shrink(1);
        if (held.isEmpty()) player.setItemInHand(hand, r.getResult());
        else if (!player.getInventory().add(r.getResult())) player.drop(r.getResult(), false);
        return true;
    } }
