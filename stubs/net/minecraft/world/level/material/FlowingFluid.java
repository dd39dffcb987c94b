// Stand-in for the host's net.minecraft.world.level.material.FlowingFluid (Minecraft is not available here): source/flowing pair; its legacy block is the LiquidBlock holding it (no spreading).
package net.minecraft.world.level.material;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
public abstract class FlowingFluid extends Fluid {
    private final Map<Integer, FluidState> flowing = new ConcurrentHashMap<>();
    protected FlowingFluid() {}
    public abstract Fluid getFlowing();
    public abstract Fluid getSource();
    @Override public abstract boolean isSource(FluidState state);
    /**
     * Both this and the next overload ignore falling, which Minecraft records in the returned
     * state's FALLING property.
     */
    public FluidState getSource(boolean falling) { return getSource().defaultFluidState(); }
    public FluidState getFlowing(int amount, boolean falling) { FlowingFluid f = (FlowingFluid) getFlowing(); return f.flowing.computeIfAbsent(amount, a -> new FluidState(f, a, false)); }
    @Override public int getAmount(FluidState state) { return isSource(state) ? 8 : state.amount; }
    @Override public boolean isSame(Fluid other) { return other == getSource() || other == getFlowing(); }
    @Override protected BlockState createLegacyBlock(FluidState state) {
        for (Block b : BuiltInRegistries.BLOCK) if (b instanceof LiquidBlock l && isSame(l.getFluid()))
            return b.defaultBlockState().setValue(LiquidBlock.LEVEL, state.isSource() ? 0 : Math.max(1, Math.min(7, 8 - state.getAmount())));
        return Blocks.AIR.defaultBlockState();
    }
}
