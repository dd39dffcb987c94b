// Stand-in for the host's mezz.jei.api.gui.ingredient.IRecipeSlotsView (JEI is not available here): all slots of a recipe layout.
package mezz.jei.api.gui.ingredient;
import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;
public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
    default List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) { return getSlotViews().stream().filter(s -> s.getRole() == role).toList(); } }
