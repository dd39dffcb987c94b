// Stand-in for the host's net.minecraft.client.MouseHandler (Minecraft is not available here): a cursor position tests may set.
package net.minecraft.client;
public class MouseHandler {
    public double x, y;
    public double xpos() { return x; }
    public double ypos() { return y; }
}
