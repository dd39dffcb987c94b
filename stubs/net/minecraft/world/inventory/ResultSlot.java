// Stand-in for the host's net.minecraft.world.inventory.ResultSlot (Minecraft is not available here): taking consumes the grid with remainders.
package net.minecraft.world.inventory;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;
    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) { super(container, slot, x, y); this.player = player; this.craftSlots = craftSlots; }
    @Override public boolean mayPlace(ItemStack stack) { return false; }
    @Override public ItemStack remove(int amount) { if (hasItem()) removeCount += Math.min(amount, getItem().getCount()); return super.remove(amount); }
    @Override protected void onQuickCraft(ItemStack stack, int amount) { removeCount += amount; checkTakeAchievements(stack); }
    @Override protected void onSwapCraft(int amount) { removeCount += amount; }
    /**
     * Only triggers onCraftedBy; unlike Minecraft, it never has the result container award the
     * used recipes to the player.
     */
    @Override protected void checkTakeAchievements(ItemStack stack) { if (removeCount > 0) stack.onCraftedBy(player.level(), player, removeCount); removeCount = 0; }
    @Override public void onTake(Player player, ItemStack stack) {
        checkTakeAchievements(stack);
        CraftingInput.Positioned pos = craftSlots.asPositionedCraftInput();
        CraftingInput input = pos.input();
        int left = pos.left(), top = pos.top();
        NonNullList<ItemStack> rem = player.level().getRecipeManager().getRemainingItemsFor(RecipeType.CRAFTING, input, player.level());
        for (int r = 0; r < input.height(); r++) for (int c = 0; c < input.width(); c++) {
            int k = c + left + (r + top) * craftSlots.getWidth();
            ItemStack s = craftSlots.getItem(k);
            ItemStack rest = rem.get(c + r * input.width());
            if (!s.isEmpty()) { craftSlots.removeItem(k, 1); s = craftSlots.getItem(k); }
            if (!rest.isEmpty()) {
                if (s.isEmpty()) craftSlots.setItem(k, rest);
                else if (ItemStack.isSameItemSameComponents(s, rest)) { rest.grow(s.getCount()); craftSlots.setItem(k, rest); }
                else if (!player.getInventory().add(rest)) player.drop(rest, false);
            }
        }
    }
    @Override public boolean isFake() { return true; }
}
