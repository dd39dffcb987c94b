// Stand-in for the host's net.minecraft.world.inventory.InventoryMenu (Minecraft is not available here): the player's own slots.
package net.minecraft.world.inventory;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    private final Player owner;
    public InventoryMenu(Inventory inv, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        // No crafting grid and hotbar first; Minecraft orders crafting result, grid, armor, main
        // rows, hotbar, offhand.
        for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i, 8 + i * 18, 142));
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) addSlot(new Slot(inv, 9 + c + r * 9, 8 + c * 18, 84 + r * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inv, 39 - i, 8, 8 + i * 18));
        addSlot(new Slot(inv, 40, 77, 62));
    }
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
    @Override public boolean stillValid(Player player) { return true; }
}
