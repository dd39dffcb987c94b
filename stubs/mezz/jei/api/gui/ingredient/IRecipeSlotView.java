// Stand-in for the host's mezz.jei.api.gui.ingredient.IRecipeSlotView (JEI is not available here): a recipe slot's contents.
package mezz.jei.api.gui.ingredient;
import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;
/**
 * This stub lacks JEI's lookup of a slot's ingredients by ingredient type, and its slot name.
 */
public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();
    boolean isEmpty();
    Optional<ITypedIngredient<?>> getDisplayedIngredient();
    RecipeIngredientRole getRole();
    default Stream<ItemStack> getItemStacks() { return getAllIngredients().map(ITypedIngredient::getItemStack).flatMap(Optional::stream); }
    default Optional<ItemStack> getDisplayedItemStack() { return getDisplayedIngredient().flatMap(ITypedIngredient::getItemStack); } }
