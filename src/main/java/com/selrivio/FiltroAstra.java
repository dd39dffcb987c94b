package com.selrivio;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Lógica compartilhada dos FILTROS das engrenagens automáticas.
 * Modos de correspondência:
 * <ul>
 *   <li>ITEM  — mesmo item (sem componentes/encantamentos)</li>
 *   <li>EXATO — item idêntico, incluindo todos os componentes</li>
 *   <li>MOD   — mesmo mod (namespace de id)</li>
 *   <li>TAG   — mesmo item ou alguma tag em comum</li>
 *   <li>NOME  — o item CONTÉM o texto do filtro (busca por substring no nome
 *               exibido ou no id, sem diferenciar caixa)</li>
 * </ul>
 */
public final class FiltroAstra {
    private FiltroAstra() {}

    public static final int ITEM = 0, EXATO = 1, MOD = 2, TAG = 3, NOME = 4;
    /** Total de modos de correspondência dos filtros. */
    public static final int TOTAL_MODOS = 5;

    public static int proximoModo(int modo) {
        // Cycles 0..4 and wraps back to ITEM. Adding a mode requires raising TOTAL_MODOS.
        return (modo + 1) % TOTAL_MODOS;
    }

    /**
     * Unknown values fall back to "item", matching the default branch in corresponde.
     */
    private static String idModo(int modo) {
        return switch (modo) {
            case EXATO -> "exato";
            case MOD -> "mod";
            case TAG -> "tag";
            case NOME -> "nome";
            default -> "item";
        };
    }

    /** Nome curto do modo (botão, linha na aba do armário). */
    public static Component nomeCurto(int modo) {
        return Component.translatable("selrivio.filtro.modo." + idModo(modo));
    }

    /** Descrição longa do modo (tooltip do botão). */
    public static Component descricao(int modo) {
        return Component.translatable("selrivio.filtro.descricao",
                Component.translatable("selrivio.filtro.descricao." + idModo(modo)))
                .withStyle(ChatFormatting.GOLD);
    }

    /** O item "alvo" casa com o filtro "padrão" no modo dado? Filtro vazio ou
     *  amostra vazia nunca casa. */
    public static boolean corresponde(ItemStack filtro, ItemStack alvo, int modo) {
        if (filtro.isEmpty() || alvo.isEmpty()) return false;
        return switch (modo) {
            case EXATO -> ItemStack.isSameItemSameComponents(filtro, alvo);
            case MOD -> {
                ResourceLocation a = BuiltInRegistries.ITEM.getKey(filtro.getItem());
                ResourceLocation b = BuiltInRegistries.ITEM.getKey(alvo.getItem());
                yield a != null && b != null && a.getNamespace().equals(b.getNamespace());
            }
            case TAG -> {
                // Identical items match even when neither has any tags.
                if (filtro.getItem() == alvo.getItem()) yield true;
                yield filtro.getTags().anyMatch(alvo::is);
            }
            case NOME -> {
                // The filter's display name is the search text, lower-cased and trimmed; a blank
                // name never matches.
                String padrao = filtro.getHoverName().getString().toLowerCase().trim();
                if (padrao.isEmpty()) yield false;
                if (alvo.getHoverName().getString().toLowerCase().contains(padrao)) yield true;
                // Id "amigável": "dark_oak" casa mesmo se o nome exibido for outro
                // idioma — só o caminho do id, não o namespace ("mod").
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(alvo.getItem());
                // Underscores become spaces, so a pattern like "dark oak" matches the path
                // dark_oak.
                yield id != null && id.getPath().replace('_', ' ').contains(padrao);
            }
            // ITEM and any unrecognised mode compare the item only, ignoring components and count.
            default -> filtro.getItem() == alvo.getItem();
        };
    }

    /** Algum filtro do handler não-vazio casa com o padrão? */
    public static boolean algumCorresponde(IItemHandler filtros, ItemStack alvo, int modo) {
        for (int i = 0; i < filtros.getSlots(); i++) {
            if (corresponde(filtros.getStackInSlot(i), alvo, modo)) return true;
        }
        return false;
    }

    /** Todos os filtros vazios = roteamento permissivo
     *  (a engrenagem não será travada por filtros em branco). */
    public static boolean filtroVazio(IItemHandler filtros) {
        for (int i = 0; i < filtros.getSlots(); i++) {
            if (!filtros.getStackInSlot(i).isEmpty()) return false;
        }
        return true;
    }

    /**
     * O item/fluido segue para a máquina? BLACKLIST (padrão): PASSA se NÃO bate nos
     * filtros — "que não quero". WHITELIST: passa só quem BATE.
     */
    public static boolean passa(IItemHandler filtros, ItemStack alvo, int modo, boolean whitelist) {
        // With every slot empty, even whitelist mode lets everything through instead of blocking
        // it all.
        if (filtroVazio(filtros)) return true;   // vazio = deixa tudo passar (nada a excluir)
        boolean bate = algumCorresponde(filtros, alvo, modo);
        return whitelist ? bate : !bate;
    }
}
