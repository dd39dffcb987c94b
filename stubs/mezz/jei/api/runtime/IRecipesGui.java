// Stand-in for the host's mezz.jei.api.runtime.IRecipesGui (JEI is not available here): the recipes screen.
package mezz.jei.api.runtime;
import java.util.Optional;
import mezz.jei.api.ingredients.IIngredientType;
public interface IRecipesGui { <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType); }
