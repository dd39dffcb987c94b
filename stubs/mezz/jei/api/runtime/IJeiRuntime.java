// Stand-in for the host's mezz.jei.api.runtime.IJeiRuntime (JEI is not available here): JEI's runtime handles.
package mezz.jei.api.runtime;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;
public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
    IRecipesGui getRecipesGui();
    IIngredientFilter getIngredientFilter();
    IIngredientListOverlay getIngredientListOverlay();
    IBookmarkOverlay getBookmarkOverlay();
    IJeiHelpers getJeiHelpers();
    IIngredientManager getIngredientManager(); }
