// Stand-in for the host's net.minecraft.client.multiplayer.MultiPlayerGameMode (Minecraft is not available here): menu clicks go straight to the server-side player's open menu (one JVM).
package net.minecraft.client.multiplayer;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }
    private Player server() { return minecraft.player == null ? null : minecraft.player.server(); }
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        Player p = server();
        if (p != null && p.containerMenu.containerId == containerId) p.containerMenu.clickMenuButton(p, buttonId);
    }
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        Player p = server();
        if (p != null && p.containerMenu.containerId == containerId) p.containerMenu.clicked(slotId, mouseButton, clickType, p);
    }
}
