/*
 * Draws the mod's shared GUI look from one 256×256 atlas texture plus filled rectangles, as
 * stateless static helpers that screens call from their render code. Panels, fields, tabs,
 * buttons, bars and the scroll track all go through one nine-slice routine that copies the corners
 * of an atlas region at native size and stretches its edge and middle strips. The colour constants
 * are ARGB values, and the slot, button and icon constants pick atlas regions. The bar,
 * text-fitting and number helpers work out their geometry from the arguments on each call, with
 * the system clock driving the bar shine.
 */
package com.selrivio;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class TemaAstra {
    private TemaAstra() {}

    public static final ResourceLocation ATLAS = SelriVio.id("textures/gui/tema_astra.png");
    /**
     * Size of the atlas passed to every blit, so u and v offsets below are pixel coordinates in a
     * 256×256 texture.
     */
    private static final int TAM = 256;

    // --- Paleta ---
    public static final int TITULO    = 0xFFFFB54D;
    /**
     * Every palette entry has alpha 0xFF; dicaBarra strips that byte before turning a colour into
     * a text colour.
     */
    public static final int TEXTO     = 0xFFDCCDF5;
    public static final int TEXTO_2   = 0xFF9D8BC0;
    public static final int APAGADO   = 0xFF6F5F8E;
    public static final int ROXO      = 0xFFB879FF;
    public static final int LARANJA   = 0xFFFF9A2E;
    public static final int AGUIX     = 0xFF62D6FF;
    public static final int FOGUX     = 0xFFFF6A3D;
    public static final int XP        = 0xFF9BFF5A;
    public static final int LAVA      = 0xFFFF8A1E;
    public static final int OK        = 0xFF7CF07C;
    public static final int AVISO     = 0xFFFFC23D;
    public static final int ERRO      = 0xFFFF5A5A;

    // --- Tipos de slot ---
    public static final int SLOT_NORMAL = 0;
    /**
     * Values read by slot(); any value not listed there falls back to the normal 18×18 frame, and
     * SLOT_NENHUM draws nothing.
     */
    public static final int SLOT_FILTRO = 1;
    public static final int SLOT_BLOQUEADO = 2;
    public static final int SLOT_MELHORIA = 3;
    public static final int SLOT_SAIDA = 4;
    public static final int SLOT_FERRAMENTA = 5;
    public static final int SLOT_NENHUM = -1;

    // --- Estados de botão (corte horizontal do atlas) ---
    public static final int BOTAO_NORMAL = 0;
    /**
     * botao() multiplies the state by 20 to pick a 20×20 tile at v=80, so BOTAO_PERIGO_POR_CIMA
     * (6) reads the tile at u=120.
     */
    public static final int BOTAO_POR_CIMA = 1;
    public static final int BOTAO_LIGADO = 2;
    public static final int BOTAO_LIGADO_POR_CIMA = 3;
    public static final int BOTAO_DESATIVADO = 4;
    public static final int BOTAO_PERIGO = 5;
    public static final int BOTAO_PERIGO_POR_CIMA = 6;

    // --- Ícones (grade 16x16, índice = linha*16 + coluna) ---
    public static final int IC_AGUIX = 0;
    /**
     * icone() maps an index to u=(index%16)*10 and v=160+(index/16)*10, so IC_REDSTONE (16) reads
     * the 9×9 cell at u=0, v=170.
     */
    public static final int IC_FOGUX = 1;
    public static final int IC_XP = 2;
    public static final int IC_LAVA = 3;
    public static final int IC_RELOGIO = 4;
    public static final int IC_AREA = 5;
    public static final int IC_ARVORE = 6;
    public static final int IC_FILTRO = 7;
    public static final int IC_LISTA_BRANCA = 8;
    public static final int IC_LISTA_NEGRA = 9;
    public static final int IC_ENGRENAGEM = 10;
    public static final int IC_MAIS = 11;
    public static final int IC_MENOS = 12;
    public static final int IC_CADEADO = 13;
    public static final int IC_ALVO = 14;
    public static final int IC_LIVRO = 15;
    public static final int IC_REDSTONE = 16;
    public static final int IC_ESTRELA = 17;
    public static final int IC_SETA = 18;
    public static final int IC_OLHO = 19;
    public static final int IC_LIXO = 20;
    public static final int IC_ESPADA = 21;

    // --- Barras de energia/progresso ---
    public enum Barra {
        AGUIX(0xFF9AF2FF, 0xFF1C5FD6, IC_AGUIX),
        FOGUX(0xFFFFB04A, 0xFFC41C12, IC_FOGUX),
        XP(0xFFD2FF7A, 0xFF2E9A1A, IC_XP),
        LAVA(0xFFFFD45A, 0xFFD0400E, IC_LAVA),
        PROGRESSO(0xFFFFC46B, 0xFFB0561A, -1);

        /**
         * Gradient colour at the top of the filled part; base is the colour at its bottom, in both
         * bar orientations.
         */
        final int topo;
        final int base;
        /**
         * Icon index for this bar, or -1 (PROGRESSO) which icone() ignores by returning early.
         */
        final int icone;

        Barra(int topo, int base, int icone) {
            this.topo = topo;
            this.base = base;
            this.icone = icone;
        }
    }

    // ============================================================
    //  PAINÉIS / MOLDURAS (9-slice)
    // ============================================================

    /** Painel principal (nine-slice): moldura do atlas + interior em degradê. */
    public static void painel(GuiGraphics g, int x, int y, int w, int h) {
        // The inset gradient is drawn before the frame, and the frame skips its centre, so the
        // gradient fills the 3-pixel-inset middle without covering the border.
        interior(g, x + 3, y + 3, w - 6, h - 6);
        noveFatias(g, 0, 0, 40, 40, 12, x, y, w, h, false);
    }

    /** Painel lateral menor (abas/fichas). */
    public static void painelLateral(GuiGraphics g, int x, int y, int w, int h) {
        interior(g, x + 3, y + 3, w - 6, h - 6);
        noveFatias(g, 40, 0, 24, 24, 6, x, y, w, h, false);
    }

    /** Moldura-cavidade rebaixada. */
    public static void cavidade(GuiGraphics g, int x, int y, int w, int h) {
        // Uses the 8×8 region at u=64 with 2-pixel corners and a filled centre; barra and
        // barraRolagem draw their tracks with it.
        noveFatias(g, 64, 0, 8, 8, 2, x, y, w, h, true);
    }

    public static void campo(GuiGraphics g, int x, int y, int w, int h, boolean focado) {
        // The focused and unfocused looks are neighbouring 8×8 regions at u=80 and u=72.
        noveFatias(g, focado ? 80 : 72, 0, 8, 8, 2, x, y, w, h, true);
    }

    public static void aba(GuiGraphics g, int x, int y, int w, int h, boolean selecionada) {
        // Selected and unselected tabs read 24×24 regions at u=112 and u=88 with 4-pixel corners.
        noveFatias(g, selecionada ? 112 : 88, 0, 24, 24, 4, x, y, w, h, true);
    }

    /**
     * Interior do painel: degradê vertical (mais escuro no fundo) e uma faixa
     * suave de luz no topo.
     */
    private static void interior(GuiGraphics g, int x, int y, int w, int h) {
        // A panel six pixels or less in either direction leaves no interior, so nothing is drawn.
        if (w <= 0 || h <= 0) return;
        g.fillGradient(x, y, x + w, y + h, 0xFF2D2145, 0xFF1D1430);
        // Translucent highlight that fades to fully transparent over at most the top 14 rows.
        g.fillGradient(x, y, x + w, y + Math.min(14, h), 0x183C2C5C, 0x00000000);
    }

    /** Divisor: linha escura + reflexo + enfeite central do atlas. */
    public static void separador(GuiGraphics g, int x, int y, int w) {
        g.fill(x, y, x + w, y + 1, 0xFF120C1C);
        g.fill(x, y + 1, x + w, y + 2, 0xFF3D2D5C);
        // The 9×5 ornament starts 4 pixels left of the midpoint so its middle column sits on it,
        // and one row up so it straddles the two lines.
        g.blit(ATLAS, x + w / 2 - 4, y - 1, 48, 104, 9, 5, TAM, TAM);
    }

    /** Filete horizontal centrado que afina pras pontas. */
    public static void filete(GuiGraphics g, int x, int y, int w) {
        if (w <= 0) return;
        int meio = w / 2;
        for (int i = 0; i < w; i++) {
            // t is 1 at the centre and 0 at the ends; Math.max guards the division when w is 1 and
            // meio is 0.
            float t = 1f - (float) Math.abs(i - meio) / Math.max(1, meio);
            // Boosting by 1.6 and clamping keeps the middle stretch fully opaque at 0x90. Example
            // w=20: i=10 gives alpha 144, i=5 gives t=0.5 and alpha 115, i=0 gives 0 and is
            // skipped.
            int a = (int) (Math.min(1f, t * 1.6f) * 0x90);
            if (a > 0) g.fill(x + i, y, x + i + 1, y + 1, (a << 24) | 0xE07B2A);
        }
    }

    // ============================================================
    //  SLOTS (fundo de 18x18)
    // ============================================================

    public static void slot(GuiGraphics g, int x, int y, int estilo) {
        // x and y are the item position; the 18×18 backgrounds start one pixel up and left so they
        // surround the 16×16 item, and the 26×26 output frame starts five pixels out.
        switch (estilo) {
            case SLOT_NENHUM -> {
            }
            case SLOT_FILTRO -> g.blit(ATLAS, x - 1, y - 1, 18, 48, 18, 18, TAM, TAM);
            case SLOT_BLOQUEADO -> g.blit(ATLAS, x - 1, y - 1, 36, 48, 18, 18, TAM, TAM);
            case SLOT_MELHORIA -> g.blit(ATLAS, x - 1, y - 1, 54, 48, 18, 18, TAM, TAM);
            case SLOT_SAIDA -> g.blit(ATLAS, x - 5, y - 5, 72, 48, 26, 26, TAM, TAM);
            case SLOT_FERRAMENTA -> g.blit(ATLAS, x - 1, y - 1, 98, 48, 18, 18, TAM, TAM);
            default -> g.blit(ATLAS, x - 1, y - 1, 0, 48, 18, 18, TAM, TAM);
        }
    }

    /** Item fantasma (filtro / preview), meio transparente, sem slot por baixo. */
    public static void fantasma(GuiGraphics g, ItemStack stack, int x, int y) {
        g.renderFakeItem(stack, x, y);
        g.pose().pushPose();
        // The overlay is pushed 300 units forward so it lands in front of the rendered item model
        // instead of behind it.
        g.pose().translate(0, 0, 300);
        g.fill(x, y, x + 16, y + 16, 0xB0150F20);
        g.pose().popPose();
    }

    // ============================================================
    //  BOTÕES
    // ============================================================

    public static void botao(GuiGraphics g, int x, int y, int w, int h, int estado) {
        noveFatias(g, estado * 20, 80, 20, 20, 3, x, y, w, h, true);
    }

    /** Seta de processo (esquerda → direita) enchendo conforme o progresso. */
    public static void seta(GuiGraphics g, int x, int y, float progresso) {
        g.blit(ATLAS, x, y, 0, 104, 24, 17, TAM, TAM);
        // Progress is clamped to 0..1 before scaling to the 24-pixel width, so 0.5 fills 12
        // columns of the lit copy at u=24 over the empty arrow.
        int l = Math.round(24 * Math.max(0f, Math.min(1f, progresso)));
        if (l > 0) g.blit(ATLAS, x, y, 24, 104, l, 17, TAM, TAM);
    }

    /** Seta de output descendo (de cima pra baixo). */
    public static void setaBaixo(GuiGraphics g, int x, int y, float progresso) {
        g.blit(ATLAS, x, y, 58, 104, 12, 14, TAM, TAM);
        // Same clamping as seta, but the lit copy grows downward over 14 rows.
        int a = Math.round(14 * Math.max(0f, Math.min(1f, progresso)));
        if (a > 0) g.blit(ATLAS, x, y, 70, 104, 12, a, TAM, TAM);
    }

    // ============================================================
    //  ÍCONES
    // ============================================================

    public static void icone(GuiGraphics g, int icone, int x, int y) {
        if (icone < 0) return;
        g.blit(ATLAS, x, y, (icone % 16) * 10, 160 + (icone / 16) * 10, 9, 9, TAM, TAM);
    }

    public static void iconeApagado(GuiGraphics g, int icone, int x, int y) {
        // Tints the next blit towards a muted purple; the colour must be reset afterwards or every
        // later draw would stay tinted.
        g.setColor(0.32f, 0.27f, 0.42f, 1f);
        icone(g, icone, x, y);
        g.setColor(1f, 1f, 1f, 1f);
    }

    // ============================================================
    //  BARRAS (energia / progresso)
    // ============================================================

    /**
     * Barra reservatória: cavidade rebaixada fina + gradiente + brilho animado.
     * No eixo vertical (h > w) preenche de baixo pra cima, como um tanque de energia.
     */
    public static void barra(GuiGraphics g, int x, int y, int w, int h, long valor, long max, Barra tipo) {
        cavidade(g, x, y, w, h);
        int ix = x + 1;
        int iy = y + 1;
        int iw = w - 2;
        int ih = h - 2;
        g.fill(ix, iy, ix + iw, iy + ih, 0xFF0B0812);
        // A non-positive max gives an empty bar instead of dividing by zero, and the fraction is
        // clamped so overfull or negative values stay inside the track.
        float frac = max <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) valor / (float) max));
        boolean vertical = h > w;
        if (vertical) {
            int cheio = Math.round(ih * frac);
            // Keeps any non-zero amount visible: with ih=50, valor=1 and max=1000 the rounded
            // height is 0, so it is raised to 1 pixel.
            if (valor > 0 && cheio == 0) cheio = 1;
            if (cheio > 0) {
                int topo = iy + ih - cheio;
                g.fillGradient(ix, topo, ix + iw, iy + ih, tipo.topo, tipo.base);
                // filete de reflexo no flanco esquerdo + sombra no direito: volume cilíndrico
                g.fill(ix, topo, ix + 1, iy + ih, 0x40FFFFFF);
                g.fill(ix + iw - 1, topo, ix + iw, iy + ih, 0x40000000);
                // linha clara no nível + brilho animado percorrendo a barra
                g.fill(ix, topo, ix + iw, topo + 1, 0x70FFFFFF);
                int ciclo = ih + 10;
                // The band position steps once every 45 ms through ih+10 positions, from 5 above
                // the track to 5 past it, so the shine enters and leaves smoothly.
                int p = ((int) (Util.getMillis() / 45 % ciclo)) - 5;
                // The 3-pixel band is clipped to the filled part below the level line, so it never
                // shows over empty track.
                int a0 = Math.max(topo + 1, iy + p);
                int a1 = Math.min(iy + ih, iy + p + 3);
                if (a1 > a0) g.fill(ix, a0, ix + iw, a1, 0x22FFFFFF);
            }
            // divisões de tanque (4 níveis)
            for (int k = 1; k < 4; k++) {
                // Ticks sit at quarters measured from the bottom: with ih=40 they fall 30, 20 and
                // 10 pixels below iy.
                int my = iy + ih - ih * k / 4;
                g.fill(ix + iw - 2, my, ix + iw, my + 1, 0x80000000);
            }
            return;
        }
        int cheio = Math.round(iw * frac);
        if (valor > 0 && cheio == 0) cheio = 1;
        if (cheio > 0) {
            g.fillGradient(ix, iy, ix + cheio, iy + ih, tipo.topo, tipo.base);
            g.fill(ix, iy, ix + cheio, iy + 1, 0x50FFFFFF);
            // Brighter column at the right edge marks the current level.
            g.fill(ix + cheio - 1, iy, ix + cheio, iy + ih, 0x60FFFFFF);
            // brilho animado da esquerda pra direita
            int ciclo = iw + 10;
            int p = ((int) (Util.getMillis() / 40 % ciclo)) - 5;
            int a0 = Math.max(ix, ix + p);
            // Clipped to stop before the bright edge column, so the moving band never covers it.
            int a1 = Math.min(ix + cheio - 1, ix + p + 3);
            if (a1 > a0) g.fill(a0, iy, a1, iy + ih, 0x22FFFFFF);
        }
        // divisões de tanque (4 partes)
        for (int k = 1; k < 4; k++) {
            // Quarter ticks along the bottom two rows, drawn whether or not the bar is filled.
            int mx = ix + iw * k / 4;
            g.fill(mx, iy + ih - 2, mx + 1, iy + ih, 0x80000000);
        }
    }

    /** Trilho de rolagem com botão. {@code porCima} troca o ladrilho pra versão de hover. */
    public static void barraRolagem(GuiGraphics g, int x, int y, int h, float frac, boolean ativa, boolean porCima) {
        cavidade(g, x, y, 14, h);
        // The thumb travels h-17 pixels: one pixel of track border on each side plus its 15-pixel
        // height. Example h=100, frac=0.5 puts it 1+42 pixels below y.
        int py = y + 1 + Math.round((h - 17) * Math.max(0f, Math.min(1f, frac)));
        // Inactive, hovered and normal thumbs are side-by-side 12×15 tiles at u=24, 12 and 0.
        int u = !ativa ? 24 : porCima ? 12 : 0;
        g.blit(ATLAS, x + 1, py, u, 144, 12, 15, TAM, TAM);
    }

    // ============================================================
    //  TEXTO & UTIL
    // ============================================================

    public static void titulo(GuiGraphics g, Font f, Component t, int x, int y) {
        g.drawString(f, t, x, y, TITULO, true);
    }

    public static void texto(GuiGraphics g, Font f, Component t, int x, int y, int cor) {
        g.drawString(f, t, x, y, cor, false);
    }

    public static void textoSombra(GuiGraphics g, Font f, Component t, int x, int y, int cor) {
        g.drawString(f, t, x, y, cor, true);
    }

    public static void textoCentrado(GuiGraphics g, Font f, Component t, int cx, int y, int cor) {
        // Centring uses the unscaled width, so text wider than its space still overflows both
        // sides; textoAjustadoCentrado handles that case.
        g.drawString(f, t, cx - f.width(t) / 2, y, cor, false);
    }

    /**
     * Texto ancorado à esquerda que REDUZ a escala se passar de {@code larguraMax}; só depois
     * corta com reticências. Use em títulos/linhas que "estouram" o painel.
     * Centralize com {@link #textoAjustadoCentrado}.
     */
    public static void textoAjustado(GuiGraphics g, Font f, Component t,
                                     int x, int y, int larguraMax, int cor, boolean sombra) {
        int w = f.width(t);
        if (w <= larguraMax) {
            g.drawString(f, t, x, y, cor, sombra);
            return;
        }
        // Scale is floored at 0.6. Example larguraMax=100: width 150 scales by 0.667 and fits
        // whole, while width 200 would need 0.5, gets 0.6 and is cut.
        float esc = Math.max(0.6f, (float) larguraMax / (float) w);
        g.pose().pushPose();
        // The y shift re-centres the shrunken line within the original line height.
        g.pose().translate(x, y + (f.lineHeight * (1f - esc)) / 2f, 0);
        g.pose().scale(esc, esc, 1f);
        // Se o texto inteiro cabe na escala mínima, desenha inteiro; senão corta com reticências
        // usando a mesma escala.
        if (w * esc <= larguraMax + 0.5f) {
            g.drawString(f, t, 0, 0, cor, sombra);
        } else {
            String s = f.plainSubstrByWidth(t.getString(),
                (int) (larguraMax / esc) - f.width("…")) + "…";
            g.drawString(f, s, 0, 0, cor, sombra);
        }
        g.pose().popPose();
    }

    /** {@link #textoAjustado} ancorado ao centro {@code cx}. */
    public static void textoAjustadoCentrado(GuiGraphics g, Font f, Component t,
                                             int cx, int y, int larguraMax, int cor, boolean sombra) {
        int w = Math.min(f.width(t), larguraMax);
        // When the text overflows, the max with larguraMax makes this always reduce to larguraMax,
        // matching the width textoAjustado scales or cuts it to.
        if (f.width(t) > larguraMax) w = (int) Math.min(larguraMax, Math.max(f.width(t) * 0.6f, larguraMax));
        textoAjustado(g, f, t, cx - w / 2, y, larguraMax, cor, sombra);
    }

    /** Tooltip padrão do jogo. */
    public static void dica(GuiGraphics g, Font f, List<Component> linhas, int mx, int my) {
        g.renderComponentTooltip(f, linhas, mx, my);
    }

    public static void retangulo(GuiGraphics g, int x0, int y0, int x1, int y1, int cor) {
        g.fill(x0, y0, x1, y1, cor);
    }

    public static boolean dentro(double mx, double my, int x, int y, int w, int h) {
        // Bounds are half-open: the left and top edges count as inside, x+w and y+h do not.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /** Milhar com espaço fino. */
    public static String numero(long n) {
        String s = Long.toString(Math.abs(n));
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Inserts a narrow no-break space before a digit when the digits left are a multiple
            // of three, so 1234567 becomes 1 234 567; the sign is added back after grouping.
            if (i > 0 && (s.length() - i) % 3 == 0) b.append('\u202F');
            b.append(s.charAt(i));
        }
        return (n < 0 ? "-" : "") + b;
    }

    /** Tooltip padrão de barra: "cheio / total" na cor da energia. */
    public static Component dicaBarra(Barra tipo, long valor, long max) {
        String chave = switch (tipo) {
            case AGUIX -> "selrivio.tema.aguix";
            case FOGUX -> "selrivio.tema.fogux";
            case XP -> "selrivio.tema.xp";
            case LAVA -> "selrivio.tema.lava";
            default -> "selrivio.tema.progresso";
        };
        int cor = switch (tipo) {
            case AGUIX -> AGUIX;
            case FOGUX -> FOGUX;
            case XP -> XP;
            case LAVA -> LAVA;
            default -> TEXTO;
        };
        // The translation key gets the formatted amount and capacity as its two arguments; the
        // alpha byte is masked off since TextColor takes plain RGB.
        return Component.translatable(chave, numero(valor), numero(max))
            .withStyle(s -> s.withColor(TextColor.fromRgb(cor & 0xFFFFFF)));
    }

    // ============================================================
    //  INTERNOS
    // ============================================================

    /** Blit nine-slice de uma região (u,v,tw,th) do atlas com bordas de largura/altura {@code c}. */
    private static void noveFatias(GuiGraphics g, int u, int v, int tw, int th, int c,
                                   int x, int y, int w, int h, boolean centro) {
        if (w <= 0 || h <= 0) return;
        // Corners shrink to half the target so they never overlap: a 10-wide target with c=12 uses
        // 5-pixel corners and no middle strip.
        int cw = Math.min(c, w / 2);
        int ch = Math.min(c, h / 2);
        int mw = w - 2 * cw;
        int mh = h - 2 * ch;
        // tmw and tmh are the source middle sizes, while mw and mh are the destination sizes they
        // are stretched to.
        int tmw = tw - 2 * c;
        int tmh = th - 2 * c;

        // cantos
        g.blit(ATLAS, x, y, u, v, cw, ch, TAM, TAM);
        g.blit(ATLAS, x + w - cw, y, u + tw - cw, v, cw, ch, TAM, TAM);
        g.blit(ATLAS, x, y + h - ch, u, v + th - ch, cw, ch, TAM, TAM);
        g.blit(ATLAS, x + w - cw, y + h - ch, u + tw - cw, v + th - ch, cw, ch, TAM, TAM);

        // bordas (esticam no eixo oposto)
        if (mw > 0) {
            // This blit overload takes destination and source sizes separately, which is what
            // stretches the tmw-wide strip to mw pixels.
            g.blit(ATLAS, x + cw, y, mw, ch, u + c, v, tmw, ch, TAM, TAM);
            g.blit(ATLAS, x + cw, y + h - ch, mw, ch, u + c, v + th - ch, tmw, ch, TAM, TAM);
        }
        if (mh > 0) {
            g.blit(ATLAS, x, y + ch, cw, mh, u, v + c, cw, tmh, TAM, TAM);
            g.blit(ATLAS, x + w - cw, y + ch, cw, mh, u + tw - cw, v + c, cw, tmh, TAM, TAM);
        }

        // centro (só quando pedido)
        if (centro && mw > 0 && mh > 0) {
            g.blit(ATLAS, x + cw, y + ch, mw, mh, u + c, v + c, tmw, tmh, TAM, TAM);
        }
    }
}
