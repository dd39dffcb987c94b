// Stand-in for the host's net.minecraft.world.level.material.Fluid (Minecraft is not available here): fluid identity, default state, bucket, tags and NeoForge fluid type.
package net.minecraft.world.level.material;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
public abstract class Fluid {
    private FluidState defaultFluidState;
    protected Fluid() {}
    protected final void registerDefaultState(FluidState s) { defaultFluidState = s; }
    public final FluidState defaultFluidState() { if (defaultFluidState == null) defaultFluidState = new FluidState(this, isEmpty() ? 0 : 8, true); return defaultFluidState; }
    /**
     * Fixed to air for any fluid that does not override it; in Minecraft this method is abstract.
     */
    public Item getBucket() { return Items.AIR; }
    public boolean isSource(FluidState state) { return false; }
    public int getAmount(FluidState state) { return state.amount; }
    protected boolean isEmpty() { return false; }
    protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
    public boolean isSame(Fluid other) { return other == this; }
    public net.neoforged.neoforge.fluids.FluidType getFluidType() { return net.neoforged.neoforge.fluids.FluidType.vanillaTypeOf(this); }
    @SuppressWarnings("unchecked")
    public Holder.Reference<Fluid> builtInRegistryHolder() { return (Holder.Reference<Fluid>) BuiltInRegistries.FLUID.wrapAsHolder(this); }
    public boolean is(TagKey<Fluid> tag) { return builtInRegistryHolder().is(tag); }
    @Override public String toString() { return "Fluid{" + BuiltInRegistries.FLUID.getKey(this) + "}"; }
}
