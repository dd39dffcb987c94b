// Stand-in for the host's net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft is not available here): renders nothing.
package net.minecraft.client.renderer.block;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }
    /**
     * Every state gets the empty model here, unlike Minecraft, which looks up the state's baked
     * model.
     */
    public BakedModel getBlockModel(BlockState state) { return BakedModel.EMPTY; }
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {}
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, ModelData modelData, RenderType renderType) {}
}
