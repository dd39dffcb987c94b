/*
 * Draws the screen for the automatic bin menu on top of the shared TelaAstra base. The background
 * gets a pulsing red square behind the machine slot, a framed slot, and a bin icon while the slot
 * is empty. Two translated text lines appear in the label layer, and hovering the empty slot shows
 * a tooltip.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class LixeiraAutomaticaScreen extends TelaAstra<LixeiraAutomaticaMenu> {

    public LixeiraAutomaticaScreen(LixeiraAutomaticaMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    @Override
    protected int estiloSlot(Slot slot) {
        // Slot 0 is the machine slot and gets frame style 4; every player slot uses style 0.
        return slot.index == 0 ? 4 : 0;
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {

        // The machine slot sits at (80, 35) and is 16 pixels wide, so (88, 43) is its centre.
        int cx = leftPos + 88;
        int cy = topPos + 43;
        long t = Util.getMillis();
        // Draws six nested translucent squares, with half-sizes from 18 down to 13. Adding r to
        // the sine phase keeps each ring out of step with the others.
        for (int r = 18; r >= 13; r--) {
            float pulso = 0.5f + 0.5f * (float) Math.sin(t / 300.0 + r);
            // pulso ranges from 0 to 1, so the alpha ranges from 20 to 50. It is shifted into the
            // top byte of the 0x7A0E0E colour.
            int a = (int) (20 + 30 * pulso);
            g.fill(cx - r, cy - r, cx + r, cy + r, (a << 24) | 0x7A0E0E);
        }

        TemaAstra.slot(g, leftPos + 80, topPos + 35, 4);

        if (menu.getSlot(0).getItem().isEmpty()) {
            // The icon is drawn only while the slot holds nothing, so an inserted item is never
            // covered.
            TemaAstra.icone(g, TemaAstra.IC_LIXO, leftPos + 84, topPos + 39);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {

        TemaAstra.textoAjustadoCentrado(g, font,
            Component.translatable("selrivio.lixeira_automatica.aviso_itens_eliminados_para_sempre"),
            imageWidth / 2, 21, imageWidth - 16, 0xFFFF5A5A, false);

        TemaAstra.textoAjustadoCentrado(g, font,
            Component.translatable("selrivio.lixeira_automatica.dica_funis"),
            imageWidth / 2, 58, imageWidth - 16, 0xFF9D8BC0, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // The tooltip shows only over machine slot 0 when it is empty.
        if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            TemaAstra.dica(g, font, List.of(
                Component.translatable("selrivio.lixeira_automatica.slot_dica")), mx, my);
        }
    }
}
