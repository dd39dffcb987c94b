// Stand-in for the host's mezz.jei.api.recipe.IRecipeManager (JEI is not available here): JEI's recipe queries.
package mezz.jei.api.recipe;
import java.util.Optional;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;
public interface IRecipeManager {
    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> recipeType);
    IRecipeCategoriesLookup createRecipeCategoryLookup();
    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> recipeType);
    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> recipeCategory, T recipe, IFocusGroup focusGroup); }
