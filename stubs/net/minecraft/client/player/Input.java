// Stand-in for the host's net.minecraft.client.player.Input (Minecraft is not available here): movement input fields a test may set.
package net.minecraft.client.player;
public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
}
