/*
 * Item for dragon upgrades. Each instance has one Tipo, which sets both its stack limit and the
 * translation keys used in its tooltip. tipoDe reads the Tipo back from any stack. The tooltip
 * adds a description, a stack-limit line for stackable kinds, a usage line, and an optional second
 * description.
 */
package com.selrivio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public class MelhoriaDragaoItem extends Item {

    /**
     * id is inserted into translation keys, and maximo becomes the item's stack limit.
     */
    public enum Tipo {
        COLETA("coleta", 1),
        BAFO("bafo", 1),
        EMPILHAMENTO("empilhamento", 4),
        ESPACO("espaco", 4),
        ALIMENTACAO("alimentacao", 1);
        public final String id;
        public final int maximo;
        Tipo(String id, int maximo) { this.id = id; this.maximo = maximo; }
    }

    public final Tipo tipo;

    public MelhoriaDragaoItem(Properties propriedades, Tipo tipo) {
        // The stack size comes from the type; for example, EMPILHAMENTO and ESPACO stack to 4, and
        // the others to 1.
        super(propriedades.stacksTo(tipo.maximo));
        this.tipo = tipo;
    }

    @Nullable
    public static Tipo tipoDe(ItemStack s) {
        // Returns null for any stack whose item is not a dragon upgrade.
        return s.getItem() instanceof MelhoriaDragaoItem m ? m.tipo : null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> linhas, TooltipFlag flag) {
        Consumer<Component> tooltip = linhas::add;
        // The key is built from the id; for example, BAFO gives
        // "selrivio.dragao.melhoria.bafo.desc".
        tooltip.accept(Component.translatable("selrivio.dragao.melhoria." + tipo.id + ".desc")
            .withStyle(ChatFormatting.GRAY));
        // The limit line appears only for types that stack above 1.
        if (tipo.maximo > 1) {
            tooltip.accept(Component.translatable("selrivio.dragao.melhoria.empilha", tipo.maximo)
                .withStyle(ChatFormatting.DARK_AQUA));
        }

        tooltip.accept(Component.translatable("selrivio.dragao.melhoria.onde").withStyle(DicasAstra.ACAO));
        super.appendHoverText(stack, contexto, linhas, flag);

        String mais = "selrivio.dragao.melhoria." + tipo.id + ".desc2";
        // The key check runs first and short-circuits, so DicasAstra.detalhes is only reached when
        // a desc2 translation exists.
        if (Language.getInstance().has(mais) && DicasAstra.detalhes(tooltip)) {
            tooltip.accept(Component.translatable(mais).withStyle(DicasAstra.NOTA));
        }
    }

}
