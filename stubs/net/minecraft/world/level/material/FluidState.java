// Stand-in for the host's net.minecraft.world.level.material.FluidState (Minecraft is not available here): a fluid with its amount and source flag.
package net.minecraft.world.level.material;
import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import java.util.stream.Stream;
public final class FluidState {
    private final Fluid type; final int amount; private final boolean source;
    FluidState(Fluid type, int amount, boolean source) { this.type = type; this.amount = amount; this.source = source; }
    public Fluid getType() { return type; }
    public boolean isSource() { return source && !isEmpty(); }
    public int getAmount() { return amount; }
    public boolean isEmpty() { return type.isEmpty(); }
    public float getOwnHeight() { return amount / 9.0F; }
    /**
     * Ignores level and pos, unlike Minecraft, which gives full height 1.0 when the same fluid
     * lies above.
     */
    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) { return getOwnHeight(); }
    public boolean is(Fluid f) { return type == f; }
    public boolean is(TagKey<Fluid> tag) { return type.is(tag); }
    public boolean is(Holder<Fluid> h) { return h.value() == type; }
    public Holder<Fluid> holder() { return type.builtInRegistryHolder(); }
    public Stream<TagKey<Fluid>> getTags() { return type.builtInRegistryHolder().tags(); }
    public BlockState createLegacyBlock() { return type.createLegacyBlock(this); }
    public net.neoforged.neoforge.fluids.FluidType getFluidType() { return type.getFluidType(); }
    @Override public String toString() { return type + "{amount=" + amount + ", source=" + source + "}"; }
}
