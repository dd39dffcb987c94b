// Stand-in for the host's net.minecraft.world.item.crafting.AbstractCookingRecipe (Minecraft is not available here): one ingredient cooked into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<SingleRecipeInput> {
    protected final RecipeType<?> type;
    protected final CookingBookCategory category;
    protected final String group;
    protected final Ingredient ingredient;
    protected final ItemStack result;
    protected final float experience;
    protected final int cookingTime;

    public AbstractCookingRecipe(RecipeType<?> type, String group, CookingBookCategory category, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.type = type; this.group = group; this.category = category; this.ingredient = ingredient;
        this.result = result; this.experience = experience; this.cookingTime = cookingTime;
    }
    @Override public boolean matches(SingleRecipeInput input, Level level) { return ingredient.test(input.item()); }
    @Override public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
    @Override public boolean canCraftInDimensions(int width, int height) { return true; }
    @Override public NonNullList<Ingredient> getIngredients() { NonNullList<Ingredient> l = NonNullList.create(); l.add(ingredient); return l; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public String getGroup() { return group; }
    @Override public RecipeType<?> getType() { return type; }
    /**
     * Gives a fixed null for every cooking recipe built on this stub, while each of the game's
     * cooking recipe classes returns its own registered serializer.
     */
    @Override public RecipeSerializer<?> getSerializer() { return null; }
    public float getExperience() { return experience; }
    public int getCookingTime() { return cookingTime; }
    public CookingBookCategory category() { return category; }
}
