// Stand-in for the host's net.minecraft.client.gui.screens.ReceivingLevelScreen (Minecraft is not available here): identity only.
package net.minecraft.client.gui.screens;
import net.minecraft.network.chat.Component;
public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() { super(Component.empty()); }
}
