// Stand-in for the host's net.minecraft.client.gui.components.toasts.Toast (Minecraft is not available here).
package net.minecraft.client.gui.components.toasts;
import net.minecraft.client.gui.GuiGraphics;
public interface Toast {
    Object NO_TOKEN = new Object();
    Visibility render(GuiGraphics graphics, ToastComponent toastComponent, long timeSinceLastVisible);
    default Object getToken() { return NO_TOKEN; }
    default int width() { return 160; }
    default int height() { return 32; }
    default int slotCount() { return (height() + 31) / 32; }
    enum Visibility { SHOW, HIDE }
}
