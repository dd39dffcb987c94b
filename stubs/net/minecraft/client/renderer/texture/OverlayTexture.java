// Stand-in for the host's net.minecraft.client.renderer.texture.OverlayTexture (Minecraft is not available here): packed overlay arithmetic.
package net.minecraft.client.renderer.texture;
public class OverlayTexture {
    public static final int NO_WHITE_U = 0, RED_OVERLAY_V = 3, WHITE_OVERLAY_V = 10, NO_OVERLAY = pack(0, 10);
    public static int pack(int u, int v) { return u | v << 16; }
    public static int pack(float u, boolean hurt) { return pack((int) (u * 15.0F), hurt ? 3 : 10); }
    public static int u(float u) { return (int) (u * 15.0F); }
    public static int v(boolean hurt) { return hurt ? 3 : 10; }
}
