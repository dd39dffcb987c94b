// Stand-in for the host's net.minecraft.client.renderer.Sheets (Minecraft is not available here): block-sheet render types.
package net.minecraft.client.renderer;
public class Sheets {
    public static RenderType solidBlockSheet() { return RenderType.solid(); }
    public static RenderType cutoutBlockSheet() { return RenderType.cutout(); }
    public static RenderType translucentCullBlockSheet() { return RenderType.translucent(); }
}
