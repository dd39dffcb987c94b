// Stand-in for the host's net.minecraft.client.gui.components.AbstractButton (Minecraft is not available here): a click or Enter presses it.
package net.minecraft.client.gui.components;
import net.minecraft.network.chat.Component;
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) { super(x, y, width, height, message); }
    public abstract void onPress();
    public void onClick(double mouseX, double mouseY) { onPress(); }
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused() || (keyCode != 257 && keyCode != 32 && keyCode != 335)) return false;
        onPress();
        return true;
    }
}
