// Stand-in for the host's net.neoforged.neoforge.client.event.RenderTooltipEvent (NeoForge is not available here).
package net.neoforged.neoforge.client.event;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;
    protected final GuiGraphics graphics;
    protected int x, y;
    protected Font font;
    protected final List<ClientTooltipComponent> components;
    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font, List<ClientTooltipComponent> components) { this.itemStack = itemStack; this.graphics = graphics; this.x = x; this.y = y; this.font = font; this.components = components; }
    public ItemStack getItemStack() { return itemStack; }
    public GuiGraphics getGraphics() { return graphics; }
    public List<ClientTooltipComponent> getComponents() { return components; }
    public int getX() { return x; }
    public int getY() { return y; }
    public Font getFont() { return font; }
    public static class Texture extends RenderTooltipEvent {
        private final ResourceLocation originalTexture;
        private ResourceLocation texture;
        public Texture(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font, List<ClientTooltipComponent> components, ResourceLocation texture) { super(itemStack, graphics, x, y, font, components); this.originalTexture = texture; this.texture = texture; }
        public ResourceLocation getOriginalTexture() { return originalTexture; }
        public ResourceLocation getTexture() { return texture; }
        public void setTexture(ResourceLocation texture) { this.texture = texture; }
    }
}
