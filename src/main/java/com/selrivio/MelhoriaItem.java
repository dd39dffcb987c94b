/*
 * Builds the hover tooltip of an upgrade item from translation keys. A gold type line and a gray
 * description are keyed by the item's registry path. At most one hint follows, picked by matching
 * the constructor's tipo string. Wireless variants also get a range line picked from level words
 * in tipo.
 */
package com.selrivio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class MelhoriaItem extends Item {
    /**
     * Only steers which hint lines appear; the text shown always comes from translation keys,
     * never from this string.
     */
    private final String tipo;
    private final String descricao;

    public MelhoriaItem(Properties properties, String tipo, String descricao) {
        super(properties);
        this.tipo = tipo;
        this.descricao = descricao;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> linhas, TooltipFlag flag) {
        // Lines are appended to linhas in call order, so the type line always precedes the
        // description and hints.
        Consumer<Component> tooltip = linhas::add;
        // Each registered upgrade needs lang entries tooltip.selrivio.<path>.tipo and .desc.
        // Without them, the raw keys are shown.
        String id = BuiltInRegistries.ITEM.getKey(this).getPath();

        // The type name is its own translatable argument, so it is localized separately from the
        // surrounding label.
        tooltip.accept(Component.translatable("selrivio.melhoria.tipo_s", Component.translatable("tooltip.selrivio." + id + ".tipo")).withStyle(ChatFormatting.GOLD));
        tooltip.accept(Component.translatable("tooltip.selrivio." + id + ".desc").withStyle(ChatFormatting.GRAY));
        // The first matching branch wins. A tipo containing both "Stack" and "Sem Fio" shows only
        // the multiplier hint.
        if (tipo.contains("Stack")) {
            tooltip.accept(Component.translatable("selrivio.melhoria.dica_maximo_de_3_multiplicadores").withStyle(ChatFormatting.DARK_AQUA));
        } else if (tipo.contains("Slots")) {
            tooltip.accept(Component.translatable("selrivio.melhoria.dica_acumula_com_outros_cartoes").withStyle(ChatFormatting.DARK_AQUA));
        } else if (tipo.equals("Void")) {
             tooltip.accept(Component.translatable("selrivio.melhoria.cuidado_destroi_permanentemente_o_excesso").withStyle(ChatFormatting.DARK_RED));
        } else if (tipo.equals("Terminal")) {
            tooltip.accept(Component.translatable("selrivio.melhoria.instale_no_terminal_da_visao").withStyle(ChatFormatting.DARK_PURPLE));
        } else if (tipo.contains("Sem Fio")) {
            tooltip.accept(Component.translatable("selrivio.melhoria.instale_no_observador_astra").withStyle(ChatFormatting.DARK_PURPLE));

            // Higher tiers are tested first. "Sem Fio Nível 3" reaches the Overworld/Nether/End
            // line, and a tipo with no tier word falls to the same-dimension line.
            if (tipo.contains("Nível 4") || tipo.contains("Universal")) {
                tooltip.accept(Component.translatable("selrivio.melhoria.conexao_qualquer_dimensao_inter_mods").withStyle(ChatFormatting.LIGHT_PURPLE));
            } else if (tipo.contains("Nível 3") || tipo.contains("Elite")) {
                tooltip.accept(Component.translatable("selrivio.melhoria.conexao_overworld_nether_e_the").withStyle(ChatFormatting.GREEN));
            } else if (tipo.contains("Nível 2") || tipo.contains("Avançado")) {
                tooltip.accept(Component.translatable("selrivio.melhoria.conexao_overworld_e_nether").withStyle(ChatFormatting.RED));
            } else {
                tooltip.accept(Component.translatable("selrivio.melhoria.conexao_apenas_na_mesma_dimensao").withStyle(ChatFormatting.AQUA));
            }
        }

        // Runs last, so any lines the base class adds come after this item's own.
        super.appendHoverText(stack, contexto, linhas, flag);
    }
}
