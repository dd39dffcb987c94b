// Stand-in for the host's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (Minecraft is not available here): the renderer factory and its context.
package net.minecraft.client.renderer.blockentity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.level.block.entity.BlockEntity;
@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);
    class Context {
        /**
         * Each context builds its own model set and block entity dispatcher, while Minecraft's
         * context is handed the game's shared ones.
         */
        private final EntityModelSet modelSet = new EntityModelSet();
        private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
        public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
        public BlockRenderDispatcher getBlockRenderDispatcher() { return Minecraft.getInstance().getBlockRenderer(); }
        public EntityRenderDispatcher getEntityRenderer() { return Minecraft.getInstance().getEntityRenderDispatcher(); }
        public ItemRenderer getItemRenderer() { return Minecraft.getInstance().getItemRenderer(); }
        public EntityModelSet getModelSet() { return modelSet; }
        public Font getFont() { return Minecraft.getInstance().font; }
        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
    }
}
