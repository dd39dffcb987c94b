// Stand-in for the host's net.minecraft.world.level.material.Fluids (Minecraft is not available here): vanilla fluids registered under minecraft:<name>.
package net.minecraft.world.level.material;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
public class Fluids {
    public static final Fluid EMPTY = reg("empty", new Fluid() { @Override protected boolean isEmpty() { return true; } });
    public static final FlowingFluid FLOWING_WATER = reg("flowing_water", new Vanilla(false, true)), WATER = reg("water", new Vanilla(true, true));
    public static final FlowingFluid FLOWING_LAVA = reg("flowing_lava", new Vanilla(false, false)), LAVA = reg("lava", new Vanilla(true, false));
    private static <T extends Fluid> T reg(String name, T f) { return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), f); }
    private static final class Vanilla extends FlowingFluid {
        private final boolean source, water;
        Vanilla(boolean source, boolean water) { this.source = source; this.water = water; }
        @Override public Fluid getFlowing() { return water ? FLOWING_WATER : FLOWING_LAVA; }
        @Override public Fluid getSource() { return water ? WATER : LAVA; }
        @Override public boolean isSource(FluidState s) { return source; }
        @Override public Item getBucket() { return water ? Items.WATER_BUCKET : Items.LAVA_BUCKET; }
    }
}
