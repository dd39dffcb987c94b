// Stand-in for the host's net.neoforged.neoforge.capabilities.Capabilities (NeoForge is not available here): the standard item, fluid and energy block capabilities.
package net.neoforged.neoforge.capabilities;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
/**
 * Only the block capabilities are defined here; NeoForge's classes also define item and entity
 * capabilities.
 */
public final class Capabilities {
    public static final class EnergyStorage { public static final BlockCapability<IEnergyStorage, Direction> BLOCK = BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "energy"), IEnergyStorage.class); }
    public static final class FluidHandler { public static final BlockCapability<IFluidHandler, Direction> BLOCK = BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_handler"), IFluidHandler.class); }
    public static final class ItemHandler { public static final BlockCapability<IItemHandler, Direction> BLOCK = BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class); } }
