// Stand-in for the host's mezz.jei.api.gui.handlers.IGuiContainerHandler (JEI is not available here): extra screen areas JEI avoids.
package mezz.jei.api.gui.handlers;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
public interface IGuiContainerHandler<T extends AbstractContainerScreen<?>> {
    default List<Rect2i> getGuiExtraAreas(T containerScreen) { return List.of(); } }
