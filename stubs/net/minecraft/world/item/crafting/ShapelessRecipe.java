// Stand-in for the host's net.minecraft.world.item.crafting.ShapelessRecipe (Minecraft is not available here): ingredients in any slot, each used once.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapelessRecipe implements CraftingRecipe {
    final String group;
    final CraftingBookCategory category;
    final ItemStack result;
    final NonNullList<Ingredient> ingredients;

    public ShapelessRecipe(String group, CraftingBookCategory category, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.group = group; this.category = category; this.result = result; this.ingredients = ingredients;
    }
    /**
     * Gives a fixed null here, while the game's ShapelessRecipe returns its registered shapeless
     * serializer.
     */
    @Override public RecipeSerializer<?> getSerializer() { return null; }
    @Override public String getGroup() { return group; }
    @Override public CraftingBookCategory category() { return category; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public boolean canCraftInDimensions(int width, int height) { return width * height >= ingredients.size(); }
    @Override public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredients.size()) return false;
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemStack s : input.items()) if (!s.isEmpty()) stacks.add(s);
        return assign(stacks, 0, new boolean[ingredients.size()]);
    }
    private boolean assign(List<ItemStack> stacks, int i, boolean[] used) {
        if (i == stacks.size()) return true;
        for (int k = 0; k < ingredients.size(); k++) {
            if (used[k] || !ingredients.get(k).test(stacks.get(i))) continue;
            used[k] = true;
            if (assign(stacks, i + 1, used)) return true;
            used[k] = false;
        }
        return false;
    }
}
