// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRendererProvider (Minecraft is not available here): the renderer factory and its context.
package net.minecraft.client.renderer.entity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.world.entity.Entity;
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);
    class Context {
        /**
         * Each context builds its own model set and held-item renderer, while Minecraft's context
         * is handed the game's shared ones.
         */
        private final EntityModelSet modelSet = new EntityModelSet();
        private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
        public EntityRenderDispatcher getEntityRenderDispatcher() { return Minecraft.getInstance().getEntityRenderDispatcher(); }
        public ItemRenderer getItemRenderer() { return Minecraft.getInstance().getItemRenderer(); }
        public BlockRenderDispatcher getBlockRenderDispatcher() { return Minecraft.getInstance().getBlockRenderer(); }
        public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
        public EntityModelSet getModelSet() { return modelSet; }
        public ModelPart bakeLayer(ModelLayerLocation layer) { return modelSet.bakeLayer(layer); }
        public Font getFont() { return Minecraft.getInstance().font; }
    }
}
