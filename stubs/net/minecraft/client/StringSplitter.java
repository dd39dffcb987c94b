// Stand-in for the host's net.minecraft.client.StringSplitter (Minecraft is not available here): word wrap over 6-pixel glyphs.
package net.minecraft.client;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
/**
 * Every char counts 6 pixels, where Minecraft measures each glyph; splitLines keeps plain text
 * only, dropping the styles Minecraft carries onto each line.
 */
public class StringSplitter {
    public float stringWidth(String text) { return text.length() * 6; }
    public float stringWidth(FormattedText text) { return stringWidth(text.getString()); }
    public float stringWidth(FormattedCharSequence text) { return stringWidth(plain(text)); }
    public String plainHeadByWidth(String text, int maxWidth, Style style) { return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth / 6))); }
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) out.add(FormattedText.of(line));
        return out;
    }
    public static String plain(FormattedCharSequence seq) {
        StringBuilder sb = new StringBuilder();
        seq.accept((i, style, cp) -> { sb.appendCodePoint(cp); return true; });
        return sb.toString();
    }
    public static List<String> wrap(String text, int maxWidth) {
        int max = Math.max(1, maxWidth / 6);
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) { out.add(line.toString()); line.setLength(0); }
                while (word.length() > max) { out.add(word.substring(0, max)); word = word.substring(max); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            out.add(line.toString());
        }
        return out;
    }
}
