// Stand-in for the host's net.neoforged.neoforge.fluids.capability.IFluidHandlerItem (NeoForge is not available here): a fluid handler held by an item stack.
package net.neoforged.neoforge.fluids.capability;
import net.minecraft.world.item.ItemStack;
public interface IFluidHandlerItem extends IFluidHandler { ItemStack getContainer(); }
