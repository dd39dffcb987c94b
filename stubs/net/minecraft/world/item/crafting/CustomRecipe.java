// Stand-in for the host's net.minecraft.world.item.crafting.CustomRecipe (Minecraft is not available here): base of code-defined crafting recipes.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    private final CraftingBookCategory category;
    public CustomRecipe(CraftingBookCategory category) { this.category = category; }
    @Override public boolean isSpecial() { return true; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return ItemStack.EMPTY; }
    @Override public CraftingBookCategory category() { return category; }
    @Override public boolean canCraftInDimensions(int width, int height) { return width * height >= 2; }
}
