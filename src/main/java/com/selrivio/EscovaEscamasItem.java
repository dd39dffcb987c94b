package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Escova de escamas: clique direito no ar escova o dragão vestido no ombro; usada num companheiro,
 * escova-o (ver {@code EscamasDragao#interagir}). Perde um ponto de durabilidade por escovada.
 */
public class EscovaEscamasItem extends Item {

    /**
     * Each successful brushing costs 1 point, so a new brush gives 64 brushings before a repair.
     */
    public static final int DURABILIDADE = 64;

    public EscovaEscamasItem(Properties propriedades) {
        super(propriedades);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player jogador, InteractionHand mao) {
        ItemStack s = jogador.getItemInHand(mao);
        // Harvesting runs only on the server; on the client the click just returns success.
        if (!level.isClientSide && jogador instanceof ServerPlayer sp) {
            EscamasDragao.escovarOmbro(sp, s, mao);
        }
        // Sempre consome o clique.
        return InteractionResultHolder.sidedSuccess(s, level.isClientSide);
    }

    /** Reparo na bigorna com lingote de cobre. */
    @Override
    public boolean isValidRepairItem(ItemStack escova, ItemStack material) {
        // Any copper ingot repairs the brush; the stack being repaired is not checked.
        return material.is(Items.COPPER_INGOT);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("selrivio.escamas.dica.escova")
                .withStyle(ChatFormatting.GRAY));
        // The scales per brushing and its fogux and aguix cost come from DadosDragao.
        tooltip.add(Component.translatable("selrivio.escamas.dica.escova2",
                        DadosDragao.ESCAMAS_POR_MUDA, DadosDragao.CUSTO_ESCOVAR, DadosDragao.CUSTO_ESCOVAR)
                .withStyle(ChatFormatting.DARK_PURPLE));
        super.appendHoverText(stack, contexto, tooltip, flag);
    }
}
