/*
 * Button that draws itself through TemaAstra. The chained setters and public flags hold state that
 * renderWidget reads every frame to choose a background style, a text color, and whether to lay
 * out an icon, an item or a label. The click callback receives the button already typed as
 * BotaoAstra, so handlers can change its flags directly.
 */
package com.selrivio;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Botão com ícone opcional, dica e estados ligado/perigo. */
public class BotaoAstra extends Button {

    public boolean ligado = false;
    public boolean perigo = false;
    /**
     * A value of -1 means no theme icon. A non-empty iconeItem takes precedence over this index
     * when drawing.
     */
    public int icone = -1;
    public ItemStack iconeItem = ItemStack.EMPTY;
    /**
     * Stays null until comDica replaces it with an unmodifiable list built from the given lines.
     */
    public List<Component> dica = null;

    protected BotaoAstra(int x, int y, int w, int h, Component msg, Consumer<BotaoAstra> acao) {
        // The base class hands itself over as a plain Button, so the lambda casts it back before
        // passing it to acao.
        super(x, y, w, h, msg, b -> acao.accept((BotaoAstra) b), DEFAULT_NARRATION);
    }

    public static BotaoAstra criar(int x, int y, int w, int h, Component msg, Consumer<BotaoAstra> acao) {
        return new BotaoAstra(x, y, w, h, msg, acao);
    }

    public BotaoAstra comIcone(int icone) { this.icone = icone; return this; }

    public BotaoAstra comItem(ItemStack item) { this.iconeItem = item; return this; }

    public BotaoAstra comDica(Component... linhas) { this.dica = List.of(linhas); return this; }

    public BotaoAstra perigoso() { this.perigo = true; return this; }

    public boolean porCima() {
        return isHovered();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean cima = isHovered();
        int estado;
        // The checks have a priority order: disabled beats danger, and danger beats ligado. A
        // disabled danger button therefore still draws the disabled style.
        if (!active) estado = TemaAstra.BOTAO_DESATIVADO;
        else if (perigo) estado = cima ? TemaAstra.BOTAO_PERIGO_POR_CIMA : TemaAstra.BOTAO_PERIGO;
        else if (ligado) estado = cima ? TemaAstra.BOTAO_LIGADO_POR_CIMA : TemaAstra.BOTAO_LIGADO;
        else estado = cima ? TemaAstra.BOTAO_POR_CIMA : TemaAstra.BOTAO_NORMAL;
        TemaAstra.botao(g, getX(), getY(), width, height, estado);

        Font font = Minecraft.getInstance().font;
        // Disabled text is dim. Ligado and danger buttons use a warm white whether hovered or not.
        // Normal buttons brighten to pure white on hover.
        int cor = !active ? 0xFF6F5F8E : (ligado || perigo) ? 0xFFFFF4E4
                : (cima ? 0xFFFFFFFF : 0xFFE6DAFF);
        Component msg = getMessage();
        boolean temTexto = !msg.getString().isEmpty();
        boolean temIcone = icone >= 0 || !iconeItem.isEmpty();
        // Item icons take 16 px and theme icons 9 px, and the label layout reserves space
        // according to this size.
        int tamIcone = iconeItem.isEmpty() ? 9 : 16;
        // Text is treated as 8 px tall when centering vertically, so a button 20 px high puts the
        // text 6 px below its top.
        int ty = getY() + (height - 8) / 2;

        // Only an icon with no label is centered in the whole button; with a label, the icon sits
        // at the left edge.
        if (temIcone && !temTexto) {
            // botão só de ícone: centralizado
            int ix = getX() + (width - tamIcone) / 2;
            int iy = getY() + (height - tamIcone) / 2;
            desenharIcone(g, ix, iy);
            return;
        }

        // Leaves 3 px of padding on each side. With an item icon on a 60-wide button, larg goes
        // from 54 to 54 − 18 = 36, and the label is centered 18 px after the new x0.
        int x0 = getX() + 3;
        int larg = width - 6;
        if (temIcone) {
            int iy = getY() + (height - tamIcone) / 2;
            desenharIcone(g, x0, iy);
            x0 += tamIcone + 2;
            larg -= tamIcone + 2;
            TemaAstra.textoAjustadoCentrado(g, font, msg, x0 + larg / 2, ty, larg, cor, true);
        } else {
            TemaAstra.textoAjustadoCentrado(g, font, msg, getX() + width / 2, ty, larg, cor, true);
        }
    }

    private void desenharIcone(GuiGraphics g, int x, int y) {
        // A non-empty item always wins over the theme icon index.
        if (!iconeItem.isEmpty()) {
            g.renderFakeItem(iconeItem, x, y);
        } else {
            TemaAstra.icone(g, icone, x, y);
        }
    }
}
