// Stand-in for the host's net.minecraft.util.FormattedCharSink (Minecraft is not available here): receives styled code points.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
