// Stand-in for the host's mezz.jei.api.recipe.IFocusFactory (JEI is not available here): makes focuses.
package mezz.jei.api.recipe;
import mezz.jei.api.ingredients.IIngredientType;
public interface IFocusFactory {
    <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> ingredientType, V ingredient);
    IFocusGroup getEmptyFocusGroup(); }
