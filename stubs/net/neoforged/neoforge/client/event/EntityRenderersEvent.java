// Stand-in for the host's net.neoforged.neoforge.client.event.EntityRenderersEvent (NeoForge is not available here): records the renderers and layer definitions registered.
package net.neoforged.neoforge.client.event;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterLayerDefinitions extends EntityRenderersEvent {
        /**
         * Registrations go into static maps that every event instance shares and nothing here
         * clears, so entries from earlier events stay in them.
         */
        public static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new LinkedHashMap<>();
        public void registerLayerDefinition(ModelLayerLocation layer, Supplier<LayerDefinition> supplier) { LAYERS.put(layer, supplier); }
    }
    public static class RegisterRenderers extends EntityRenderersEvent {
        public static final Map<EntityType<?>, EntityRendererProvider<?>> ENTITY_RENDERERS = new LinkedHashMap<>();
        public static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> BLOCK_ENTITY_RENDERERS = new LinkedHashMap<>();
        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> entityType, EntityRendererProvider<T> provider) { ENTITY_RENDERERS.put(entityType, provider); }
        public <T extends BlockEntity> void registerBlockEntityRenderer(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) { BLOCK_ENTITY_RENDERERS.put(type, provider); }
    }
    public static class AddLayers extends EntityRenderersEvent {
        private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> skins = new LinkedHashMap<>();
        private final EntityRendererProvider.Context context = new EntityRendererProvider.Context();
        public AddLayers() { for (PlayerSkin.Model m : PlayerSkin.Model.values()) skins.put(m, new PlayerRenderer(context, m == PlayerSkin.Model.SLIM)); }
        public Set<PlayerSkin.Model> getSkins() { return skins.keySet(); }
        @SuppressWarnings("unchecked")
        public <R extends EntityRenderer<? extends Player>> R getSkin(PlayerSkin.Model skinModel) { return (R) skins.get(skinModel); }
        public Set<EntityType<?>> getEntityTypes() { return RegisterRenderers.ENTITY_RENDERERS.keySet(); }
        /**
         * This always gives null here, even for types registered through RegisterRenderers, while
         * NeoForge returns the renderer built for that entity type.
         */
        public <T extends Entity, R extends EntityRenderer<T>> R getRenderer(EntityType<? extends T> entityType) { return null; }
        public EntityModelSet getEntityModels() { return context.getModelSet(); }
        public EntityRendererProvider.Context getContext() { return context; }
    }
}
