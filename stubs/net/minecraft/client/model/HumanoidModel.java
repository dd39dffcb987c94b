// Stand-in for the host's net.minecraft.client.model.HumanoidModel (Minecraft is not available here): the humanoid parts and arm poses, no animation.
package net.minecraft.client.model;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.IArmPoseTransformer;
/**
 * Nothing is drawn, and setupAnim leaves every part where the model tree put it, where the real
 * model swings the limbs and turns the head from its arguments. copyPropertiesTo here skips the
 * hat part, which the real method also copies.
 */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart head, hat, body, rightArm, leftArm, rightLeg, leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY, rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    public float swimAmount;
    public HumanoidModel(ModelPart root) { this(root, RenderType::entityCutoutNoCull); }
    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
        head = root.getChild("head"); hat = root.getChild("hat"); body = root.getChild("body");
        rightArm = root.getChild("right_arm"); leftArm = root.getChild("left_arm"); rightLeg = root.getChild("right_leg"); leftLeg = root.getChild("left_leg");
    }
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {}
    public void copyPropertiesTo(HumanoidModel<T> model) { super.copyPropertiesTo(model); model.leftArmPose = leftArmPose; model.rightArmPose = rightArmPose; model.crouching = crouching; model.head.copyFrom(head); model.body.copyFrom(body); model.rightArm.copyFrom(rightArm); model.leftArm.copyFrom(leftArm); model.rightLeg.copyFrom(rightLeg); model.leftLeg.copyFrom(leftLeg); }
    public void setAllVisible(boolean visible) { head.visible = hat.visible = body.visible = rightArm.visible = leftArm.visible = rightLeg.visible = leftLeg.visible = visible; }
    public ModelPart getHead() { return head; }
    public void translateToHand(HumanoidArm side, PoseStack poseStack) { (side == HumanoidArm.LEFT ? leftArm : rightArm).translateAndRotate(poseStack); }
    public enum ArmPose {
        EMPTY(false), ITEM(false), BLOCK(false), BOW_AND_ARROW(true), THROW_SPEAR(false), CROSSBOW_CHARGE(true), CROSSBOW_HOLD(true), SPYGLASS(false), TOOT_HORN(false), BRUSH(false);
        private final boolean twoHanded;
        private final IArmPoseTransformer forgeArmPose;
        ArmPose(boolean twoHanded) { this(twoHanded, null); }
        ArmPose(boolean twoHanded, IArmPoseTransformer forgeArmPose) { this.twoHanded = twoHanded; this.forgeArmPose = forgeArmPose; }
        public boolean isTwoHanded() { return twoHanded; }
        public <T extends LivingEntity> void applyTransform(HumanoidModel<T> model, T entity, HumanoidArm arm) { if (forgeArmPose != null) forgeArmPose.applyTransform(model, entity, arm); }
    }
}
