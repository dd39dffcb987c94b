// Stand-in for the host's mezz.jei.api.recipe.IRecipeCatalystLookup (JEI is not available here): a query over a category's catalysts.
package mezz.jei.api.recipe;
import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;
public interface IRecipeCatalystLookup { Stream<ItemStack> getItemStack(); }
