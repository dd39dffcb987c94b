// Stand-in for the host's mezz.jei.api.gui.builder.IRecipeLayoutBuilder (JEI is not available here): adds the slots of a recipe layout.
package mezz.jei.api.gui.builder;
import mezz.jei.api.recipe.RecipeIngredientRole;
public interface IRecipeLayoutBuilder { IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y); }
