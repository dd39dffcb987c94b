// Stand-in for the host's net.minecraft.world.item.crafting.SingleItemRecipe (Minecraft is not available here): one input stack to one result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class SingleItemRecipe implements Recipe<SingleRecipeInput> {
    protected final Ingredient ingredient;
    protected final ItemStack result;
    private final RecipeType<?> type;
    protected final String group;

    public SingleItemRecipe(RecipeType<?> type, String group, Ingredient ingredient, ItemStack result) {
        this.type = type; this.group = group; this.ingredient = ingredient; this.result = result;
    }
    @Override public RecipeType<?> getType() { return type; }
    /**
     * Always null here, unlike Minecraft's class, which returns the serializer its constructor was
     * given.
     */
    @Override public RecipeSerializer<?> getSerializer() { return null; }
    @Override public String getGroup() { return group; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public NonNullList<Ingredient> getIngredients() { NonNullList<Ingredient> l = NonNullList.create(); l.add(ingredient); return l; }
    @Override public boolean canCraftInDimensions(int width, int height) { return true; }
    @Override public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
}
