// Stand-in for the host's mezz.jei.api.registration.IRecipeRegistration (JEI is not available here): adds recipes and info pages.
package mezz.jei.api.registration;
import java.util.List;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
    void addItemStackInfo(ItemStack ingredient, Component... descriptionComponents);
    void addItemStackInfo(List<ItemStack> ingredients, Component... descriptionComponents); }
