// Stand-in for the host's net.minecraft.world.item.crafting.ShapedRecipe (Minecraft is not available here): a patterned crafting recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    final ShapedRecipePattern pattern;
    final ItemStack result;
    final String group;
    final CraftingBookCategory category;
    final boolean showNotification;

    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result, boolean showNotification) {
        this.group = group; this.category = category; this.pattern = pattern; this.result = result; this.showNotification = showNotification;
    }
    public ShapedRecipe(String group, CraftingBookCategory category, ShapedRecipePattern pattern, ItemStack result) { this(group, category, pattern, result, true); }

    /**
     * Gives a fixed null here, while the game's ShapedRecipe returns its registered shaped
     * serializer.
     */
    @Override public RecipeSerializer<?> getSerializer() { return null; }
    @Override public String getGroup() { return group; }
    @Override public CraftingBookCategory category() { return category; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return pattern.ingredients(); }
    @Override public boolean showNotification() { return showNotification; }
    @Override public boolean canCraftInDimensions(int width, int height) { return width >= pattern.width() && height >= pattern.height(); }
    @Override public boolean matches(CraftingInput input, Level level) { return pattern.matches(input); }
    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    public int getWidth() { return pattern.width(); }
    public int getHeight() { return pattern.height(); }
}
