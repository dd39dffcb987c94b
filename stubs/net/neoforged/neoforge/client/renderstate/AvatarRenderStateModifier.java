// Stand-in for the later host's net.neoforged.neoforge.client.renderstate.AvatarRenderStateModifier (NeoForge is not available here): carried for PoseVooJogadorCliente.
package net.neoforged.neoforge.client.renderstate;
import net.minecraft.client.entity.ClientAvatarEntity;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
public interface AvatarRenderStateModifier {
    <T extends Avatar & ClientAvatarEntity> void accept(T avatar, AvatarRenderState state);
}
