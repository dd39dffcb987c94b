// Stand-in for the host's net.minecraft.network.chat.TextColor (Minecraft is not available here): an RGB colour.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;
import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private TextColor(int value) { this.value = value & 0xFFFFFF; }
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb); }
    public static TextColor fromLegacyFormat(ChatFormatting f) { return f.isColor() ? new TextColor(f.getColor()) : null; }
    public static DataResult<TextColor> parseColor(String s) {
        try {
            // Hex above 0xFFFFFF is masked here, where vanilla rejects it with an error.
            if (s.startsWith("#")) return DataResult.success(fromRgb(Integer.parseInt(s.substring(1), 16)));
        } catch (NumberFormatException ignored) {}
        ChatFormatting f = ChatFormatting.getByName(s);
        return f != null && f.isColor() ? DataResult.success(fromLegacyFormat(f)) : DataResult.error(() -> "Invalid color name: " + s);
    }
    public int getValue() { return value; }
    /**
     * Always hex here, while vanilla writes a legacy colour by its name.
     */
    public String serialize() { return String.format("#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
