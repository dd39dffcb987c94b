// Stand-in for the host's net.minecraft.client.renderer.ItemInHandRenderer (Minecraft is not available here): draws nothing.
package net.minecraft.client.renderer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
public class ItemInHandRenderer {
    public void renderItem(LivingEntity entity, ItemStack itemStack, ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int seed) {}
}
