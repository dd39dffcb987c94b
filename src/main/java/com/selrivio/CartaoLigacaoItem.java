/*
 * Card item that, when used on a block holding a StorageVisualizerBlockEntity, stores that block's
 * coordinates as LinkX, LinkY and LinkZ in its item data and tells the player. On any other block
 * it passes. The tooltip shows the stored target, or a hint while the card is blank.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class CartaoLigacaoItem extends Item {

    public CartaoLigacaoItem(Properties properties) {
        // Limited to one per stack, so each card carries its own link.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();

        if (level.getBlockEntity(pos) instanceof StorageVisualizerBlockEntity) {
            if (!level.isClientSide) {
                ItemStack stack = context.getItemInHand();
                // A second use on another visualizer overwrites the earlier coordinates.
                DadosItem.editar(stack, tag -> {
                    tag.putInt("LinkX", pos.getX());
                    tag.putInt("LinkY", pos.getY());
                    tag.putInt("LinkZ", pos.getZ());
                });
                context.getPlayer().sendSystemMessage(Component.translatable("selrivio.cartao_ligacao.astra_endereco_do_visualizador_copiado"));
            }
            // Returned on the client as well, so both sides treat the click as handled.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> tooltip, TooltipFlag flag) {
        // The presence of LinkX alone marks the card as linked.
        if (DadosItem.tem(stack, "LinkX")) {
            CompoundTag tag = DadosItem.ler(stack);
            tooltip.add(Component.translatable("selrivio.cartao_ligacao.status_linkado"));
            tooltip.add(Component.translatable("selrivio.cartao_ligacao.alvo_x_s_y_s", tag.getInt("LinkX"), tag.getInt("LinkY"), tag.getInt("LinkZ")));
        } else {
            tooltip.add(Component.translatable("selrivio.cartao_ligacao.status_em_branco"));
            tooltip.add(Component.translatable("selrivio.cartao_ligacao.clique_num_storage_visualizer_para"));
        }
    }
}
