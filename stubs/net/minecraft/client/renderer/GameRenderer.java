// Stand-in for the host's net.minecraft.client.renderer.GameRenderer (Minecraft is not available here): no shaders.
package net.minecraft.client.renderer;
import net.minecraft.client.Camera;
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    public Camera getMainCamera() { return mainCamera; }
    public static ShaderInstance getPositionColorShader() { return null; }
    public static ShaderInstance getPositionTexColorShader() { return null; }
    public static ShaderInstance getParticleShader() { return null; }
}
