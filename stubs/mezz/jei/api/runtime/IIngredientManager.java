// Stand-in for the host's mezz.jei.api.runtime.IIngredientManager (JEI is not available here): ingredient helpers per kind.
package mezz.jei.api.runtime;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
public interface IIngredientManager { <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> ingredientType); }
