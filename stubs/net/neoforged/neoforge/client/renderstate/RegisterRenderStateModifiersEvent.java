// Stand-in for the later host's net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent (NeoForge is not available here): carried for PoseVooJogadorCliente; records the modifiers.
package net.neoforged.neoforge.client.renderstate;
import java.util.ArrayList;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    public static final List<AvatarRenderStateModifier> AVATAR_MODIFIERS = new ArrayList<>();
    public void registerAvatarEntityModifier(AvatarRenderStateModifier modifier) { AVATAR_MODIFIERS.add(modifier); }
}
