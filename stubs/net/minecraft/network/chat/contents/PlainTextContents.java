// Stand-in for the host's net.minecraft.network.chat.contents.PlainTextContents (Minecraft is not available here): literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    public static final PlainTextContents EMPTY = new PlainTextContents("");
}
