// Stand-in for the host's net.minecraft.client.gui.screens.inventory.MenuAccess (Minecraft is not available here).
package net.minecraft.client.gui.screens.inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
public interface MenuAccess<T extends AbstractContainerMenu> {
    T getMenu();
}
