// Stand-in for the host's net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions (NeoForge is not available here): client hooks per fluid type, looked up from RegisterClientExtensionsEvent.
package net.neoforged.neoforge.client.extensions.common;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {};
    static IClientFluidTypeExtensions of(Fluid fluid) { return of(fluid.getFluidType()); }
    static IClientFluidTypeExtensions of(FluidType type) { return RegisterClientExtensionsEvent.FLUID_TYPES.getOrDefault(type, DEFAULT); }
    default int getTintColor() { return 0xFFFFFFFF; }
    default ResourceLocation getStillTexture() { return null; }
    default ResourceLocation getFlowingTexture() { return null; }
    default ResourceLocation getOverlayTexture() { return null; }
    default int getTintColor(FluidStack stack) { return getTintColor(); }
    default ResourceLocation getStillTexture(FluidStack stack) { return getStillTexture(); }
    default ResourceLocation getFlowingTexture(FluidStack stack) { return getFlowingTexture(); }
}
