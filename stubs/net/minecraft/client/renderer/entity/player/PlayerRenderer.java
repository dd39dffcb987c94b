// Stand-in for the host's net.minecraft.client.renderer.entity.player.PlayerRenderer (Minecraft is not available here): draws nothing.
package net.minecraft.client.renderer.entity.player;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Only the cape layer is added, while Minecraft's also adds armour, held-item, elytra and
     * other layers.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean useSlimModel) { super(context, new PlayerModel<>(context.bakeLayer(useSlimModel ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), useSlimModel), 0.5F); addLayer(new net.minecraft.client.renderer.entity.layers.CapeLayer(this)); }
    public ResourceLocation getTextureLocation(AbstractClientPlayer entity) { return entity.getSkin().texture(); }
}
