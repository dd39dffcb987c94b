// Stand-in for the host's net.minecraft.client.gui.components.toasts.ToastComponent (Minecraft is not available here): keeps the toasts added, shows nothing.
package net.minecraft.client.gui.components.toasts;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
public class ToastComponent {
    public final List<Toast> added = new ArrayList<>();
    public void addToast(Toast toast) { added.add(toast); }
    public double getNotificationDisplayTimeMultiplier() { return 1.0; }
    public void clear() { added.clear(); }
    public Minecraft getMinecraft() { return Minecraft.getInstance(); }
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Toast t : added) if (type.isInstance(t) && token.equals(t.getToken())) return type.cast(t);
        return null;
    }
}
