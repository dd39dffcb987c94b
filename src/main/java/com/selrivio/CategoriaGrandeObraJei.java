/*
 * Builds the JEI Grande Obra category, where every recipe is a single row of slots. Catalyst items
 * from mostrar come first, then one input slot per alternative list in entradas, then a fixed
 * output slot. setRecipe and draw walk the same lists with the same 18-pixel stride, so the frame
 * styles line up with the slots JEI places. receitas() assembles the static list in four groups:
 * calcination into Sal, condensation and distillation at the extractors, one entry per grade read
 * from the Atanor phases, and transmutations looked up in the Atanor table.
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
 * Categoria JEI "Grande Obra": o caminho inteiro condensado. Mostra como se
 * obtêm os alquímicos (Sal, Enxofre, Mercúrio), uma receita por grau da obra
 * com o que entra (alquímicos e o grau anterior) e o que sai, e a
 * TRANSMUTAÇÃO de metais com a Pedra Filosofal.
 */
public class CategoriaGrandeObraJei implements IRecipeCategory<CategoriaGrandeObraJei.Receita> {

    /**
     * JEI category id "selrivio:grande_obra"; this object must be the same one used when
     * registering and adding recipes.
     */
    public static final RecipeType<Receita> TIPO =
            RecipeType.create("selrivio", "grande_obra", Receita.class);

    /**
     * A 160×58 area. The output slot sits at x 138 no matter how many slots come before it.
     */
    private static final int L = 160;
    private static final int A = 58;
    private static final int SAIDA_X = 138;
    private static final int SLOT_Y = 5;

    private final IDrawable icone;

    /** mostrar: itens exibidos como catalisadores, antes das entradas. */
    public record Receita(List<List<ItemStack>> entradas, List<ItemStack> mostrar,
                          ItemStack saida, Component titulo, Component linha, int cor) {}

    public CategoriaGrandeObraJei(IGuiHelper ajuda) {
        icone = ajuda.createDrawableItemStack(new ItemStack(ModBlocks.ATANOR.get()));
    }

    @Override public RecipeType<Receita> getRecipeType() { return TIPO; }
    @Override public Component getTitle() { return Component.translatable("selrivio.jei.obra"); }
    @Override public IDrawable getIcon() { return icone; }
    @Override public int getWidth() { return L; }
    @Override public int getHeight() { return A; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder b, Receita r, IFocusGroup focos) {
        // Slot i of the row lands at x 1 + 18·i. With one catalyst and two inputs, the slots sit
        // at 1, 19 and 37.
        int x = 1;
        for (ItemStack s : r.mostrar()) {
            b.addSlot(RecipeIngredientRole.CATALYST, x, SLOT_Y).addItemStack(s);
            x += 18;
        }
        for (List<ItemStack> e : r.entradas()) {
            // addItemStacks puts every alternative in the list into this single slot.
            b.addSlot(RecipeIngredientRole.INPUT, x, SLOT_Y).addItemStacks(e);
            x += 18;
        }
        b.addSlot(RecipeIngredientRole.OUTPUT, SAIDA_X, SLOT_Y).addItemStack(r.saida());
    }

    @Override
    public void draw(Receita r, IRecipeSlotsView slots, GuiGraphics g, double mx, double my) {
        // n and the 1 + i·18 positions repeat the layout from setRecipe. The first
        // mostrar().size() frames get style 5 and the rest get style 0.
        int n = r.mostrar().size() + r.entradas().size();
        for (int i = 0; i < n; i++) {
            // Os itens de "mostrar" usam o estilo de catalisador; as entradas, o comum.
            TemaAstra.slot(g, 1 + i * 18, SLOT_Y, i < r.mostrar().size() ? 5 : 0);
        }
        TemaAstra.slot(g, SAIDA_X, SLOT_Y, TemaAstra.SLOT_SAIDA);
        TemaAstra.seta(g, 108, SLOT_Y, 1f);
        Font font = net.minecraft.client.Minecraft.getInstance().font;
        TemaAstra.textoAjustado(g, font, r.titulo(), 1, 30, 158, 0xFF000000 | r.cor(), true);
        TemaAstra.textoAjustado(g, font, r.linha(), 1, 42, 158, 0xFF5E5470, false);
    }

    // =========================================================================
    // RECEITAS
    // =========================================================================

    public static List<Receita> receitas() {
        List<Receita> l = new ArrayList<>();
        ItemStack sal = new ItemStack(ModItems.SAL.get());
        ItemStack enx = new ItemStack(ModItems.ENXOFRE.get());
        // These are base stacks. Per-phase counts go through copyWithCount, so these three keep
        // their own count across the loop.
        ItemStack merc = new ItemStack(ModItems.MERCURIO.get());

        // CALCINAÇÃO: blocos comuns viram Sal.
        l.add(new Receita(
                List.of(List.of(new ItemStack(Items.COBBLESTONE, 32), new ItemStack(Items.DIRT, 32),
                        new ItemStack(Items.NETHERRACK, 32), new ItemStack(Items.ROTTEN_FLESH, 32),
                        new ItemStack(Items.COBBLED_DEEPSLATE, 32), new ItemStack(Items.GRAVEL, 32))),
                List.of(), sal,
                Component.translatable("selrivio.jei.calcinacao"),
                Component.translatable("selrivio.jei.calcinacao.linha"),
                0xE8E4F0));

        // ALQUIMICOS: condensados nos Extratores.
        l.add(new Receita(List.of(), List.of(new ItemStack(ModBlocks.EXTRATOR_FOGUX.get())), enx,
                Component.translatable("selrivio.jei.condensacao"),
                Component.translatable("selrivio.jei.condensacao.linha"), 0xFFB04A));
        // Condensation recipes have no inputs at all. The row holds only the extractor as a
        // catalyst and the alchemical as the output.
        l.add(new Receita(List.of(), List.of(new ItemStack(ModBlocks.EXTRATOR_AGUIX.get())), merc,
                Component.translatable("selrivio.jei.destilacao"),
                Component.translatable("selrivio.jei.destilacao.linha"), 0x62D6FF));

        // PEDRA: uma receita por grau - o que entra (alquímicos + grau anterior) e
        // o que sai. Os valores vêm das FASES do Atanor.
        for (int f = 1; f <= 4; f++) {
            // The loop reads FASES[1] through FASES[4], so the array needs at least five entries.
            // The chance and centre tables are read one index lower, at f − 1.
            AtanorBlockEntity.Fase fase = AtanorBlockEntity.FASES[f];
            List<List<ItemStack>> ent = new ArrayList<>();
            // From the second grade on, the previous grade's item is the first input. Each
            // alchemical is added only when the phase asks for more than zero of it. So for f > 1,
            // a phase that uses only Sal and Mercúrio yields three input slots.
            if (f > 1) ent.add(List.of(GrauObra.item(f - 1)));
            if (fase.sal() > 0) ent.add(List.of(sal.copyWithCount(fase.sal())));
            if (fase.enxofre() > 0) ent.add(List.of(enx.copyWithCount(fase.enxofre())));
            if (fase.mercurio() > 0) ent.add(List.of(merc.copyWithCount(fase.mercurio())));
            ItemStack saida = GrauObra.item(f);
            // The output count is the phase's yield. setCount changes the stack returned by
            // GrauObra.item(f), and that stack becomes the record's output.
            saida.setCount(fase.rende());
            // The title takes the grade name and the phase duration. The second line takes the
            // rounded base chance and the base centre divided by 10.
            l.add(new Receita(ent, List.of(), saida,
                    Component.translatable("selrivio.jei.fase", GrauObra.nome(f), fase.segundos()),
                    Component.translatable("selrivio.jei.janela",
                            Math.round(AtanorAlquimiaLogica.CHANCE_BASE[f - 1]),
                            AtanorAlquimiaLogica.CENTRO_BASE[f - 1] / 10),
                    GrauObra.COR[f]));
        }

        // TRANSMUTAÇÃO: consulta a tabela do Atanor - uma receita por metal de entrada.
        ItemStack pedra = new ItemStack(ModItems.PEDRA_FILOSOFAL.get());
        // Candidate metal forms are grouped by metal; the grouping only affects the order in which
        // recipes are added.
        ItemStack[][] metais = {
                {new ItemStack(Items.COPPER_INGOT), new ItemStack(Items.RAW_COPPER), new ItemStack(Items.COPPER_BLOCK)},
                {new ItemStack(Items.IRON_INGOT), new ItemStack(Items.RAW_IRON),
                        new ItemStack(Items.IRON_BLOCK), new ItemStack(Items.IRON_NUGGET)}};
        for (ItemStack[] grupo : metais) {
            for (ItemStack de : grupo) {
                AtanorBlockEntity.Transmutacao tr = AtanorBlockEntity.transmutacao(de);
                // A null lookup means the table has no transmutation for that stack, and the stack
                // is skipped. So only stacks the Atanor table accepts produce a recipe.
                if (tr != null) {
                    // Each transmutation shows the Pedra Filosofal as the catalyst and the metal
                    // as the sole input. It passes the entry's fogux and aguix values to the
                    // description line.
                    l.add(new Receita(List.of(List.of(de)), List.of(pedra), tr.para(),
                            Component.translatable("selrivio.jei.transmutacao"),
                            Component.translatable("selrivio.jei.transmutacao.linha",
                                    tr.fogux(), tr.aguix()),
                            0xFF6A50));
                }
            }
        }
        return l;
    }
}
