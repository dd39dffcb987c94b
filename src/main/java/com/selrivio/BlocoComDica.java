package com.selrivio;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Bloco que acrescenta linhas próprias ao tooltip do seu item. O {@link ItemDoBloco} repassa a chamada
 * de tooltip ao bloco quando ele implementa esta interface.
 */
public interface BlocoComDica {

    /** Acrescenta as linhas de tooltip do bloco para a pilha dada. */
    void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> dica, TooltipFlag flag);

    /** BlockItem que repassa {@link #appendHoverText} pro próprio bloco quando ele implementa {@code BlocoComDica}. */
    class ItemDoBloco extends BlockItem {
        public ItemDoBloco(Block bloco, Item.Properties propriedades) {
            super(bloco, propriedades);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext contexto, List<Component> dica, TooltipFlag flag) {
            // The default BlockItem tooltip already forwards to the block, so it is written only once.
            // Blocks that don't implement the interface just get the default tooltip, so this item
            // class can be used for any block.
            if (getBlock() instanceof BlocoComDica bloco) {
                bloco.appendHoverText(stack, contexto, dica, flag);
            } else {
                super.appendHoverText(stack, contexto, dica, flag);
            }
        }
    }
}
