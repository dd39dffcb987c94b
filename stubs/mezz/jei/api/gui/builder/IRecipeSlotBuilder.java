// Stand-in for the host's mezz.jei.api.gui.builder.IRecipeSlotBuilder (JEI is not available here): fills one recipe slot.
package mezz.jei.api.gui.builder;
import java.util.List;
import net.minecraft.world.item.ItemStack;
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks); }
