// Stand-in for the host's net.minecraft.network.chat.ComponentContents (Minecraft is not available here): the text a component carries.
package net.minecraft.network.chat;

public interface ComponentContents {
    String text();
}
