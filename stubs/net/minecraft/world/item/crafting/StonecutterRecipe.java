// Stand-in for the host's net.minecraft.world.item.crafting.StonecutterRecipe (Minecraft is not available here): a stonecutting recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class StonecutterRecipe extends SingleItemRecipe {
    public StonecutterRecipe(String group, Ingredient ingredient, ItemStack result) { super(RecipeType.STONECUTTING, group, ingredient, result); }
    @Override public boolean matches(SingleRecipeInput input, Level level) { return ingredient.test(input.item()); }
}
