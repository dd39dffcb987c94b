// Stand-in for the host's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (Minecraft is not available here): real layout fields, slot hit-testing and clicks sent through the game mode; draws nothing.
package net.minecraft.client.gui.screens.inventory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
/**
 * Clicks here make only PICKUP, or QUICK_MOVE with shift over a slot, plus the -999 outside id.
 * The real screen's drag-splitting, double-click collecting, middle-click cloning, and
 * hotbar-number and drop-key handling are absent, and the only extra key is the inventory key,
 * which closes. The hovered slot is found from the mouse position after the widgets are drawn,
 * rather than while slots are drawn.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected int imageWidth = 176, imageHeight = 166;
    protected int titleLabelX, titleLabelY, inventoryLabelX, inventoryLabelY;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected Slot hoveredSlot;
    protected int slotColor = -2130706433;
    protected int leftPos, topPos;
    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.titleLabelX = 8; this.titleLabelY = 6; this.inventoryLabelX = 8; this.inventoryLabelY = imageHeight - 94;
    }
    protected void init() { leftPos = (width - imageWidth) / 2; topPos = (height - imageHeight) / 2; }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
        for (var r : renderables) r.render(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        renderLabels(graphics, mouseX, mouseY);
    }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {}
    protected void renderSlot(GuiGraphics graphics, Slot slot) {}
    protected boolean isHovering(Slot slot, double mouseX, double mouseY) { return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY); }
    protected boolean isHovering(int x, int y, int width, int height, double mouseX, double mouseY) {
        double px = mouseX - leftPos, py = mouseY - topPos;
        return px >= x - 1 && px < x + width + 1 && py >= y - 1 && py < y + height + 1;
    }
    private Slot findSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        return null;
    }
    public Slot getSlotUnderMouse() { return hoveredSlot; }
    public Slot getHoveredSlot() { return hoveredSlot; }
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        Slot slot = findSlot(mouseX, mouseY);
        boolean outside = hasClickedOutside(mouseX, mouseY, leftPos, topPos, button);
        int id = slot != null ? slot.index : outside ? -999 : -1;
        if (id == -1) return false;
        slotClicked(slot, id, button, slot != null && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }
    protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop, int button) {
        return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
    }
    protected void slotClicked(Slot slot, int slotId, int mouseButton, ClickType type) {
        if (slot != null) slotId = slot.index;
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
    }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) { onClose(); return true; }
        return false;
    }
    public void tick() { super.tick(); if (minecraft.player != null && minecraft.player.isAlive() && !minecraft.player.isRemoved()) containerTick(); else if (minecraft.player != null) minecraft.player.closeContainer(); }
    protected void containerTick() {}
    public void onClose() { if (minecraft.player != null) minecraft.player.closeContainer(); super.onClose(); }
    public boolean isPauseScreen() { return false; }
    protected java.util.List<Component> getTooltipFromContainerItem(net.minecraft.world.item.ItemStack stack) { return getTooltipFromItem(minecraft, stack); }
    public T getMenu() { return menu; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }
    public int getXSize() { return imageWidth; }
    public int getYSize() { return imageHeight; }
}
