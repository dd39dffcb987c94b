// Stand-in for the host's net.minecraft.client.model.PlayerModel (Minecraft is not available here): the player's parts, no animation.
package net.minecraft.client.model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
/**
 * setAllVisible leaves the five overlay parts alone, unlike the real PlayerModel.
 */
public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart leftSleeve, rightSleeve, leftPants, rightPants, jacket;
    private final boolean slim;
    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderType::entityTranslucent);
        this.slim = slim;
        leftSleeve = root.getChild("left_sleeve"); rightSleeve = root.getChild("right_sleeve"); leftPants = root.getChild("left_pants"); rightPants = root.getChild("right_pants"); jacket = root.getChild("jacket");
    }
}
