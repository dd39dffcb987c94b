/*
 * Adds a gray translated hint line to the dragon scale item's tooltip; its color comes from the
 * handler in EscamasCliente.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** Escama de dragão, tingida no cliente pela cor de {@link EscamasDragao#cor}. */
public class EscamaDragaoItem extends Item {
    public EscamaDragaoItem(Properties propriedades) {
        super(propriedades);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> tooltip,
                                TooltipFlag flag) {
        // The hint goes in before the lines added by the superclass.
        tooltip.add(Component.translatable("selrivio.escamas.dica.escama").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, contexto, tooltip, flag);
    }
}
