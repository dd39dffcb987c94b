// Stand-in for the host's mezz.jei.api.runtime.IIngredientListOverlay (JEI is not available here): the ingredient list beside screens.
package mezz.jei.api.runtime;
import mezz.jei.api.ingredients.IIngredientType;
import org.jetbrains.annotations.Nullable;
public interface IIngredientListOverlay {
    @Nullable <T> T getIngredientUnderMouse(IIngredientType<T> ingredientType);
    boolean hasKeyboardFocus(); }
