// Stand-in for the host's mezz.jei.api.registration.IRecipeCategoryRegistration (JEI is not available here): adds recipe categories.
package mezz.jei.api.registration;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.category.IRecipeCategory;
public interface IRecipeCategoryRegistration {
    void addRecipeCategories(IRecipeCategory<?>... recipeCategories);
    IJeiHelpers getJeiHelpers(); }
