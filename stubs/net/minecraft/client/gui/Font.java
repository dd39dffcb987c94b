// Stand-in for the host's net.minecraft.client.gui.Font (Minecraft is not available here): fixed 6-pixel glyphs, real width/split/substr, draws nothing.
package net.minecraft.client.gui;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;
/**
 * Each char counts 6 pixels, split keeps plain text and loses styles, and drawInBatch draws
 * nothing and returns x plus that width.
 */
public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter();
    public int width(String text) { return text == null ? 0 : text.length() * 6; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(StringSplitter.plain(text)); }
    public String plainSubstrByWidth(String text, int maxWidth) { return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6))); }
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) { return tail ? text.substring(Math.max(0, text.length() - Math.max(0, maxWidth / 6))) : plainSubstrByWidth(text, maxWidth); }
    public FormattedText substrByWidth(FormattedText text, int maxWidth) { return FormattedText.of(plainSubstrByWidth(text.getString(), maxWidth)); }
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : StringSplitter.wrap(text.getString(), maxWidth)) out.add(FormattedCharSequence.forward(line, net.minecraft.network.chat.Style.EMPTY));
        return out;
    }
    public StringSplitter getSplitter() { return splitter; }
    public int wordWrapHeight(FormattedText text, int maxWidth) { return lineHeight * split(text, maxWidth).size(); }
    public int drawInBatch(String text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) { return (int) x + width(text); }
    public int drawInBatch(Component text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) { return (int) x + width(text); }
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f pose, MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) { return (int) x + width(text); }
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
