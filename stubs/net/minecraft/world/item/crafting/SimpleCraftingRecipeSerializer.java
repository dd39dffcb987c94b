// Stand-in for the host's net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer (Minecraft is not available here): codecs for recipes defined by their category alone.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) {
        this.codec = CraftingBookCategory.CODEC.fieldOf("category").orElse(CraftingBookCategory.MISC).xmap(factory::create, CraftingRecipe::category);
        this.streamCodec = new StreamCodec<>() {
            @Override public T decode(RegistryFriendlyByteBuf buf) { return factory.create(CraftingBookCategory.STREAM_CODEC.decode(buf)); }
            @Override public void encode(RegistryFriendlyByteBuf buf, T r) { CraftingBookCategory.STREAM_CODEC.encode(buf, r.category()); }
        };
    }
    @Override public MapCodec<T> codec() { return codec; }
    @Override public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() { return streamCodec; }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
