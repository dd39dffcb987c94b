// Stand-in for the host's mezz.jei.api.gui.drawable.IDrawable (JEI is not available here): something drawable; nothing is drawn here.
package mezz.jei.api.gui.drawable;
import net.minecraft.client.gui.GuiGraphics;
public interface IDrawable {
    int getWidth();
    int getHeight();
    default void draw(GuiGraphics guiGraphics) { draw(guiGraphics, 0, 0); }
    void draw(GuiGraphics guiGraphics, int xOffset, int yOffset); }
