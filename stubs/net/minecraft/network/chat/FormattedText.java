// Stand-in for the host's net.minecraft.network.chat.FormattedText (Minecraft is not available here): text that can give its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    FormattedText EMPTY = () -> "";
    String getString();
    static FormattedText of(String text) { return () -> text; }
}
