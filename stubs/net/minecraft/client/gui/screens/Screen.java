// Stand-in for the host's net.minecraft.client.gui.screens.Screen (Minecraft is not available here): real widget lists, init and input dispatch; draws nothing.
package net.minecraft.client.gui.screens;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
/**
 * Dispatch differs from the real Screen in a few places. Keys only reach Escape handling and the
 * focused child, with no Tab or arrow focus moves. A scroll falls through to later children under
 * the mouse when the first declines, where the real screen asks just the first. Modifier checks
 * read the PRESSED set rather than polling the window, and control ignores the macOS command keys.
 * Item tooltips always use the normal flag, never the advanced one the real method picks when that
 * option is on.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft; this.font = minecraft.font; this.width = width; this.height = height;
        clearWidgets();
        init();
    }
    public void resize(Minecraft minecraft, int width, int height) { init(minecraft, width, height); }
    protected void init() {}
    public void tick() {}
    public void removed() {}
    public void onClose() { minecraft.setScreen(null); }
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) { renderables.add(widget); children.add(widget); return widget; }
    protected <T extends Renderable> T addRenderableOnly(T renderable) { renderables.add(renderable); return renderable; }
    protected <T extends GuiEventListener> T addWidget(T widget) { children.add(widget); return widget; }
    protected void removeWidget(GuiEventListener widget) { renderables.remove(widget); children.remove(widget); if (focused == widget) focused = null; }
    protected void clearWidgets() { renderables.clear(); children.clear(); focused = null; }
    public List<? extends GuiEventListener> children() { return children; }
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : new ArrayList<>(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    public void renderTransparentBackground(GuiGraphics graphics) {}
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }
    public GuiEventListener getFocused() { return focused; }
    public void setFocused(GuiEventListener listener) {
        if (focused != null && focused != listener) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }
    public void setFocused(boolean focused) {}
    public boolean isFocused() { return true; }
    public boolean isDragging() { return dragging; }
    public void setDragging(boolean dragging) { this.dragging = dragging; }
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children())) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        setDragging(false);
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : new ArrayList<>(children())) if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return false;
    }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) { onClose(); return true; }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) { return focused != null && focused.keyReleased(keyCode, scanCode, modifiers); }
    public boolean charTyped(char codePoint, int modifiers) { return focused != null && focused.charTyped(codePoint, modifiers); }
    public boolean isMouseOver(double mouseX, double mouseY) { return true; }
    public static List<Component> getTooltipFromItem(Minecraft minecraft, net.minecraft.world.item.ItemStack stack) { return stack.getTooltipLines(net.minecraft.world.item.Item.TooltipContext.of(minecraft.level), minecraft.player, net.minecraft.world.item.TooltipFlag.Default.NORMAL); }
    public static boolean hasShiftDown() { return InputConstants.PRESSED.contains(InputConstants.KEY_LSHIFT) || InputConstants.PRESSED.contains(InputConstants.KEY_RSHIFT); }
    public static boolean hasControlDown() { return InputConstants.PRESSED.contains(InputConstants.KEY_LCONTROL) || InputConstants.PRESSED.contains(InputConstants.KEY_RCONTROL); }
}
