/*
 * Shows the flying carpet's sky while the camera moves, and lets the player pick a destination
 * from cards in that sky. Each frame, render reads the transition state and tick from
 * TapeteCameraCliente and turns them into sky parameters with TapeteCameraLogica. It draws the sky
 * with CeuEstrelado, then the cards, notices and page widgets on top. Cards appear only in state
 * 2. The page shown comes from the shared index pagina, which daPagina, render and mouseClicked
 * all read, so the drawn cards and the clickable cards are the same slice.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Tela da câmera do tapete. Durante as transições, o mundo é coberto pelo
 * céu estrelado ({@link CeuEstrelado}); no céu, os destinos aparecem como
 * cartões clicáveis, paginados quando não cabem na tela. A matemática
 * compartilhada está em {@link TapeteCameraLogica}. Fechar esta tela devolve
 * a câmera ({@link TapeteCameraCliente#voltar()}).
 */
public class TelaCeuEstrelado extends Screen {

    /** Largura de cada cartão. */
    private static final int LARGURA = 112;
    /** Altura de cada cartão. */
    private static final int ALTURA = 32;

    /**
     * Zero-based page index. mudarPagina is the only method that changes it, and it clamps the
     * value against the current page count.
     */
    private int pagina = 0;
    private BotaoAstra anterior;
    private BotaoAstra proxima;

    public TelaCeuEstrelado() {
        super(Component.translatable("selrivio.tapete.ceu"));
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Closing, for example with Escape, hands control to TapeteCameraCliente.voltar instead of
        // the default close behaviour.
        TapeteCameraCliente.voltar();
    }

    @Override
    protected void init() {
        // navegação de página da lista de destinos
        anterior = addRenderableWidget(BotaoAstra.criar(width / 2 - 52, height - 30,
                20, 16, Component.literal("<"), b -> mudarPagina(-1)));
        proxima = addRenderableWidget(BotaoAstra.criar(width / 2 + 32, height - 30,
                20, 16, Component.literal(">"), b -> mudarPagina(1)));
        // Screen.init runs again on every resize of the same instance, so this zero step re-clamps
        // the kept page to the new page count.
        mudarPagina(0);
    }

    private int porPagina() {
        // Depends on width and height, so a window resize can change how many cards fit on a page
        // and how many pages exist.
        return TapeteCameraLogica.porPagina(width, height);
    }

    private int paginas() {
        return TapeteCameraLogica.paginas(TapeteCameraCliente.destinos().size(),
                porPagina());
    }

    private void mudarPagina(int d) {
        // Example: with 3 pages, moving forward from page 2 gives clamp(3, 0, 2) = 2, so the index
        // stays on the last page.
        pagina = Mth.clamp(pagina + d, 0, paginas() - 1);
    }

    // a cobertura fica por conta do céu estrelado desenhado no render()
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        int estado = TapeteCameraCliente.estado();
        float t = TapeteCameraCliente.tick() + pt;
        double[] plano = TapeteCameraCliente.plano();
        // The plano array decides whether the transition fades the sky (aberto) or uses a jump
        // radius.
        boolean aberto = TapeteCameraLogica.aberto(plano);

        // -- céu: cobertura, salto, arrasto horizontal --
        float alfa = 0f, raio = 1f, desloc = 0f, vel = 0f, velSalto = 0f;
        float pisca = 0f;
        int corPisca = 0x40C8FF;
        // States: 1 is the climb, 2 is the choice in the sky, 3 is the crossing, 4 is the descent
        // and 5 is the return. Any other value keeps alfa at 0, so no sky is drawn.
        switch (estado) {
            case 1 -> { // subida
                if (aberto) {
                    alfa = TapeteCameraLogica.ceuNaSubida(t)
                            * 0.92156863f;
                } else {
                    alfa = 0.92156863f;
                    raio = TapeteCameraLogica.saltoSubida(t, plano);
                    // sin(π·raio) is 0 at raio 0 and at raio 1, and peaks at 1 when raio is 0.5.
                    // The jump speed therefore swells in the middle of the jump.
                    velSalto = Mth.sin(Mth.PI * raio);
                }
                pisca = TapeteCameraLogica.flashSubida(t, plano);
            }
            case 2 -> alfa = 0.92156863f; // no céu: escolha do destino
            case 3 -> {
                // The two constants add up to 1, so the cover grows from the sky's base alpha to
                // fully opaque over the first 6 ticks. At t = 3 it sits halfway between.
                alfa = 0.92156863f
                        + 0.07843137f
                        * Math.min(1f, t / 6f);
                desloc = TapeteCameraLogica.deslocamento(t);
                vel = TapeteCameraLogica.velocidadeTravessia(t);
            }
            case 4 -> { // descida
                if (aberto) {
                    alfa = TapeteCameraLogica.ceuNaDescida(t);
                } else {
                    alfa = 1f;
                    raio = TapeteCameraLogica.saltoDescida(t, plano);
                    velSalto = Mth.sin(Mth.PI * raio);
                }
                // The descent starts from the offset and speed saved at the end of the crossing,
                // so the drift carries on from there without a jump.
                desloc = TapeteCameraCliente.deslocFinal() + TapeteCameraLogica
                        .deslocamentoFreando(t, TapeteCameraCliente.velFinal());
                vel = TapeteCameraLogica.velocidadeFreando(t,
                        TapeteCameraCliente.velFinal());
                pisca = TapeteCameraLogica.flashDescida(t, plano);
            }
            case 5 -> { // retorno — o céu abre de volta; a borda sai vermelha
                float p = TapeteCameraLogica.retorno(t);
                // As retorno's p goes toward 1, the sky alpha and the red edge flash fade to 0. At
                // p = 0 the flash is 0.8.
                alfa = TapeteCameraCliente.alfaRetorno()
                        * 0.92156863f * (1f - p);
                pisca = 0.8f * (1f - p);
                corPisca = 0xFF5040;
            }
            default -> { }
        }

        // Flushes the pending GUI batches before CeuEstrelado draws through the pose, so earlier
        // fills are emitted in order.
        g.flush();
        CeuEstrelado.desenhar(g.pose(), width, height, alfa, raio, desloc, vel,
                velSalto, t);
        CeuEstrelado.bordas(g.pose(), width, height, pisca, corPisca);

        // -- cartões de destino --
        boolean noCeu = estado == 2;
        int paginas = paginas();
        // The arrows show only in the sky with more than one page. Each arrow is disabled at its
        // end of the range.
        anterior.visible = proxima.visible = noCeu && paginas > 1;
        anterior.active = pagina > 0;
        proxima.active = pagina < paginas - 1;
        if (noCeu) {
            // drawManaged runs the card callback and flushes its batched fills afterward.
            g.drawManaged(() -> destinos(g, mx, my, t));
        }

        // -- aviso / legenda do movimento, discreta --
        Component aviso = TapeteCameraCliente.aviso();
        // The notice is hidden while climbing and choosing. If there is no notice, the crossing
        // shows its caption once t passes 22.
        if (aviso != null && estado != 2 && estado != 1) {
            TemaAstra.textoAjustadoCentrado(g, font, aviso, width / 2,
                    height / 2 - 4, width - 24, 0xFFFFD86A, true);
        } else if (estado == 3 && t > 22f) {
            // Example: at t = 22 the alpha byte is 30, at t = 27 it is 130, and from t = 32 on it
            // is 230. It is shifted into the top byte of the colour.
            int alfaTexto = (int) (Math.min(1f, (t - 16f - 6f) / 10f) * 200f) + 30;
            TemaAstra.textoCentrado(g, font,
                    Component.translatable("selrivio.tapete.atravessando"),
                    width / 2, height - 28, (alfaTexto << 24) | 0xB8A8D8);
        }

        // Widgets are drawn over the sky. The page counter comes after them, centred in the gap
        // between the two arrows.
        super.render(g, mx, my, pt);
        if (noCeu && paginas > 1) {
            TemaAstra.textoCentrado(g, font,
                    Component.literal((pagina + 1) + "/" + paginas), width / 2,
                    height - 26, 0xFFE6DAFF);
        }
    }

    /** Destinos visíveis na página atual. */
    private List<TapeteAbrirPacket.Destino> daPagina() {
        List<TapeteAbrirPacket.Destino> todos = TapeteCameraCliente
                .destinos();
        int porPag = porPagina();
        // The start is capped at the list size, so an out-of-range page gives an empty slice.
        // Example: with 10 destinations and 4 per page, page 2 starts at 8 and ends at min(10, 12)
        // = 10, which gives 2 cards.
        int inicio = Math.min(todos.size(), pagina * porPag);
        return todos.subList(inicio, Math.min(todos.size(), inicio + porPag));
    }

    /** Lista de destinos: cartões abertos no céu. */
    private void destinos(GuiGraphics g, int mx, int my, float t) {
        int recarga = TapeteCameraCliente.recarga();
        if (recarga > 0) {
            // The pulse swings between 125 and 255. It is clamped to a byte and used as the text
            // alpha.
            int pulso = 190 + (int) (65 * Mth.sin(t * 0.25f));
            TemaAstra.textoCentrado(g, font, Component.translatable(
                            "selrivio.tapete.aguarde",
                            TapeteViagemLogica.segundos(recarga)),
                    width / 2, 18, (Math.max(0, Math.min(255, pulso)) << 24)
                            | 0xFFC060);
        } else {
            TemaAstra.textoCentrado(g, font,
                    Component.translatable("selrivio.tapete.escolha"), width / 2,
                    18, 0xFFFFE9B0);
        }
        TemaAstra.textoCentrado(g, font,
                Component.translatable("selrivio.tapete.esc"), width / 2, 30,
                0xFF8A86B0);

        List<TapeteAbrirPacket.Destino> cartoes = daPagina();
        int quantidade = cartoes.size();
        // During the cooldown the hover index is -1, so no card is highlighted.
        int cima = recarga > 0 ? -1
                : TapeteCameraLogica.cartaoNoPonto(mx, my, quantidade, width,
                        height);
        // constelação: conexões tracejadas entre os cartões
        for (int i = 0; i + 1 < quantidade; i++) {
            int[] ra = TapeteCameraLogica.retanguloCartao(i, quantidade, width,
                    height);
            int[] rb = TapeteCameraLogica.retanguloCartao(i + 1, quantidade,
                    width, height);
            // Offsets 56 and 16 are half of LARGURA and ALTURA, so each dashed link joins the
            // centres of consecutive cards.
            pontilhado(g, ra[0] + 56, ra[1] + 16, rb[0] + 56, rb[1] + 16,
                    0x90C8B8FF);
        }
        // barra de recarga: preenche com o tempo
        float progresso = TapeteViagemLogica.progressoRecarga(recarga);
        for (int i = 0; i < quantidade; i++) {
            TapeteAbrirPacket.Destino destino = cartoes.get(i);
            int[] retangulo = TapeteCameraLogica.retanguloCartao(i, quantidade,
                    width, height);
            boolean sob = i == cima;
            // The body is brighter under the cursor. The border is then drawn as four 1-pixel
            // strips, top, bottom, left and right, so it lies over the body.
            g.fill(retangulo[0], retangulo[1],
                    retangulo[0] + LARGURA,
                    retangulo[1] + ALTURA, sob ? 0xE0231A44 : 0xC8120E28);
            int borda = sob ? 0xFFFFD86A
                    : recarga > 0 ? 0xFF4A3E78 : 0xFF6A5AA8;
            g.fill(retangulo[0], retangulo[1],
                    retangulo[0] + LARGURA,
                    retangulo[1] + 1, borda);
            g.fill(retangulo[0], retangulo[1] + ALTURA - 1,
                    retangulo[0] + LARGURA,
                    retangulo[1] + ALTURA, borda);
            g.fill(retangulo[0], retangulo[1], retangulo[0] + 1,
                    retangulo[1] + ALTURA, borda);
            g.fill(retangulo[0]
                            + LARGURA - 1,
                    retangulo[1], retangulo[0]
                            + LARGURA,
                    retangulo[1] + ALTURA, borda);

            // Colour priority is hover, then cooldown, then normal. Adding i to t shifts each
            // card's pulse phase.
            estrela(g, retangulo[0] + 9, retangulo[1] + 10,
                    sob ? 0xFFFFE070 : recarga > 0 ? 0xFF7A6EA0 : 0xFFE6DAFF,
                    t + i);
            int corNome = recarga > 0 ? 0xFF9A90B8 : 0xFFFFFFFF;
            // The text starts 18 pixels in with a 90-pixel limit, ending at 108, which stays
            // inside the 112-pixel card.
            TemaAstra.textoAjustado(g, font,
                    TapeteViagem.nomeVisivel(destino.nome()), retangulo[0] + 18,
                    retangulo[1] + 3, 90, corNome, true);
            TemaAstra.textoAjustado(g, font, nomeDimensao(destino.dim()),
                    retangulo[0] + 18, retangulo[1] + 12, 90, 0xFFB8A8D8, false);
            TemaAstra.textoAjustado(g, font,
                    Component.literal(destino.pos().getX() + ", "
                            + destino.pos().getY() + ", "
                            + destino.pos().getZ()),
                    retangulo[0] + 18, retangulo[1] + 21, 90, 0xFF8A86B0, false);

            if (recarga > 0) {
                // The bar sits 3 pixels above the bottom edge with 2-pixel side insets. With
                // progresso 0.5 it fills (112 − 4) × 0.5 = 54 pixels over a dark track.
                int base = retangulo[1] + ALTURA - 3;
                g.fill(retangulo[0] + 2, base,
                        retangulo[0] + LARGURA - 2,
                        base + 1, 0x80000000);
                g.fill(retangulo[0] + 2, base, retangulo[0] + 2
                        + (int) ((LARGURA - 4)
                                * progresso), base + 1, 0xFFE6B43A);
            }
        }
    }

    /** Marcador em estrela que pulsa com o tempo. */
    private static void estrela(GuiGraphics g, int cx, int cy, int cor, float t) {
        // sin + 1 lies in [0, 2] and the cast truncates it, so each arm is 3 to 5 pixels long.
        int braco = 3 + (int) (Mth.sin(t * 0.2f) + 1f);
        g.fill(cx - braco, cy, cx + braco + 1, cy + 1, cor);
        g.fill(cx, cy - braco, cx + 1, cy + braco + 1, cor);
        // The 3×3 core fills the centre where the two arms cross.
        g.fill(cx - 1, cy - 1, cx + 2, cy + 2, cor);
    }

    /** Linha tracejada entre dois pontos da tela. */
    private static void pontilhado(GuiGraphics g, int x0, int y0, int x1, int y1,
                                   int cor) {
        double distancia = Math.hypot(x1 - x0, y1 - y0);
        // One pixel every 4 units along the segment, including the start point. Example: a
        // distance of 10 gives dots at k = 0, 4 and 8.
        for (int k = 0; k <= distancia; k += 4) {
            int x = (int) (x0 + (x1 - x0) * k / distancia);
            int y = (int) (y0 + (y1 - y0) * k / distancia);
            g.fill(x, y, x + 1, y + 1, cor);
        }
    }

    /** Nome amigável da dimensão: tradução se houver, senão o caminho do id capitalizado. */
    static Component nomeDimensao(ResourceLocation dimensao) {
        // Example: minecraft:the_nether looks up "selrivio.tapete.dim.minecraft.the_nether".
        // Without a translation it falls back to "The nether".
        String chave = "selrivio.tapete.dim." + dimensao.getNamespace() + "."
                + dimensao.getPath();
        if (I18n.exists(chave)) {
            return Component.translatable(chave);
        }
        String caminho = dimensao.getPath().replace('_', ' ');
        // An empty path falls back to the full id text, so charAt(0) is never called on an empty
        // string.
        return Component.literal(caminho.isEmpty() ? dimensao.toString()
                : Character.toUpperCase(caminho.charAt(0)) + caminho.substring(1));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int botao) {
        // Only a left click in the choosing state can pick a card. The hit test runs on the same
        // page slice that was drawn, so the index i fits into l.
        if (botao == 0 && TapeteCameraCliente.estado() == 2) {
            List<TapeteAbrirPacket.Destino> l = daPagina();
            int i = TapeteCameraLogica.cartaoNoPonto(mx, my, l.size(), width,
                    height);
            if (i >= 0) {
                TapeteCameraCliente.escolher(l.get(i));
                return true;
            }
        }
        // Clicks that miss the cards fall through to the widgets, such as the page arrows.
        return super.mouseClicked(mx, my, botao);
    }
}
