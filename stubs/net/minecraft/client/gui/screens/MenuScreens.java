// Stand-in for the host's net.minecraft.client.gui.screens.MenuScreens (Minecraft is not available here): the screen factory per menu type; create() opens the screen for an open menu.
package net.minecraft.client.gui.screens;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
public class MenuScreens {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen create(AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor c = RegisterMenuScreensEvent.SCREENS.get(menu.getType());
        if (c == null) return null;
        Screen s = (Screen) c.create(menu, inventory, title);
        Minecraft.getInstance().setScreen(s);
        return s;
    }
    public static <T extends AbstractContainerMenu> void create(MenuType<T> type, Minecraft mc, int containerId, Component title) {}
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
