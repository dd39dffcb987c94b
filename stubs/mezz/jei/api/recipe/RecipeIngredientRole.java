// Stand-in for the host's mezz.jei.api.recipe.RecipeIngredientRole (JEI is not available here): the role of a recipe slot.
package mezz.jei.api.recipe;
public enum RecipeIngredientRole { INPUT, OUTPUT, CATALYST, RENDER_ONLY }
