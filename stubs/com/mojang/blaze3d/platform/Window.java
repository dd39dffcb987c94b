// Stand-in for the host's com.mojang.blaze3d.platform.Window (Minecraft is not available here): a fixed 854x480 window at gui scale 2.
package com.mojang.blaze3d.platform;
public class Window {
    public long getWindow() { return 0L; }
    public int getScreenWidth() { return 854; }
    public int getScreenHeight() { return 480; }
    public int getWidth() { return 854; }
    public int getHeight() { return 480; }
    public int getGuiScaledWidth() { return 427; }
    public int getGuiScaledHeight() { return 240; }
    public double getGuiScale() { return 2.0; }
}
