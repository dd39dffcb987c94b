// Stand-in for the host's mezz.jei.api.registration.IRecipeCatalystRegistration (JEI is not available here): adds catalysts.
package mezz.jei.api.registration;
import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.ItemStack;
public interface IRecipeCatalystRegistration { void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes); }
