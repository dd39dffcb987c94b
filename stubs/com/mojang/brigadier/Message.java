// Stand-in for Mojang brigadier's com.mojang.brigadier.Message (brigadier is not available here): a text message.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
