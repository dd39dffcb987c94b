// Stand-in for the host's net.neoforged.neoforge.client.IArmPoseTransformer (NeoForge is not available here).
package net.neoforged.neoforge.client;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
@FunctionalInterface
public interface IArmPoseTransformer {
    void applyTransform(HumanoidModel<?> model, LivingEntity entity, HumanoidArm arm);
}
