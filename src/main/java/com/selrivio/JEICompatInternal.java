package com.selrivio;

import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;

import net.minecraft.world.item.ItemStack;

/** Interage com o JEI — pesquisa, item sob o mouse e foco da pesquisa. Só é chamada quando o JEI
 *  está carregado. */
public class JEICompatInternal {
    /**
     * While jeiRuntime is null, setting the filter does nothing and reading it gives empty text.
     */
    public static void setFilterText(String text) {
        if (SelriVioJEIPlugin.jeiRuntime != null) {
            SelriVioJEIPlugin.jeiRuntime.getIngredientFilter().setFilterText(text);
        }
    }

    public static String getFilterText() {
        if (SelriVioJEIPlugin.jeiRuntime != null) {
            return SelriVioJEIPlugin.jeiRuntime.getIngredientFilter().getFilterText();
        }
        return "";
    }

    /** Item sob o mouse no JEI: primeiro na lista, depois nos favoritos e por fim na tela de receitas.
     *  Qualquer falha na consulta conta como "nenhum item" (vazio). */
    public static ItemStack itemDebaixoDoRato() {
        // Read the static once into a local so the null check and every later use see the same
        // runtime.
        var rt = SelriVioJEIPlugin.jeiRuntime;
        if (rt == null) return ItemStack.EMPTY;
        try {
            ItemStack s = rt.getIngredientListOverlay()
                    .getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
            // An overlay may answer null or an empty stack; both fall through to the next source.
            if (s != null && !s.isEmpty()) return s;
            // Favoritos do JEI: um item apontado ali também vale como o item procurado.
            s = rt.getBookmarkOverlay().getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
            if (s != null && !s.isEmpty()) return s;
            Optional<ItemStack> r = rt.getRecipesGui()
                    .getIngredientUnderMouse(VanillaTypes.ITEM_STACK);
            // The recipes screen answers with an Optional, unlike the two overlays.
            if (r.isPresent() && !r.get().isEmpty()) return r.get();
        } catch (Throwable ignorada) {}
        return ItemStack.EMPTY;
    }

    /**
     * O foco está na barra de PESQUISA da lista do JEI? Captura <b>Throwable, não Exception</b>,
     * para também engolir erros de ligação (LinkageError, AbstractMethodError) de outras versões do
     * JEI; na dúvida, "sem foco".
     */
    public static boolean pesquisaComFoco() {
        var rt = SelriVioJEIPlugin.jeiRuntime;
        try {
            // TUDO dentro do try: a própria consulta ao sobreposto pode lançar.
            return rt != null && rt.getIngredientListOverlay().hasKeyboardFocus();
        } catch (Throwable ignorada) {
            return false;
        }
    }
}
