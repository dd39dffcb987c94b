/*
 * Builds the JEI extraction category. For each recipe record, setRecipe places the source item as
 * an input and the extractor as a catalyst. It adds an output slot only when the leftover stack is
 * non-empty. draw paints the matching slot frames, arrows and two text lines under the same
 * emptiness test, so the frames line up with the slots JEI places. The static receitas() builds a
 * fixed list of five records for TIPO, two of them through cristal(), which derives its texts from
 * ModCristais values.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Categoria JEI "Extração": de onde sai o Fogux/Aguix e o que consome.
 * Mostra o item de entrada, o Extrator que o extrai (catalisador) e o
 * resíduo resultante, quando houver.
 */
public class CategoriaExtracaoJei implements IRecipeCategory<CategoriaExtracaoJei.Receita> {

    /**
     * JEI category id "selrivio:extracao"; the registration and the recipe list must use this
     * same type object.
     */
    public static final RecipeType<Receita> TIPO =
            RecipeType.create("selrivio", "extracao", Receita.class);

    /**
     * Layout in GUI pixels: a 160×58 area with a single row of slots at y 5. The text lines drawn
     * at y 30 and 42 stay inside the 58-pixel height.
     */
    private static final int L = 160;
    private static final int A = 58;
    private static final int SLOT_Y = 5;
    private static final int FONTE_X = 1;
    private static final int EXTRATOR_X = 54;
    private static final int SOBRA_X = 138;

    /**
     * These colours are plain RGB without alpha. draw ORs in 0xFF000000, so COR_FOGUX is drawn as
     * the opaque 0xFFFFB04A.
     */
    private static final int COR_FOGUX = 0xFFB04A;
    private static final int COR_AGUIX = 0x62D6FF;

    private final IDrawable icone;

    /** Linhas são Components já formatados (permitem ×N). */
    public record Receita(ItemStack fonte, ItemStack extrator, ItemStack sobra,
                          Component titulo, Component linha, int cor) {}

    public CategoriaExtracaoJei(IGuiHelper ajuda) {
        // The icon is built once here from the Fogux extractor block, and every getIcon call
        // returns it.
        icone = ajuda.createDrawableItemStack(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get()));
    }

    @Override public RecipeType<Receita> getRecipeType() { return TIPO; }
    @Override public Component getTitle() { return Component.translatable("selrivio.jei.extracao"); }
    @Override public IDrawable getIcon() { return icone; }
    @Override public int getWidth() { return L; }
    @Override public int getHeight() { return A; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, Receita r, IFocusGroup focos) {
        b.addSlot(RecipeIngredientRole.INPUT, FONTE_X, SLOT_Y).addItemStack(r.fonte());
        b.addSlot(RecipeIngredientRole.CATALYST, EXTRATOR_X, SLOT_Y).addItemStack(r.extrator());
        // Recipes whose leftover is ItemStack.EMPTY get no output slot. draw checks the same
        // condition, so no empty output frame is painted for them.
        if (!r.sobra().isEmpty()) {
            b.addSlot(RecipeIngredientRole.OUTPUT, SOBRA_X, SLOT_Y).addItemStack(r.sobra());
        }
    }

    @Override
    public void draw(Receita r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
        TemaAstra.slot(g, FONTE_X, SLOT_Y, TemaAstra.SLOT_NORMAL);
        TemaAstra.seta(g, 24, SLOT_Y, 1f);
        // The extractor frame uses style 5, the same value the Grande Obra category gives to its
        // catalyst slots.
        TemaAstra.slot(g, EXTRATOR_X, SLOT_Y, 5);
        if (!r.sobra().isEmpty()) {
            TemaAstra.seta(g, 108, SLOT_Y, 0f);
            TemaAstra.slot(g, SOBRA_X, SLOT_Y, TemaAstra.SLOT_SAIDA);
        }
        Font font = net.minecraft.client.Minecraft.getInstance().font;
        // Both text lines start at x 1 and are fitted to 158 pixels, which keeps them inside the
        // 160-pixel width.
        TemaAstra.textoAjustado(g, font, r.titulo(), FONTE_X, 30, 158, 0xFF000000 | r.cor(), true);
        TemaAstra.textoAjustado(g, font, r.linha(), FONTE_X, 42, 158, 0xFF5E5470, false);
    }

    // =========================================================================
    // RECEITAS
    // =========================================================================

    public static List<Receita> receitas() {
        List<Receita> l = new ArrayList<>();
        // Several records share these two stacks; they are not created again for each recipe.
        ItemStack fogux = new ItemStack(ModBlocks.EXTRATOR_FOGUX.get());
        ItemStack aguix = new ItemStack(ModBlocks.EXTRATOR_AGUIX.get());

        // The lava title takes ModCristais.foguxPorLava() as its translation argument, so the
        // amount shown follows that value.
        l.add(new Receita(new ItemStack(Items.LAVA_BUCKET), fogux, ItemStack.EMPTY,
                Component.translatable("selrivio.jei.extracao.lava", ModCristais.foguxPorLava()),
                Component.translatable("selrivio.jei.extracao.lava.linha"), COR_FOGUX));

        l.add(new Receita(new ItemStack(Items.MAGMA_BLOCK), fogux, ItemStack.EMPTY,
                Component.translatable("selrivio.jei.extracao.magma"),
                Component.translatable("selrivio.jei.extracao.magma.linha"), COR_FOGUX));

        l.add(cristal(true, fogux));

        l.add(new Receita(new ItemStack(Items.WATER_BUCKET), aguix, ItemStack.EMPTY,
                Component.translatable("selrivio.jei.extracao.agua"),
                Component.translatable("selrivio.jei.extracao.agua.linha"), COR_AGUIX));

        l.add(cristal(false, aguix));
        return l;
    }

    /** Receita de um cristal: carrega, drena devagar e, no fim, devolve o apagado. */
    private static Receita cristal(boolean fogo, ItemStack extrator) {
        // Glow time is the maximum charge divided by the rate and then by 60. For example, a
        // maximum charge of 36000 at a rate of 10 gives 36000 / 10 / 60 = 60 minutes. A rate of
        // zero or less yields 0 instead of dividing by zero.
        int taxa = ModCristais.taxa(fogo);
        // Tempo de brilho em minutos = carga máxima ÷ taxa ÷ 60.
        long minutos = taxa <= 0 ? 0 : Math.round((double) ModCristais.cargaMaxima() / taxa / 60.0);
        // The lit block is the input and the spent block is the leftover. So unlike the bucket and
        // magma recipes, crystal recipes fill the output slot and get the second arrow.
        ItemStack bloco = new ItemStack((fogo ? ModCristais.BLOCO_CRISTAL_FOGUX_ITEM : ModCristais.BLOCO_CRISTAL_AGUIX_ITEM).get());
        ItemStack apagado = new ItemStack((fogo ? ModCristais.BLOCO_CRISTAL_FOGUX_APAGADO_ITEM : ModCristais.BLOCO_CRISTAL_AGUIX_APAGADO_ITEM).get());
        return new Receita(bloco, extrator, apagado,
                Component.translatable(fogo ? "selrivio.jei.extracao.cristal_fogux"
                                            : "selrivio.jei.extracao.cristal_aguix", taxa),
                Component.translatable("selrivio.jei.extracao.cristal.linha",
                        ModCristais.numero(ModCristais.cargaMaxima()), minutos),
                fogo ? COR_FOGUX : COR_AGUIX);
    }
}
