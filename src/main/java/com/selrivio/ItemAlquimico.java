package com.selrivio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base dos itens de alquimia. A dica do item vem sempre por chave de tradução: o id de descrição do
 * item seguido de {@code .dica}, mostrada em cinza.
 */
public class ItemAlquimico extends Item {

    public ItemAlquimico(Item.Properties props) {
        super(props);
    }

    /**
     * Adds exactly one gray line per hover, whatever the stack holds. The key is the description
     * id plus ".dica"; without a translation the raw key is shown.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> linhas, TooltipFlag flag) {
        Consumer<Component> dica = linhas::add;
        dica.accept(Component.translatable(getDescriptionId() + ".dica").withStyle(ChatFormatting.GRAY));
    }
}
