// Stand-in for the host's net.minecraft.client.player.LocalPlayer (Minecraft is not available here): the client's view of the server-side player (one JVM): shares its inventory and open menu, copies its position on sync().
package net.minecraft.client.player;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
public class LocalPlayer extends AbstractClientPlayer {
    private final Player server;
    public Input input = new Input();
    public LocalPlayer(ClientLevel level, Player server) {
        super(level, server.getGameProfile());
        this.server = server;
        sync();
    }
    public Player server() { return server; }
    public void sync() {
        xo = getX(); yo = getY(); zo = getZ(); tickCount = server.tickCount;
        setPos(server.getX(), server.getY(), server.getZ());
        setYRot(server.getYRot());
        setXRot(server.getXRot());
        setHealth(server.getHealth());
        containerMenu = server.containerMenu;
    }
    /**
     * Inventory, abilities, equipment and game mode come straight from the server-side player
     * object, where the real client player keeps its own copies, updated over the network.
     */
    public Inventory getInventory() { return server.getInventory(); }
    public net.minecraft.world.entity.player.Abilities getAbilities() { return server.getAbilities(); }
    public net.minecraft.world.item.ItemStack getItemBySlot(net.minecraft.world.entity.EquipmentSlot slot) { return server.getItemBySlot(slot); }
    public boolean isCreative() { return server.isCreative(); }
    public boolean isSpectator() { return server.isSpectator(); }
    public void closeContainer() { server.closeContainer(); containerMenu = inventoryMenu; Minecraft.getInstance().setScreen(null); }
    public void clientSideCloseContainer() { containerMenu = inventoryMenu; Minecraft.getInstance().setScreen(null); }
}
