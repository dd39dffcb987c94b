// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent (NeoForge is not available here): keeps the screen constructor per menu type (see MenuScreens.create).
package net.neoforged.neoforge.client.event;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    public static final Map<MenuType<?>, MenuScreens.ScreenConstructor<?, ?>> SCREENS = new LinkedHashMap<>();
    /**
     * A second register for the same menu type silently replaces the first, while the game's
     * MenuScreens throws on a duplicate.
     */
    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) { SCREENS.put(menuType, screenConstructor); }
}
