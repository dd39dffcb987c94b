// Stand-in for the host's net.minecraft.world.inventory.MenuType (Minecraft is not available here): keeps the factory that builds the menu.
package net.minecraft.world.inventory;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;
    public MenuType(MenuSupplier<T> constructor) { this.constructor = constructor; }
    public T create(int containerId, Inventory inv) { return constructor.create(containerId, inv); }
    public T create(int containerId, Inventory inv, RegistryFriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> f ? f.create(containerId, inv, extraData) : constructor.create(containerId, inv);
    }
    public interface MenuSupplier<T extends AbstractContainerMenu> { T create(int containerId, Inventory inv); }
}
