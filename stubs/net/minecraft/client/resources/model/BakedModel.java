// Stand-in for the host's net.minecraft.client.resources.model.BakedModel (Minecraft is not available here): models have no quads.
package net.minecraft.client.resources.model;
import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
public interface BakedModel {
    BakedModel EMPTY = new BakedModel() {};
    /**
     * Every model gives an empty quad list in this stub; in Minecraft, getQuads is abstract and
     * each model supplies its own quads.
     */
    default List<BakedQuad> getQuads(BlockState state, Direction direction, RandomSource random) { return List.of(); }
    default boolean useAmbientOcclusion() { return true; }
    default boolean isGui3d() { return false; }
    default boolean usesBlockLight() { return true; }
    default boolean isCustomRenderer() { return false; }
    default List<BakedModel> getRenderPasses(net.minecraft.world.item.ItemStack stack, boolean fabulous) { return List.of(this); }
    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, net.neoforged.neoforge.client.model.data.ModelData data, net.minecraft.client.renderer.RenderType renderType) { return getQuads(state, side, rand); }
    default TextureAtlasSprite getParticleIcon() { return null; }
}
