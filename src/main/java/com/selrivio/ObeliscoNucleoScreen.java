/*
 * Client screen for the obelisk core. It reads the synced integers exposed by the menu through
 * `valor` and draws the following from them: two energy bars, a top-down map of the ray's reach,
 * the radius text and a one-line status card. `init` creates the hologram button and one toggle
 * per effect, then calls `atualizar`. `containerTick` calls `atualizar` again every tick, so
 * button states and tooltips follow the server data. The status card reports the first missing
 * thing, checked in this order: heart, pillars, chosen effects, energy.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Interface do núcleo: mapa do alcance do raio, duas barras de energia e uma
 * ficha de status que diz o que o obelisco está fazendo — ou por que ainda
 * não faz nada.
 */
public class ObeliscoNucleoScreen extends TelaAstra<ObeliscoNucleoMenu> {

    /**
     * Pixel offsets are relative to `leftPos`/`topPos`. `desenharDicas` reuses these same
     * rectangles for its hover tests, so moving a bar, the map or the buttons here also moves
     * where their tooltips appear.
     */
    private static final int FOG_X = 8, AGU_X = 18, BARRA_Y = 18, BARRA_L = 8, BARRA_A = 52;
    private static final int MAPA_X = 62, MAPA_Y = 18, MAPA_L = 48;
    private static final int DIR_X = 114, HOLO_Y = 18, EFEITO_Y = 36;
    private static final int STATUS_Y = 76;

    /**
     * One icon per effect index, in the same order as the effect bits and
     * `ObeliscoLogica.ID_EFEITO`. The loop in `init` reads `ICONES[i]` for every `i` below
     * `N_EFEITOS`.
     */
    private static final ItemStack[] ICONES = {
            new ItemStack(Items.BLAZE_POWDER),
            new ItemStack(Items.ARROW),
            new ItemStack(Items.GOLDEN_APPLE),
            new ItemStack(Items.BLAST_FURNACE),
            new ItemStack(Items.SUNFLOWER)
    };

    private BotaoAstra btnHolograma;
    private final BotaoAstra[] btnEfeitos = new BotaoAstra[5];

    /**
     * The 194-pixel height leaves room for the status card at `STATUS_Y` 76, whose detail line
     * sits at 87. The inventory label is then placed at 101, below that card.
     */
    public ObeliscoNucleoScreen(ObeliscoNucleoMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.imageWidth = 176;
        this.imageHeight = 194;
        this.inventoryLabelY = 101;
    }

    @Override
    protected void init() {
        super.init();
        btnHolograma = botao(DIR_X, HOLO_Y, 54, 14, Component.empty(), b -> botaoDoMenu(ObeliscoNucleoBlockEntity.B_HOLOGRAMA));
        for (int i = 0; i < ObeliscoLogica.N_EFEITOS; i++) {
            // The effect buttons send `i + 1`, so effect 0 sends id 1. The copy into a final local
            // is what lets the lambda capture a per-iteration value.
            final int id = i + 1;
            // The buttons form a grid three wide with 18-pixel cells. For example, i = 4 lands at
            // column 1, row 1, which is `DIR_X + 18`, `EFEITO_Y + 18`.
            btnEfeitos[i] = botao(DIR_X + (i % 3) * 18, EFEITO_Y + (i / 3) * 18, 18, 18,
                    Component.empty(), b -> botaoDoMenu(id)).comItem(ICONES[i]);
        }
        // `atualizar` dereferences the buttons, so it can only run after they are created above.
        // It fills their labels before the first frame is drawn.
        atualizar();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        atualizar();
    }

    private int valor(int i) {
        return menu.dado(i);
    }

    /** Verdadeiro quando o coração no slot não torna o obelisco ativável. */
    private boolean coracaoVazio() {
        // The check goes by the synced `D_GRAU` value, not by the slot's item stack.
        // `desenharFundo` looks at the slot itself to decide whether to draw the ghost.
        return !ObeliscoLogica.ativavel(valor(ObeliscoNucleoBlockEntity.D_GRAU));
    }

    private void atualizar() {
        boolean holo = valor(ObeliscoNucleoBlockEntity.D_HOLOGRAMA) != 0;
        btnHolograma.ligado = holo;
        btnHolograma.setMessage(Component.translatable(holo
                ? "selrivio.obelisco.holograma.ligado"
                : "selrivio.obelisco.holograma.desligado"));
        btnHolograma.dica = List.of(Component.translatable("selrivio.obelisco.holograma.dica"));

        int efeitos = valor(ObeliscoNucleoBlockEntity.D_EFEITOS);

        for (int i = 0; i < ObeliscoLogica.N_EFEITOS; i++) {
            // Bit `i` of the effects mask belongs to effect `i`. For example, a mask of 5 (binary
            // 101) marks effects 0 and 2 as on.
            boolean marcado = ObeliscoLogica.tem(efeitos, 1 << i);
            btnEfeitos[i].ligado = marcado;

            // Dica expandida: diz o estado, o que faz e o que está faltando.
            List<Component> dica = new ArrayList<>();
            String id = ObeliscoLogica.ID_EFEITO[i];
            dica.add(Component.translatable("selrivio.obelisco.efeito." + id)
                    .withStyle(ChatFormatting.GOLD)
                    .append(": ")
                    .append(Component.translatable(marcado
                            ? "selrivio.atanor.ligado" : "selrivio.atanor.desligado")
                            .withStyle(marcado ? ChatFormatting.GREEN
                                    : ChatFormatting.RED)));
            dica.add(Component.translatable("selrivio.obelisco.efeito." + id + ".dica")
                    .withStyle(ChatFormatting.GRAY));
            // For a marked effect, the missing-heart warning takes priority. The energy warning is
            // only considered when a heart is present.
            if (marcado && coracaoVazio()) {
                dica.add(Component.translatable("selrivio.obelisco.efeito.sem_coracao")
                        .withStyle(ChatFormatting.RED));
            } else if (marcado && !ObeliscoLogica
                    .efeitoAtendido(valor(ObeliscoNucleoBlockEntity.D_ESTADO), i)) {
                // An `ENERGIA_EFEITO` entry of 4 selects the "needs both" text. Any other value
                // gets the generic no-energy text.
                boolean precisaAmbas = ObeliscoLogica.ENERGIA_EFEITO[i] == 4;
                dica.add(Component.translatable(precisaAmbas
                                ? "selrivio.obelisco.efeito.precisa_ambas"
                                : "selrivio.obelisco.efeito.sem_energia")
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            btnEfeitos[i].dica = dica;
        }
    }

    @Override
    protected int estiloSlot(Slot slot) {
        // Slot 0, the heart slot, is drawn with style 3. All other slots keep the parent's style.
        return slot.index == 0 ? 3 : super.estiloSlot(slot);
    }

    /** O menor dos quatro componentes: a barra mostra o gargalo, não a média. */
    private int minimo(int base) {
        // Starting at `MAX_VALUE` lets the first component always win the `min`. For example,
        // pillar values 500, 120, 800 and 300 give 120.
        int m = Integer.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            int v = valor(base + i);
            // Any negative component, meaning a missing or refused pillar, forces the whole bar to
            // 0 instead of taking part in the minimum.
            if (v < 0) return 0;
            m = Math.min(m, v);
        }
        return m;
    }

    @Override
    protected void desenharFundo(GuiGraphics g, float pt, int mx, int my) {
        int x = this.leftPos, y = this.topPos;

        // Both bars are scaled against `MAX_PILAR`, so each shows its weakest pillar as a fraction
        // of one pillar's capacity.
        TemaAstra.barra(g, x + FOG_X, y + BARRA_Y, BARRA_L, BARRA_A,
                minimo(ObeliscoNucleoBlockEntity.D_FOGUX), ObeliscoLogica.MAX_PILAR, TemaAstra.Barra.FOGUX);
        TemaAstra.barra(g, x + AGU_X, y + BARRA_Y, BARRA_L, BARRA_A,
                minimo(ObeliscoNucleoBlockEntity.D_AGUIX), ObeliscoLogica.MAX_PILAR, TemaAstra.Barra.AGUIX);

        // Sem coração no slot, um fantasma translúcido mostra o item no lugar,
        // alternando entre as quatro variantes a cada 1,2 s.
        if (menu.blockEntity.coracao.getStackInSlot(0).isEmpty()) {
            // `ciclo` advances once every 1200 ms, and the modulo maps it to variants 1 to 4. For
            // example, 5000 ms gives ciclo 4, which gives variant 1.
            long ciclo = Util.getMillis() / 1200;
            int variante = 1 + (int) (ciclo % 4);
            TemaAstra.fantasma(g, GrauObra.item(variante), x + 36, y + 22);
        }

        mapa(g, x + MAPA_X, y + MAPA_Y);
    }

    /** Mapa de cima: o quadrado de alcance, os cantos marcados e os quatro pilares. */
    private void mapa(GuiGraphics g, int x, int y) {
        TemaAstra.cavidade(g, x, y, MAPA_L, MAPA_L);
        // The dark fill is inset by one pixel on each side so the cavity's border stays visible.
        g.fill(x + 1, y + 1, x + MAPA_L - 1, y + MAPA_L - 1, 0xFF0B0812);

        // Bit 0 of the state means fogux is present and bit 1 means aguix is present. Masking with
        // 3 ignores any higher bits.
        int estado = valor(ObeliscoNucleoBlockEntity.D_ESTADO);
        // Cor conforme a energia presente: ambas, só fogux, só aguix ou nenhuma.
        int cor = (estado & 3) == 3 ? 0xC890FF
                : (estado & 1) != 0 ? 0xFF8A3A
                : (estado & 2) != 0 ? 0x5FD8FF : 0x5A5070;

        // Área de alcance
        int m = 6;
        // With `MAPA_L` 48 and a 6-pixel margin, the range square spans x+6 to x+41 inclusive. The
        // `+ 1` in the fills below makes that right and bottom edge inclusive.
        int x0 = x + m, y0 = y + m, x1 = x + MAPA_L - m - 1, y1 = y + MAPA_L - m - 1;
        if ((estado & 3) != 0) {
            // The 0x30 alpha gives a faint tint of the energy colour. The tint only appears while
            // at least one energy is present.
            g.fill(x0, y0, x1 + 1, y1 + 1, 0x30000000 | cor);
        }
        int borda = (estado & 3) != 0 ? 0xFF000000 | cor : 0xFF3A3450;
        // Four one-pixel lines draw the top, bottom, left and right edges of the range square.
        g.fill(x0, y0, x1 + 1, y0 + 1, borda);
        g.fill(x0, y1, x1 + 1, y1 + 1, borda);
        g.fill(x0, y0, x0 + 1, y1 + 1, borda);
        g.fill(x1, y0, x1 + 1, y1 + 1, borda);

        // Núcleo ao centro
        int cx = x + MAPA_L / 2, cy = y + MAPA_L / 2;
        // `pisca` flips every 400 ms and drives both the red heart warning and the missing-pillar
        // blink.
        boolean pisca = Util.getMillis() / 400 % 2 == 0;
        // Sem coração o centro pisca em vermelho e os pilares não são desenhados.
        if (coracaoVazio()) {
            g.fill(cx - 2, cy - 2, cx + 2, cy + 2, pisca ? 0xFFFF5A5A : 0xFF6A2A2A);
            // The early return leaves the pillar markers out entirely while there is no active
            // heart.
            return;
        }
        g.fill(cx - 2, cy - 2, cx + 2, cy + 2, 0xFFE6DAFF);

        // Pilares por canto
        int[][] pos = {{x1, y1}, {x1, y0}, {x0, y1}, {x0, y0}};
        // Bit `i` of the pillar mask maps to `pos[i]`: bit 0 is lower-right, bit 1 upper-right,
        // bit 2 lower-left and bit 3 upper-left on screen.
        int pilares = valor(ObeliscoNucleoBlockEntity.D_PILARES);
        for (int i = 0; i < 4; i++) {
            boolean tem = (pilares & (1 << i)) != 0;
            int c;
            if (tem) {
                c = 0xFF000000 | ((estado & 3) != 0 ? cor : 0xE6DAFF);
            } else {
                c = pisca ? 0xFF40E0FF : 0xFF1A5A6A; // piscando: pilar ausente
            }
            // Each marker is a 5×5 square that runs from 2 pixels before the corner to 2 pixels
            // after it.
            g.fill(pos[i][0] - 2, pos[i][1] - 2, pos[i][0] + 3, pos[i][1] + 3, c);
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        int r = valor(ObeliscoNucleoBlockEntity.D_RAIO);

        if (coracaoVazio()) {
            // Sem coração não há raio a exibir: texto vermelho e travessão no lugar.
            TemaAstra.textoAjustadoCentrado(g, font,
                    Component.translatable("selrivio.obelisco.raio.vazio"), 44, 44, 34, 0xFFFF7A7A, false);
            TemaAstra.textoAjustadoCentrado(g, font,
                    Component.literal("—"), 44, 56, 34, 0xFFB8A8D8, false);
        } else {
            TemaAstra.textoAjustadoCentrado(g, font,
                    Component.translatable("selrivio.obelisco.raio", r), 44, 44, 34, 0xFFE6DAFF, false);
            TemaAstra.textoAjustadoCentrado(g, font,
                    Component.literal(ObeliscoLogica.lado(r) + "×"
                            + ObeliscoLogica.lado(r)),
                    44, 56, 34, 0xFFB8A8D8, false);
        }

        // Ficha de status: a frase de uma linha + o detalhe que dá a resposta.
        // A cor da linha diz o estado num relance: vermelho = sem coração ou sem
        // energia, âmbar = pilares faltando, cinza = em repouso, verde = trabalhando.
        Status s = status();
        // `Status` keeps colours as RGB only, so full alpha is ORed in here before drawing.
        linhaStatus(g, 8, STATUS_Y, 160, s.linha(), 0xFF000000 | s.cor());
        TemaAstra.textoAjustado(g, font, s.detalhe(), 15, STATUS_Y + 11, 153, 0xFF9A8CC0, false);
    }

    /**
     * A ficha de status, montada a cada quadro a partir do que o servidor
     * sincronizou: a primeira coisa que está faltando.
     */
    private record Status(Component linha, int cor, Component detalhe) {
    }

    private Status status() {
        if (coracaoVazio()) {
            return new Status(Component.translatable("selrivio.obelisco.status.sem_coracao"),
                    0xFF5A5A, Component.translatable("selrivio.obelisco.status.sem_coracao.detalhe"));
        }
        int pilares = valor(ObeliscoNucleoBlockEntity.D_PILARES);
        // If fewer than four bits are set in total, at least one of bits 0 to 3 is clear. The loop
        // below therefore always returns from inside.
        int n = Integer.bitCount(pilares);
        if (n < 4) {
            // Aponta o primeiro canto sem pilar; o recado muda se o servidor
            // recusou o pilar desse canto.
            int[][] c = ObeliscoLogica.cantos(valor(ObeliscoNucleoBlockEntity.D_RAIO));
            BlockPos p = menu.blockEntity.getBlockPos();
            for (int i = 0; i < 4; i++) {
                if ((pilares & (1 << i)) == 0) {
                    // The missing block position is the core's position shifted by that corner's
                    // x/z offset from `cantos(raio)`, at the same height.
                    BlockPos falta = p.offset(c[i][0], 0, c[i][1]);
                    // A refused pillar is reported in the fogux data slot of its corner, so only
                    // `D_FOGUX + i` is compared with `PILAR_RECUSADO`.
                    boolean recusado = valor(ObeliscoNucleoBlockEntity.D_FOGUX + i) == ObeliscoNucleoBlockEntity.PILAR_RECUSADO;
                    return new Status(Component.translatable("selrivio.obelisco.status.pilares", n),
                            0xFFC23D, Component.translatable(recusado
                                    ? "selrivio.obelisco.status.recusado" : "selrivio.obelisco.status.falta",
                            falta.getX(), falta.getY(), falta.getZ()));
                }
            }
        }

        int estado = valor(ObeliscoNucleoBlockEntity.D_ESTADO);
        int efeitos = valor(ObeliscoNucleoBlockEntity.D_EFEITOS);
        // The cost line is built once here and is used as the detail for both the no-energy card
        // and the active card.
        Component custo = Component.translatable("selrivio.obelisco.status.custo",
                valor(ObeliscoNucleoBlockEntity.D_CUSTO));

        // Having no effects selected is checked before energy, so a core with nothing chosen shows
        // as resting even when it has no energy.
        if (efeitos == 0) {
            return new Status(Component.translatable("selrivio.obelisco.status.repouso"),
                    0xB8A8D8, Component.translatable("selrivio.obelisco.status.repouso.detalhe"));
        }
        if ((estado & 3) == 0) {
            return new Status(Component.translatable("selrivio.obelisco.status.sem_energia"),
                    0xFF5A5A, custo);
        }
        // The key suffix follows the same bit meaning as the map colour: 3 gives "ambas", bit 0
        // alone gives "fogux", otherwise "aguix".
        String qual = (estado & 3) == 3 ? "ambas" : (estado & 1) != 0 ? "fogux" : "aguix";
        return new Status(Component.translatable("selrivio.obelisco.status.ativo." + qual),
                0x7CF07C, custo);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        List<Component> t = new ArrayList<>();

        if (sobre(mx, my, FOG_X, BARRA_Y, BARRA_L, BARRA_A) || sobre(mx, my, AGU_X, BARRA_Y, BARRA_L, BARRA_A)) {
            // The outer test already knows that one of the bars is hovered. This test only picks
            // which one, and the aguix bar is the fallback.
            boolean fogux = sobre(mx, my, FOG_X, BARRA_Y, BARRA_L, BARRA_A);
            int base = fogux ? ObeliscoNucleoBlockEntity.D_FOGUX : ObeliscoNucleoBlockEntity.D_AGUIX;
            t.add(TemaAstra.dicaBarra(fogux ? TemaAstra.Barra.FOGUX : TemaAstra.Barra.AGUIX,
                    minimo(base), ObeliscoLogica.MAX_PILAR));
            // -2 significa que o pilar desse canto foi recusado, outro valor
            // negativo que falta o pilar; caso contrário é a carga real.
            for (int i = 0; i < 4; i++) {
                int v = valor(base + i);
                String chave = v == ObeliscoNucleoBlockEntity.PILAR_RECUSADO ? "selrivio.obelisco.pilar_n.recusado"
                        : v < 0 ? "selrivio.obelisco.pilar_n.falta"
                        : "selrivio.obelisco.pilar_n";
                // The pillar number is shown one-based. Negative markers are clamped to 0 so the
                // number slot never shows -1 or -2.
                t.add(Component.translatable(chave, i + 1, TemaAstra.numero(Math.max(0, v)))
                        .withStyle(ChatFormatting.GRAY));
            }
            t.add(Component.translatable("selrivio.obelisco.barra.dica")
                    .withStyle(ChatFormatting.DARK_GRAY));
        } else if (sobre(mx, my, MAPA_X, MAPA_Y, MAPA_L, MAPA_L)) {
            t.add(Component.translatable("selrivio.obelisco.mapa"));
            t.add(Component.translatable("selrivio.obelisco.mapa.dica")
                    .withStyle(ChatFormatting.GRAY));
        } else if (hoveredSlot != null && hoveredSlot.index == 0 && !hoveredSlot.hasItem()) {
            t.add(Component.translatable("selrivio.obelisco.coracao"));
            t.add(Component.translatable("selrivio.obelisco.coracao.dica")
                    .withStyle(ChatFormatting.GRAY));
        }

        if (!t.isEmpty()) {
            List<FormattedCharSequence> linhas = new ArrayList<>();
            // Each entry is wrapped at 200 pixels, so one component can become several tooltip
            // lines.
            for (Component c : t) linhas.addAll(font.split(c, 200));
            g.renderTooltip(font, linhas, mx, my);
        }
    }
}
