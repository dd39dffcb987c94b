// Stand-in for the host's mezz.jei.api.runtime.IBookmarkOverlay (JEI is not available here): the bookmark list.
package mezz.jei.api.runtime;
import mezz.jei.api.ingredients.IIngredientType;
import org.jetbrains.annotations.Nullable;
public interface IBookmarkOverlay { @Nullable <T> T getIngredientUnderMouse(IIngredientType<T> ingredientType); }
