/*
 * Armor item that keeps an integer vision mode under "ModoVisao" in its item data. Shift plus
 * right click advances the mode through 0..3 on the server and shows the new mode's translated
 * name in the action bar. The tooltip reads the same key and shows the current mode.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Capacete Astral: guarda um modo de visao nos dados do item ({@code ModoVisao}),
 * trocado com shift + clique direito entre quatro modos.
 */
public class CapaceteAstralItem extends ArmorItem {

    public CapaceteAstralItem(Holder<ArmorMaterial> material, ArmorItem.Type tipo,
                              Properties properties) {
        super(material, tipo, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Shift + clique direito avanca para o proximo modo e avisa o jogador.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                // A missing key reads as 0, so the first switch on a fresh helmet goes to mode 1.
                int modoAtual = DadosItem.ler(stack).getInt("ModoVisao");
                // This wraps after the last mode: 3 becomes (3 + 1) % 4 = 0.
                modoAtual = (modoAtual + 1) % 4;
                // The lambda below needs an effectively final copy of the value.
                final int novoModo = modoAtual;
                DadosItem.editar(stack, t -> t.putInt("ModoVisao", novoModo));
                Component nomeModo = Component
                        .translatable("selrivio.capacete.modo." + modoAtual);
                player.displayClientMessage(Component
                        .translatable("selrivio.capacete_astral.capacete_astral_filtro_s", nomeModo), true);
            }
            // Success is returned on both sides, even though only the server writes the data.
            return InteractionResultHolder.success(stack);
        }
        // Without shift, the normal armor use applies.
        return super.use(level, player, hand);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexto,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, contexto, tooltip, flag);
        int modoAtual = DadosItem.ler(stack).getInt("ModoVisao");
        Component nomeModo = Component
                .translatable("selrivio.capacete.modo." + Math.floorMod(modoAtual, 4));
        tooltip.add(Component.translatable("selrivio.capacete_astral.filtro_ativo_s", nomeModo));
        tooltip.add(Component.translatable("selrivio.capacete_astral.shift_clique_direito_no_ar"));
    }
}
