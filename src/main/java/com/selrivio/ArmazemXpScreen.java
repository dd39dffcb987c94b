/*
 * Client screen for the XP storage menu. It shows the synced stored XP, the equivalent player
 * level and an aguix bar. A digits-only amount field can be stepped by 100 or set to a large fixed
 * value. Two buttons send that amount to the server as a deposit or withdraw XpPacket. Displayed
 * values come from the menu's ContainerData.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class ArmazemXpScreen extends TelaAstra<ArmazemXpMenu> {
    /**
     * Bar and field positions are offsets from the GUI origin (leftPos, topPos); drawing and the
     * tooltip hit test use the same constants, so they line up.
     */
    private static final int BARRA_X = 9, BARRA_Y = 18, BARRA_L = 12, BARRA_A = 56;
    private static final int CAMPO_X = 48, CAMPO_Y = 40, CAMPO_L = 58, CAMPO_A = 16;

    private EditBox xpInput;

    public ArmazemXpScreen(ArmazemXpMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.rotuloInventario = false;
        this.separadorY = 79;
    }

    @Override
    protected void init() {
        super.init();
        // The box sits 4 pixels inside the field frame drawn in desenharFundo, so the borderless
        // text appears within that frame.
        this.xpInput = new EditBox(this.font, leftPos + CAMPO_X + 4, topPos + CAMPO_Y + 4, 50, 10, Component.literal("0"));
        this.xpInput.setBordered(false);
        this.xpInput.setTextColor(0xFFFFFF);
        this.xpInput.setValue("100");
        // Only digits pass, so parsing later fails only on an empty field or a number beyond int
        // range.
        this.xpInput.setFilter(s -> s.matches("[0-9]*"));
        this.addRenderableWidget(this.xpInput);

        botao(30, 40, 16, 16, Component.empty(), b -> ajustarInput(-100)).comIcone(TemaAstra.IC_MENOS)
                .comDica(Component.translatable("selrivio.armazem_xp.menos_dica"));
        botao(108, 40, 16, 16, Component.empty(), b -> ajustarInput(100)).comIcone(TemaAstra.IC_MAIS)
                .comDica(Component.translatable("selrivio.armazem_xp.mais_dica"));
        // Fills a fixed value just under MAX_XP instead of reading the stored or player total.
        botao(126, 40, 42, 16, Component.translatable("selrivio.armazem_xp.max"),
                b -> this.xpInput.setValue("1999999999"));

        // Action code 2 is sent for deposit and 1 for withdraw, together with the typed amount.
        botao(30, 60, 67, 16, Component.translatable("selrivio.armazem_xp.depositar"),
                b -> enviarAcaoParaServidor(2)).comIcone(TemaAstra.IC_SETA);
        botao(101, 60, 67, 16, Component.translatable("selrivio.armazem_xp.retirar"),
                b -> enviarAcaoParaServidor(1)).comIcone(TemaAstra.IC_XP);
    }

    /**
     * Steps by delta and clamps at 0, e.g. 50 minus 100 gives 0. An empty or unparsable field
     * becomes 100 on plus and 0 on minus.
     */
    private void ajustarInput(int delta) {
        try {
            int atual = Integer.parseInt(this.xpInput.getValue());
            atual = Math.max(0, atual + delta);
            this.xpInput.setValue(String.valueOf(atual));
        } catch (NumberFormatException e) {
            this.xpInput.setValue(delta > 0 ? String.valueOf(delta) : "0");
        }
    }

    private void enviarAcaoParaServidor(int tipo) {
        try {
            int amount = Integer.parseInt(this.xpInput.getValue());
            // Zero, an empty field or an unparsable value sends nothing.
            if (amount > 0) {
                ModMessages.sendToServer(new XpPacket(tipo, amount));
            }
        } catch (NumberFormatException ignored) {
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the box is focused, the inventory key is swallowed so typing its letter does not
        // close the screen; other keys reach the box first.
        if (this.xpInput.isFocused()) {
            if (this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
                return true;
            }
            return this.xpInput.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Inverts getTotalXp's formula by solving its quadratic per range; 352 and 1507 are the totals
     * at levels 16 and 31. E.g. 1395 points gives (40.5 + sqrt(11990.25)) / 5 = (40.5 + 109.5) / 5
     * = 30.
     */
    private static long nivelDosPontos(long pontos) {
        double p = pontos;
        if (p < 352) return (long) Math.floor(Math.sqrt(p + 9) - 3);
        if (p < 1507) return (long) Math.floor((40.5 + Math.sqrt(1640.25 - 10.0 * (360 - p))) / 5);
        return (long) Math.floor((162.5 + Math.sqrt(26406.25 - 18.0 * (2220 - p))) / 9);
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        int i = leftPos + BARRA_X, i1 = topPos + BARRA_Y;
        // Index 1 of the synced data is aguix.
        long l = this.menu.data.get(1);
        TemaAstra.barra(g, i , i1, BARRA_L, BARRA_A,
                l, this.menu.blockEntity.MAX_AGUIX, TemaAstra.Barra.AGUIX);
        TemaAstra.campo(g, leftPos + CAMPO_X, topPos + CAMPO_Y, CAMPO_L, CAMPO_A,
                this.xpInput != null && this.xpInput.isFocused());
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        // Index 0 is stored XP, widened as unsigned so the long math below never sees a negative
        // value.
        long xp = Integer.toUnsignedLong(this.menu.data.get(0));
        TemaAstra.icone(g, TemaAstra.IC_XP, 30, 19);
        TemaAstra.textoAjustado(g, this.font,
                Component.translatable("selrivio.armazem_xp.xp_valor",
                        TemaAstra.numero(xp)), 42, 20, imageWidth - 50, 0xFF9BFF5A, true);
        TemaAstra.textoAjustado(g, this.font,
                Component.translatable("selrivio.armazem_xp.nivel_equivalente",
                        TemaAstra.numero(nivelDosPontos(xp))), 42, 30, imageWidth - 50, 0xFF9D8BC0, false);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // The tooltip appears only while the mouse is over the aguix bar, reusing the bar's
        // rectangle.
        if (sobre(mx, my, BARRA_X, BARRA_Y, BARRA_L, BARRA_A)) TemaAstra.dica(g, this.font,
                List.of(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX,
                                this.menu.data.get(1), this.menu.blockEntity.MAX_AGUIX),
                        Component.translatable("selrivio.armazem_xp.custo_dica")
                                .withStyle(ChatFormatting.GRAY)), mx, my);
    }
}
