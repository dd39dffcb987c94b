/*
 * Draws the transmutador's window: two energy bars, a progress arrow, a cobblestone hint in the
 * empty input slot, a coloured status line and hover tooltips. Every value comes from the menu's
 * synced data and slots. The status is worked out again on the client from the same cost of 25 and
 * the same recipe inputs that the block entity's tick uses.
 */
package com.selrivio;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TransmutadorScreen extends TelaAstra<TransmutadorMenu> {

    /**
     * Offsets from the window's corner, shared by the drawing and the hover tests so both cover
     * the same areas.
     */
    private static final int FOGUX_X = 8, AGUIX_X = 20, BARRA_Y = 18, BARRA_L = 10, BARRA_A = 52;
    private static final int SETA_X = 80, SETA_Y = 35;
    private static final int STATUS_X = 34, STATUS_Y = 58;
    private static final ItemStack FANTASMA = new ItemStack(Items.COBBLESTONE);

    public TransmutadorScreen(TransmutadorMenu menu, Inventory playerInv, Component title) {
        super(menu, playerInv, title);
    }

    @Override
    protected int estiloSlot(Slot slot) {
        // Menu slot 1, the output, gets the output style.
        return slot.index == 1 ? TemaAstra.SLOT_SAIDA : TemaAstra.SLOT_NORMAL;
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        // Both bars use the block entity's MAX_ENERGIA as full scale.
        int max = menu.blockEntity.MAX_ENERGIA;
        TemaAstra.barra(g, leftPos + FOGUX_X, topPos + BARRA_Y, BARRA_L, BARRA_A, menu.getEnergiaFogux(), max, TemaAstra.Barra.FOGUX);
        TemaAstra.barra(g, leftPos + AGUIX_X, topPos + BARRA_Y, BARRA_L, BARRA_A, menu.getEnergiaAguix(), max, TemaAstra.Barra.AGUIX);
        // The hint uses the input slot's own menu position, 56 by 35.
        if (menu.getSlot(0).getItem().isEmpty())
            TemaAstra.fantasma(g, FANTASMA, leftPos + 56, topPos + 35);
        // The arrow takes a fraction from 0 to 1, so 12 of 24 pixels gives 0.5.
        TemaAstra.seta(g, leftPos + SETA_X, topPos + SETA_Y, menu.getProgressoSeta() / 24.0F);
    }

    /** 0=ocioso, 1=sem energia, 2=operando, 3=aguardando saída livre */
    private int situacao() {
        // Any input other than cobblestone and netherrack is treated as needing the second energy,
        // which fits dirt and sand, the only other inputs the slot accepts. With enough energy,
        // state 3 is chosen whenever the scaled progress is 0, which includes the server holding
        // the counter at 0 while the output is blocked.
        ItemStack in = menu.getSlot(0).getItem();
        if (in.isEmpty()) return 0;
        boolean fogux = menu.getEnergiaFogux() >= 25;
        boolean aguix = menu.getEnergiaAguix() >= 25;
        boolean energia = in.is(Items.COBBLESTONE) ? (fogux || aguix)
                : in.is(Items.NETHERRACK) ? fogux : aguix;
        if (!energia) return 1;
        return menu.getProgressoSeta() > 0 ? 2 : 3;
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // The state number also picks the translation key suffix, 0 to 3.
        int sit = situacao();
        int cor = switch (sit) {
            case 2 -> -8589188;   // operando
            case 0 -> -6452288;   // ocioso
            default -> -15811;    // sem energia / aguardando saída
        };
        // A dark square with a smaller square of the state colour inside forms the status light.
        g.fill(STATUS_X, STATUS_Y + 2, STATUS_X + 4, STATUS_Y + 6, -16120048);
        g.fill(STATUS_X + 1, STATUS_Y + 3, STATUS_X + 3, STATUS_Y + 5, cor);
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.transmutador.status." + sit),
                STATUS_X + 7, STATUS_Y, imageWidth - STATUS_X - 15, cor, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        int max = menu.blockEntity.MAX_ENERGIA;
        // The recipe list shows over the arrow's 24 by 17 area, or over the input slot while it is
        // empty.
        if (sobre(mx, my, FOGUX_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font,
                    List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, menu.getEnergiaFogux(), max)), mx, my);
        } else if (sobre(mx, my, AGUIX_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font,
                    List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, menu.getEnergiaAguix(), max)), mx, my);
        } else if (sobre(mx, my, SETA_X, SETA_Y, 24, 17)
                || (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem())) {
            TemaAstra.dica(g, font, List.of(
                    Component.translatable("selrivio.transmutador.receitas"),
                    Component.translatable("selrivio.transmutador.receita_fogux_1").withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.transmutador.receita_fogux_2").withStyle(ChatFormatting.GOLD),
                    Component.translatable("selrivio.transmutador.receita_aguix_1").withStyle(ChatFormatting.AQUA),
                    Component.translatable("selrivio.transmutador.receita_aguix_2").withStyle(ChatFormatting.AQUA),
                    Component.translatable("selrivio.transmutador.receita_aguix_3").withStyle(ChatFormatting.AQUA)
            ), mx, my);
        }
    }
}
