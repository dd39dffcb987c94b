// Stand-in for the host's mezz.jei.api.recipe.IFocus (JEI is not available here): a focus on an ingredient in a role.
package mezz.jei.api.recipe;
import mezz.jei.api.ingredients.ITypedIngredient;
public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();
    RecipeIngredientRole getRole(); }
