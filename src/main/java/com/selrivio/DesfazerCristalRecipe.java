/*
 * Implements a crafting recipe that breaks one charged block into crystals in proportion to the
 * charge it stores. Both matches and assemble call unicoBloco to require exactly one bloco and
 * nothing else in the grid, then call cristaisPara to turn the charge reported by ModCristais into
 * ninths of a full block. The nested serializer reads category, bloco and cristal from JSON and
 * sends the same three fields over the network.
 */
package com.selrivio;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import net.neoforged.neoforge.common.crafting.DataComponentIngredient;

/**
 * Receita que desfaz 1 bloco carregado em
 * {@code 9 × cargaBloco / cargaMaxima} cristais.
 */
public class DesfazerCristalRecipe implements CraftingRecipe {

    final CraftingBookCategory categoria;
    final Item bloco;   // 1 bloco carregado entra...
    final Item cristal; // ... e saem 9 × cargaBloco / cargaMaxima cristais

    /**
     * Stays null until getIngredients builds it on the first call.
     */
    private NonNullList<Ingredient> ingredientes;

    public DesfazerCristalRecipe(CraftingBookCategory categoria, Item bloco, Item cristal) {
        this.categoria = categoria;
        this.bloco = bloco;
        this.cristal = cristal;
    }

    /** Quantos cristais saem mediante a carga: parte-se o bloco em 9 pedaços. */
    public static int cristaisPara(int carga) {
        // The multiplication is done in long before dividing, so 9 × carga cannot overflow int.
        // Integer division floors, so carga 50 with a maximum of 100 gives 450 / 100 = 4 crystals.
        return (int) (9L * carga / ModCristais.cargaMaxima());
    }

    /** O único bloco que está na grelha; vazio se houver mais de um ou algum outro item. */
    private ItemStack unicoBloco(CraftingInput grelha) {
        ItemStack achado = ItemStack.EMPTY;
        for (int i = 0; i < grelha.size(); i++) {
            ItemStack s = grelha.getItem(i);
            if (s.isEmpty()) continue;
            // Only the first bloco is kept. A second bloco, or any item that is not bloco, returns
            // empty straight away and rejects the whole grid.
            if (s.is(bloco) && achado.isEmpty()) achado = s;
            else return ItemStack.EMPTY;
        }
        return achado;
    }

    @Override
    public boolean matches(CraftingInput grelha, Level level) {
        ItemStack b = unicoBloco(grelha);
        // A block whose charge floors to zero crystals does not match, so the player never crafts
        // an empty result. For example, carga 10 with a maximum of 100 gives 90 / 100 = 0.
        return !b.isEmpty() && cristaisPara(ModCristais.cargaDoItem(b)) > 0;
    }

    @Override
    public ItemStack assemble(CraftingInput grelha, HolderLookup.Provider registries) {
        ItemStack b = unicoBloco(grelha);
        // Repeats the checks from matches, because assemble receives its own grid and must not
        // produce crystals from an invalid one.
        if (b.isEmpty()) return ItemStack.EMPTY;
        int n = cristaisPara(ModCristais.cargaDoItem(b));
        return n > 0 ? new ItemStack(cristal, n) : ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int largura, int altura) {
        // Any grid size is accepted, since the recipe needs only a single item.
        return largura * altura >= 1;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        // The fixed 9 is only what recipe displays and lookups see. The real count depends on the
        // block's charge and comes from assemble.
        return new ItemStack(cristal, 9);
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        if (ingredientes == null) {
            // calculado uma vez, à primeira chamada
            ingredientes = NonNullList.of(Ingredient.EMPTY, DataComponentIngredient.of(true,
                    DataComponentMap.EMPTY, new ItemLike[]{bloco}));
        }
        return ingredientes;
    }

    @Override
    public CraftingBookCategory category() {
        return categoria;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return ModCristais.DESFAZER_CRISTAL.get();
    }

    public static class Serializador implements RecipeSerializer<DesfazerCristalRecipe> {

        /**
         * category is optional and falls back to MISC. bloco and cristal are required item
         * registry names.
         */
        private static final MapCodec<DesfazerCristalRecipe> CODEC =
                RecordCodecBuilder.mapCodec(i -> i.group(
                        CraftingBookCategory.CODEC.fieldOf("category")
                                .orElse(CraftingBookCategory.MISC).forGetter(r -> r.categoria),
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("bloco").forGetter(r -> r.bloco),
                        BuiltInRegistries.ITEM.byNameCodec().fieldOf("cristal").forGetter(r -> r.cristal)
                ).apply(i, DesfazerCristalRecipe::new));

        /**
         * The getters are listed in the constructor's parameter order (categoria, bloco, cristal),
         * and composite relies on that order to rebuild the recipe.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, DesfazerCristalRecipe> STREAM_CODEC =
                StreamCodec.composite(
                        CraftingBookCategory.STREAM_CODEC, r -> r.categoria,
                        ByteBufCodecs.registry(Registries.ITEM), r -> r.bloco,
                        ByteBufCodecs.registry(Registries.ITEM), r -> r.cristal,
                        DesfazerCristalRecipe::new);

        @Override
        public MapCodec<DesfazerCristalRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, DesfazerCristalRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
