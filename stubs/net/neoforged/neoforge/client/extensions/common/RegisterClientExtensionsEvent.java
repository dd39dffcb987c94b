// Stand-in for the host's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent (NeoForge is not available here): records the client extensions per item and fluid type.
package net.neoforged.neoforge.client.extensions.common;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    public static final Map<Item, IClientItemExtensions> ITEMS = new LinkedHashMap<>();
    public static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPES = new LinkedHashMap<>();
    /**
     * A later call for an item already in the map replaces its extensions here, while NeoForge
     * throws on a duplicate registration.
     */
    public void registerItem(IClientItemExtensions extensions, ItemLike... items) { for (ItemLike i : items) ITEMS.put(i.asItem(), extensions); }
    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) { for (FluidType t : fluidTypes) FLUID_TYPES.put(t, extensions); }
}
