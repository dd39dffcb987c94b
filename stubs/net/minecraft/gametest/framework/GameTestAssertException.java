// Stand-in for the host's net.minecraft.gametest.framework.GameTestAssertException (Minecraft is not available here): a failed game test check.
package net.minecraft.gametest.framework;
public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) { super(message); }
}
