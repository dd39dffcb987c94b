package com.selrivio;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import com.selrivio.CofreAstraMenu.SlotFiltro;

/**
 * Base das telas do mod: painel do tema, filete do título, separador do
 * inventário, slots, dicas de botão e áreas laterais que não fecham a tela.
 * As subclasses preenchem os ganchos.
 *
 * Botões nascem por {@link BotaoAstra#criar} (via {@link #botao}); hover em
 * áreas livres usa {@link #sobre}. Painéis fora do retângulo da tela pedem
 * {@link #areaExtra}, para que clicar neles não conte como clicar fora.
 */
public abstract class TelaAstra<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {

    /** Filete divisor acima do rótulo "Inventário". */
    protected boolean separadorInventario = true;
    /** Mostra o rótulo "Inventário". */
    protected boolean rotuloInventario = true;
    /** Filete avulso em y relativo ao topo, usado quando não há o separador do inventário. -1 = nenhum. */
    protected int separadorY = -1;
    /** Desenha o título e o filete abaixo dele. */
    protected boolean mostrarTitulo = true;
    /** Desenha as dicas (de item, de botão e as de {@link #desenharDicas}). */
    protected boolean dicasAutomaticas = true;
    /** Áreas laterais (relativas ao topo-esquerda do retângulo) que NÃO fecham a tela. */
    protected final java.util.List<int[]> areasExtra = new java.util.ArrayList<>();

    protected TelaAstra(M menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        // Slot highlight colour in ARGB: alpha 0x50 over a light violet.
        slotColor = 0x50C8A8FF;
    }

    // ---------- ganchos ----------

    /** Pinturas que ficam ATRÁS do painel base. */
    protected void desenharPaineisAtras(GuiGraphics g, int mx, int my) {}

    /** Painéis sobre o fundo e atrás dos slots. */
    protected void desenharPaineis(GuiGraphics g, int mx, int my) {}

    /** Resto do fundo, depois dos slots. */
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {}

    /** Textos extras, depois do título e do rótulo do inventário. */
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {}

    /** Sobre tudo, depois do render padrão. */
    protected void desenharFrente(GuiGraphics g, int mx, int my, float pt) {}

    /** Dicas fora dos widgets, quando nenhuma dica de botão apareceu. */
    protected void desenharDicas(GuiGraphics g, int mx, int my) {}

    /** Estilo de cada slot do menu: slot de filtro usa o estilo 1, o resto o 0. */
    protected int estiloSlot(Slot slot) {
        return slot instanceof SlotFiltro ? TemaAstra.SLOT_FILTRO : TemaAstra.SLOT_NORMAL;
    }

    // ---------- montagem ----------

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        // The back panels are drawn before TemaAstra.painel, so anything sticking out from behind
        // the base panel shows around its edges.
        desenharPaineisAtras(g, mx, my);
        TemaAstra.painel(g, leftPos, topPos, imageWidth, imageHeight);
        if (mostrarTitulo) TemaAstra.filete(g, leftPos + 6, topPos + titleLabelY + 11, imageWidth - 12);
        // The side separator is used only when the inventory label shows; otherwise separadorY is
        // drawn, if it is set.
        if (separadorInventario && rotuloInventario) {
            TemaAstra.separador(g, leftPos + 6, topPos + inventoryLabelY - 4, imageWidth - 12);
        } else if (separadorY >= 0) {
            TemaAstra.separador(g, leftPos + 6, topPos + separadorY, imageWidth - 12);
        }
        desenharPaineis(g, mx, my);
        // só slots ativos ganham moldura
        for (Slot s : menu.slots) {
            if (!s.isActive()) continue;
            // Slot coordinates are relative to the panel, so leftPos/topPos are added.
            TemaAstra.slot(g, leftPos + s.x, topPos + s.y, estiloSlot(s));
        }
        desenharFundo(g, pt, mx, my);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        if (mostrarTitulo) TemaAstra.titulo(g, font, title, titleLabelX, titleLabelY);
        if (rotuloInventario) TemaAstra.texto(g, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF9D8BC0);
        desenharRotulos(g, mx, my);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        desenharFrente(g, mx, my, pt);
        if (!dicasAutomaticas) return;
        renderTooltip(g, mx, my);
        // dica de botão só sem item na mão e sem dica de item por cima
        boolean dicaDeItem = hoveredSlot != null && hoveredSlot.hasItem();
        if (menu.getCarried().isEmpty() && !dicaDeItem) {
            for (Renderable r : renderables) {
                if (r instanceof BotaoAstra b && b.visible && b.dica != null && b.porCima()) {
                    TemaAstra.dica(g, font, b.dica, mx, my);
                    // Only the first button under the mouse shows its tip, and desenharDicas is
                    // skipped once a button tip has been shown.
                    return;
                }
            }
            desenharDicas(g, mx, my);
        }
    }

    @Override
    protected boolean hasClickedOutside(double mx, double my, int left, int top, int botao) {
        // A click inside any extra area counts as inside, so side panels do not close the screen
        // or drop the carried item.
        for (int[] a : areasExtra) {
            if (TemaAstra.dentro(mx, my, left + a[0], top + a[1], a[2], a[3])) return false;
        }
        return super.hasClickedOutside(mx, my, left, top, botao);
    }

    // ---------- helpers para o resto ----------

    /** Botão ({@link BotaoAstra#criar}) com coordenada relativa ao topo-esquerda. */
    protected BotaoAstra botao(int rx, int ry, int w, int h, Component msg, java.util.function.Consumer<BotaoAstra> acao) {
        return addRenderableWidget(BotaoAstra.criar(leftPos + rx, topPos + ry, w, h, msg, acao));
    }

    /** Área lateral que não deve fechar a tela (relativa ao topo-esquerda). */
    protected void areaExtra(int rx, int ry, int w, int h) {
        // Stored relative to the top-left so the areas still line up after leftPos/topPos change
        // on resize.
        areasExtra.add(new int[]{ rx, ry, w, h });
    }

    /** As áreas laterais em coordenadas absolutas da tela. */
    public java.util.List<net.minecraft.client.renderer.Rect2i> areasLaterais() {
        java.util.List<net.minecraft.client.renderer.Rect2i> l = new java.util.ArrayList<>();
        for (int[] a : areasExtra) {
            l.add(new net.minecraft.client.renderer.Rect2i(leftPos + a[0], topPos + a[1], a[2], a[3]));
        }
        return l;
    }

    /** Mouse sobre uma área relativa ao topo-esquerda da tela. */
    protected boolean sobre(int mx, int my, int rx, int ry, int w, int h) {
        return TemaAstra.dentro(mx, my, leftPos + rx, topPos + ry, w, h);
    }

    /** Manda o clique de um botão do menu ao servidor. */
    protected void botaoDoMenu(int id) {
        // Sends nothing when there is no game mode, such as outside a world.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    /**
     * Linha de status com ponto colorido, texto ajustado à largura dada.
     */
    protected void linhaStatus(GuiGraphics g, int x, int y, int larguraMax, Component texto, int cor) {
        g.fill(x, y + 2, x + 4, y + 6, 0xFF0A0710);
        g.fill(x + 1, y + 3, x + 3, y + 5, cor);
        // The text starts 7 pixels to the right of the dot, so its width is cut by the same 7 to
        // keep the line inside larguraMax.
        TemaAstra.textoAjustado(g, font, texto, x + 7, y, larguraMax - 7, cor, false);
    }
}
