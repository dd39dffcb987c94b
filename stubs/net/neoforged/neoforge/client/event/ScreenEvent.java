// Stand-in for the host's net.neoforged.neoforge.client.event.ScreenEvent (NeoForge is not available here).
package net.neoforged.neoforge.client.event;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
public abstract class ScreenEvent extends Event {
    private final Screen screen;
    protected ScreenEvent(Screen screen) { this.screen = screen; }
    public Screen getScreen() { return screen; }
    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;
        private final int mouseX, mouseY;
        private final float partialTick;
        protected Render(Screen screen, GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) { super(screen); this.guiGraphics = guiGraphics; this.mouseX = mouseX; this.mouseY = mouseY; this.partialTick = partialTick; }
        public GuiGraphics getGuiGraphics() { return guiGraphics; }
        public int getMouseX() { return mouseX; }
        public int getMouseY() { return mouseY; }
        public float getPartialTick() { return partialTick; }
        public static class Pre extends Render implements ICancellableEvent { public Pre(Screen screen, GuiGraphics g, int mouseX, int mouseY, float partialTick) { super(screen, g, mouseX, mouseY, partialTick); } }
        public static class Post extends Render { public Post(Screen screen, GuiGraphics g, int mouseX, int mouseY, float partialTick) { super(screen, g, mouseX, mouseY, partialTick); } }
    }
    public abstract static class KeyInput extends ScreenEvent {
        private final int keyCode, scanCode, modifiers;
        protected KeyInput(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen); this.keyCode = keyCode; this.scanCode = scanCode; this.modifiers = modifiers; }
        public int getKeyCode() { return keyCode; }
        public int getScanCode() { return scanCode; }
        public int getModifiers() { return modifiers; }
    }
    public abstract static class KeyPressed extends KeyInput {
        protected KeyPressed(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode, scanCode, modifiers); }
        public static class Pre extends KeyPressed implements ICancellableEvent { public Pre(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode, scanCode, modifiers); } }
        public static class Post extends KeyPressed implements ICancellableEvent { public Post(Screen screen, int keyCode, int scanCode, int modifiers) { super(screen, keyCode, scanCode, modifiers); } }
    }
}
