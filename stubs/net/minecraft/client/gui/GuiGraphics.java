// Stand-in for the host's net.minecraft.client.gui.GuiGraphics (Minecraft is not available here): drawing calls that draw nothing, with a real pose stack.
package net.minecraft.client.gui;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
/**
 * Every drawing call here is empty: fills, text, blits, items and tooltips leave no trace, unlike
 * Minecraft, which draws them.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; this.bufferSource = bufferSource; }
    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }
    /**
     * Does nothing; Minecraft draws all buffered vertices here.
     */
    public void flush() {}
    /**
     * Only runs the body; Minecraft also flushes the buffers after it.
     */
    public void drawManaged(Runnable runnable) { runnable.run(); }
    /**
     * Ignored; Minecraft tints later drawing with this colour.
     */
    public void setColor(float r, float g, float b, float a) {}
    /**
     * Clips nothing; Minecraft cuts later drawing to this rectangle until disableScissor.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {}
    public void disableScissor() {}
    public void hLine(int minX, int maxX, int y, int color) {}
    public void vLine(int x, int minY, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int color) {}
    public void fill(RenderType type, int minX, int minY, int maxX, int maxY, int z, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {}
    public void renderOutline(int x, int y, int width, int height, int color) {}
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {}
    public int drawString(Font font, String text, int x, int y, int color) { return x + font.width(text); }
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public int drawString(Font font, String text, float x, float y, int color, boolean dropShadow) { return (int) x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) { return (int) x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color) { return x + font.width(text); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) { return x + font.width(text); }
    public void drawWordWrap(Font font, net.minecraft.network.chat.FormattedText text, int x, int y, int lineWidth, int color) {}
    public void blit(ResourceLocation atlas, int x, int y, int uOffset, int vOffset, int width, int height) {}
    public void blit(ResourceLocation atlas, int x, int y, int blitOffset, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, float uOffset, float vOffset, int width, int height, int textureWidth, int textureHeight) {}
    public void blit(ResourceLocation atlas, int x, int y, int width, int height, float uOffset, float vOffset, int uWidth, int vHeight, int textureWidth, int textureHeight) {}
    public void blit(int x, int y, int blitOffset, int width, int height, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite) {}
    public void blit(int x, int y, int blitOffset, int width, int height, net.minecraft.client.renderer.texture.TextureAtlasSprite sprite, float r, float g, float b, float a) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    public void renderItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItem(ItemStack stack, int x, int y, int seed, int guiOffset) {}
    public void renderFakeItem(ItemStack stack, int x, int y) {}
    public void renderFakeItem(ItemStack stack, int x, int y, int seed) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {}
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) {}
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {}
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {}
    public void renderComponentTooltip(Font font, List<? extends net.minecraft.network.chat.FormattedText> lines, int mouseX, int mouseY, ItemStack stack) {}
}
