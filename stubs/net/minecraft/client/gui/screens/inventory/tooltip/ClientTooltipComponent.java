// Stand-in for the host's net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent (Minecraft is not available here).
package net.minecraft.client.gui.screens.inventory.tooltip;
import net.minecraft.client.gui.Font;
public interface ClientTooltipComponent {
    int getHeight();
    int getWidth(Font font);
}
