// Stand-in for the host's net.minecraft.world.item.crafting.CraftingRecipe (Minecraft is not available here): recipes of the crafting grid.
package net.minecraft.world.item.crafting;

public interface CraftingRecipe extends Recipe<CraftingInput> {
    @Override default RecipeType<?> getType() { return RecipeType.CRAFTING; }
    CraftingBookCategory category();
}
