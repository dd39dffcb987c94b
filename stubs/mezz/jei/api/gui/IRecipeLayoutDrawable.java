// Stand-in for the host's mezz.jei.api.gui.IRecipeLayoutDrawable (JEI is not available here): a laid-out recipe.
package mezz.jei.api.gui;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
public interface IRecipeLayoutDrawable<R> { IRecipeSlotsView getRecipeSlotsView(); }
