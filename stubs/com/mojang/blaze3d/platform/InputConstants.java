// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants (Minecraft is not available here): GLFW key codes; keys held are set by tests.
package com.mojang.blaze3d.platform;
import java.util.HashSet;
import java.util.Set;
public class InputConstants {
    public static final int KEY_B = 66, KEY_G = 71, KEY_V = 86, KEY_ESCAPE = 256, KEY_RETURN = 257, KEY_TAB = 258, KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263, KEY_DOWN = 264, KEY_UP = 265, KEY_HOME = 268, KEY_END = 269, KEY_LSHIFT = 340, KEY_LCONTROL = 341, KEY_RSHIFT = 344, KEY_RCONTROL = 345;
    public static final Set<Integer> PRESSED = new HashSet<>();
    /**
     * The window is ignored and only the PRESSED set is read, unlike Minecraft, which asks GLFW
     * for the key state.
     */
    public static boolean isKeyDown(long window, int key) { return PRESSED.contains(key); }
    public static Key getKey(int keyCode, int scanCode) { return Type.KEYSYM.getOrCreate(keyCode); }
    public enum Type {
        KEYSYM, SCANCODE, MOUSE;
        public Key getOrCreate(int value) { return new Key(this, value); }
    }
    public record Key(Type type, int value) {
        public int getValue() { return value; }
        public Type getType() { return type; }
    }
}
