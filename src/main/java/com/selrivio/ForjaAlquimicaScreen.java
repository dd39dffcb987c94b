/*
 * Client screen for the alchemical forge. It draws vertical FOGUX and XP gauges, plus either a
 * durability bar or a placeholder pickaxe for the single slot, a coloured status line and hover
 * tooltips. Stored values come from the menu's synced data, while the maximums are read from the
 * menu's block entity. situacao() repeats the forge's per-cycle cost of 10 FOGUX and 2 XP to
 * choose one of five translated status keys. desenharRotulos uses that same code to pick the dot
 * and text colour.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ForjaAlquimicaScreen extends TelaAstra<ForjaAlquimicaMenu> {

    /**
     * The drawing code and the hover tests share these bar positions and sizes, so a bar is moved
     * by changing only these values.
     */
    private static final int FOGUX_X = 9, XP_X = 155, BARRA_Y = 18, BARRA_L = 12, BARRA_A = 52;
    private static final int STATUS_X = 30, STATUS_Y = 58;

    private static final ItemStack FANTASMA = new ItemStack(Items.DIAMOND_PICKAXE);

    public ForjaAlquimicaScreen(ForjaAlquimicaMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
    }

    private int fogux() { return menu.data.get(0); }
    private int xp() { return menu.data.get(1); }

    @Override
    protected int estiloSlot(Slot s) {
        // Slot 0, the forge input, gets style 4; all other slots use style 0.
        return s.index == 0 ? 4 : 0;
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        ForjaAlquimicaBlockEntity be = menu.blockEntity;

        TemaAstra.barra(g, leftPos + FOGUX_X, topPos + BARRA_Y, BARRA_L, BARRA_A, fogux(), be.MAX_FOGUX, TemaAstra.Barra.FOGUX);
        TemaAstra.barra(g, leftPos + XP_X, topPos + BARRA_Y, BARRA_L, BARRA_A, xp(), be.MAX_XP, TemaAstra.Barra.XP);

        // Fantasma da ferramenta alvo enquanto vazio
        ItemStack s = menu.getSlot(0).getItem();
        if (s.isEmpty()) TemaAstra.fantasma(g, FANTASMA, leftPos + 80, topPos + 35);

        // Durabilidade do item no slot de entrada
        if (!s.isEmpty() && s.isDamageableItem()) {
            int maxDur = s.getMaxDamage();
            // Remaining durability: for example, a max of 1561 with damage 400 fills 1161 of 1561.
            int dur = maxDur - s.getDamageValue();
            TemaAstra.barra(g, leftPos + 62, topPos + 23, 52, 5, dur, maxDur, TemaAstra.Barra.XP);
        }
    }

    /**
     * Status codes in check order: 0 empty slot, 1 fully repaired, 2 short of FOGUX, 3 short of
     * XP, 4 repairing. FOGUX is checked first, so an item short of both reports 2. The thresholds
     * must match the costs in ForjaAlquimicaBlockEntity.tick.
     */
    private int situacao() {
        ItemStack s = menu.getSlot(0).getItem();
        if (s.isEmpty()) return 0;
        if (!s.isDamaged()) return 1;
        if (fogux() < 10) return 2;
        if (xp() < 2) return 3;
        return 4;
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        int sit = situacao();
        // Green for codes 1 and 4, muted purple for an empty slot, and amber for the two shortage
        // codes.
        int cor = sit == 4 ? 0xFF7CF07C : sit == 1 ? 0xFF7CF07C : sit == 0 ? 0xFF9D8BC0 : 0xFFFFC23D;
        // ponto de status
        g.fill(STATUS_X, STATUS_Y + 2, STATUS_X + 4, STATUS_Y + 6, 0xFF0A0710);
        g.fill(STATUS_X + 1, STATUS_Y + 3, STATUS_X + 3, STATUS_Y + 5, cor);
        // The key suffix is the status number, so each of codes 0 to 4 needs its own translation
        // entry; the text is fitted to 114 pixels.
        TemaAstra.textoAjustado(g, font, Component.translatable("selrivio.forja_alquimica.status." + sit),
                STATUS_X + 7, STATUS_Y, 114, cor, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        ForjaAlquimicaBlockEntity be = menu.blockEntity;
        if (sobre(mx, my, FOGUX_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, fogux(), be.MAX_FOGUX)), mx, my);
        } else if (sobre(mx, my, XP_X, BARRA_Y, BARRA_L, BARRA_A)) {
            TemaAstra.dica(g, font, List.of(TemaAstra.dicaBarra(TemaAstra.Barra.XP, xp(), be.MAX_XP),
                    Component.translatable("selrivio.forja_alquimica.xp_dica").withStyle(ChatFormatting.GRAY)), mx, my);
        } else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            TemaAstra.dica(g, font, List.of(Component.translatable("selrivio.forja_alquimica.slot_dica")), mx, my);
        }
    }
}
