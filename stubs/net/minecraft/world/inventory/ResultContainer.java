// Stand-in for the host's net.minecraft.world.inventory.ResultContainer (Minecraft is not available here).
package net.minecraft.world.inventory;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
public class ResultContainer implements Container {
    private ItemStack item = ItemStack.EMPTY;
    @Nullable private RecipeHolder<?> recipeUsed;
    @Override public int getContainerSize() { return 1; }
    @Override public boolean isEmpty() { return item.isEmpty(); }
    @Override public ItemStack getItem(int slot) { return item; }
    @Override public ItemStack removeItem(int slot, int amount) { ItemStack s = item; item = ItemStack.EMPTY; return s; }
    @Override public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 1); }
    @Override public void setItem(int slot, ItemStack stack) { item = stack; }
    @Override public void setChanged() {}
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() { item = ItemStack.EMPTY; }
    public void setRecipeUsed(@Nullable RecipeHolder<?> r) { recipeUsed = r; }
    @Nullable public RecipeHolder<?> getRecipeUsed() { return recipeUsed; }
    /**
     * Always stores the recipe and returns true; Minecraft refuses, returning false, under limited
     * crafting when the player lacks the recipe.
     */
    public boolean setRecipeUsed(Level level, ServerPlayer player, RecipeHolder<?> r) { setRecipeUsed(r); return true; }
}
