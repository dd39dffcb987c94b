// Stand-in for the host's net.minecraft.client.gui.screens.ProgressScreen (Minecraft is not available here): identity only.
package net.minecraft.client.gui.screens;
import net.minecraft.network.chat.Component;
public class ProgressScreen extends Screen {
    public ProgressScreen(boolean clearScreenAfterStop) { super(Component.empty()); }
}
