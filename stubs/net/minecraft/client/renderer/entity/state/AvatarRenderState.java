// Stand-in for the later host's net.minecraft.client.renderer.entity.state.AvatarRenderState (Minecraft is not available here): carried for PoseVooJogadorCliente; the fields it reads and writes.
package net.minecraft.client.renderer.entity.state;
public class AvatarRenderState extends EntityRenderState {
    public float walkAnimationSpeed, xRot, bodyRot, scale = 1.0F;
    public boolean isUpsideDown;
}
