package com.selrivio;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tela do Transmissor de Redstone: seletor de 4 modos (ícone + nome),
 * painel da opção escolhida com a dica do papel e ± (Shift = passo maior) de
 * força/pulso/intervalo, barra de progresso de ciclo no relógio e o botão de
 * ação do modo.
 */
public class TransmissorRedstoneScreen extends TelaAstra<TransmissorRedstoneMenu> {

    /**
     * Indexed by mode: 0=repeater, 1=button, 2=lever, 3=timer; NOMES follows the same order.
     */
    private static final ItemStack[] ICONES = {
            new ItemStack(Items.REPEATER), new ItemStack(Items.STONE_BUTTON),
            new ItemStack(Items.LEVER), new ItemStack(Items.CLOCK)};
    private static final String[] NOMES = {"repetidor", "botao", "alavanca", "timer"};

    private static final int MODOS_Y = 18;
    private static final int DESC_Y = 45;   // nome do modo + dica
    private static final int LINHA_Y = 88;  // linha base dos controles
    private static final int PASSO = 18;
    private static final int ACAO_Y = 146;
    private static final int STATUS_Y = 168;

    private static final int MENOS_X = 104;
    private static final int MAIS_X = 152;
    private static final int VALOR_X = 136; // centro esquerda-direita do valor

    private final BotaoAstra[] btnModos = new BotaoAstra[4];
    /**
     * Rows: 0=force, 1=pulse, 2=interval.
     */
    private final BotaoAstra[][] btnLinhas = new BotaoAstra[3][2]; // [linha][0=−, 1=+]
    private BotaoAstra btnAcao;

    public TransmissorRedstoneScreen(TransmissorRedstoneMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.imageWidth = 176;
        this.imageHeight = 182;
        this.rotuloInventario = false;
        this.separadorInventario = false;
    }

    @Override
    protected void init() {
        super.init();

        // Seletor de modos: 4 botões de 38 px a cada 41 px; o ativo fica realçado.
        for (int i = 0; i < 4; i++) {
            final int modo = i;
            btnModos[i] = botao(8 + i * 41, MODOS_Y, 38, 22, Component.empty(),
                            b -> botaoDoMenu(TransmissorRedstoneMenu.MODO_0 + modo))
                    .comItem(ICONES[i])
                    .comDica(Component.translatable("selrivio.transmissor_redstone.modo." + NOMES[i]));
        }

        // Linhas de controle: [força, pulso, intervalo]; com Shift usa o passo maior.
        int[][] ids = {
                {TransmissorRedstoneMenu.FORCA_MENOS, TransmissorRedstoneMenu.FORCA_MAIS,
                        TransmissorRedstoneMenu.FORCA_MENOS, TransmissorRedstoneMenu.FORCA_MAIS},
                {TransmissorRedstoneMenu.PULSO_MENOS, TransmissorRedstoneMenu.PULSO_MAIS,
                        TransmissorRedstoneMenu.PULSO_MENOS_10, TransmissorRedstoneMenu.PULSO_MAIS_10},
                {TransmissorRedstoneMenu.INTERVALO_MENOS, TransmissorRedstoneMenu.INTERVALO_MAIS,
                        TransmissorRedstoneMenu.INTERVALO_MENOS_10, TransmissorRedstoneMenu.INTERVALO_MAIS_10}};
        for (int l = 0; l < 3; l++) {
            int[] id = ids[l];
            int y = LINHA_Y + l * PASSO;
            btnLinhas[l][0] = botao(MENOS_X, y, 16, 14, Component.empty(),
                            b -> botaoDoMenu(hasShiftDown() ? id[2] : id[0]))
                    .comIcone(TemaAstra.IC_MENOS).comDica(Component.translatable("selrivio.transmissor_redstone.menos_dica"));
            btnLinhas[l][1] = botao(MAIS_X, y, 16, 14, Component.empty(),
                            b -> botaoDoMenu(hasShiftDown() ? id[3] : id[1]))
                    .comIcone(TemaAstra.IC_MAIS).comDica(Component.translatable("selrivio.transmissor_redstone.mais_dica"));
        }

        btnAcao = botao(8, ACAO_Y, 160, 18, Component.empty(),
                b -> botaoDoMenu(TransmissorRedstoneMenu.ACAO));

        // Sets visibility and labels before the first frame, before any tick has run.
        atualizar();
    }

    /** Reflete modo/estado: realce do seletor, linhas visíveis e botão de ação. */
    private void atualizar() {
        int modo = menu.modo();
        for (int i = 0; i < 4; i++) {
            // The mode comes from synced data, so the highlight follows changes made by other
            // players too.
            btnModos[i].ligado = i == modo; // realça só o modo ativo
        }
        // Modos: 0=repetidor, 1=botão, 2=alavanca, 3=timer.
        boolean comForca = modo != 0;
        boolean comPulso = modo == 1 || modo == 3;
        boolean comIntervalo = modo == 3;
        boolean[] vis = {comForca, comPulso, comIntervalo};
        for (int l = 0; l < 3; l++) {
            for (BotaoAstra b : btnLinhas[l]) b.visible = vis[l];
        }

        btnAcao.visible = modo != 0;
        switch (modo) {
            case 1 -> {
                btnAcao.setMessage(Component.translatable("selrivio.transmissor_redstone.apertar"));
                btnAcao.ligado = menu.sinal() > 0; // realçado enquanto emite sinal
            }
            case 2 -> {
                btnAcao.setMessage(Component.translatable(menu.alavancaLigada()
                        ? "selrivio.transmissor_redstone.desligar"
                        : "selrivio.transmissor_redstone.ligar"));
                btnAcao.ligado = menu.alavancaLigada(); // realçado só enquanto ligada
            }
            case 3 -> {
                btnAcao.setMessage(Component.translatable(menu.timerLigado()
                        ? "selrivio.transmissor_redstone.pausar"
                        : "selrivio.transmissor_redstone.continuar"));
                btnAcao.ligado = menu.timerLigado(); // realçado = relógio rodando
            }
            default -> { } // repetidor: sem botão de ação
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        atualizar(); // botões seguem o estado sincronizado
    }

    /** Tempo em ticks como segundos curtos ("1,0 s"), respeitando o idioma. */
    private static String segundos(int ticks) {
        // Locale.ROOT fixes the dot so the decimal mark depends only on the game language: 30
        // ticks gives "1.5 s", or "1,5 s" in Portuguese.
        String s = String.format(Locale.ROOT, "%.1f s", ticks / 20f);
        Minecraft mc = Minecraft.getInstance();
        boolean pt = mc.getLanguageManager().getSelected().startsWith("pt");
        return pt ? s.replace('.', ',') : s;
    }

    @Override
    protected void desenharPaineis(GuiGraphics g, int mx, int my) {
        // Área da dica do modo.
        TemaAstra.cavidade(g, leftPos + 4, topPos + DESC_Y - 3, 168, 40);

        // Barra de progresso do relógio: o ciclo completo do intervalo.
        if (menu.modo() == 3
                && menu.blockEntity.getLevel() != null) {
            int x1 = leftPos + 8, x2 = leftPos + 168;
            // Sits just under the third control row (the interval row).
            int y = topPos + LINHA_Y + 3 * PASSO - 1;
            g.fill(x1, y, x2, y + 3, 0xFF1A0E16); // trilho
            if (menu.timerLigado()) {
                // Game time is read from the client level, so the bar moves every frame without
                // waiting for a sync.
                long t = menu.blockEntity.getLevel().getGameTime();
                int fase = menu.blockEntity.faseTimer(t);
                int pulso = menu.blockEntity.pulsoDoTimer();
                // Bar width is proportional to the cycle phase; e.g. phase 20 of 40 fills 80 of
                // 160 px.
                int w = (int) ((x2 - x1) * (fase / (float) Math.max(1, menu.intervalo())));
                g.fill(x1, y, x1 + w, y + 3,
                        fase < pulso ? 0xFFFF4030 : 0xFF8A2A30);
            }
        }
    }

    @Override
    protected void desenharRotulos(GuiGraphics g, int mx, int my) {
        int modo = menu.modo();

        // Nome do modo + dica do papel que ele escuta.
        TemaAstra.texto(g, font, Component.translatable("selrivio.transmissor_redstone.modo." + NOMES[modo]),
                8, DESC_Y, 0xFFFFB54D);
        List<FormattedCharSequence> linhas = font.split(
                Component.translatable("selrivio.transmissor_redstone.modo." + NOMES[modo] + ".dica"), 160);
        // The hint is cut at 3 lines so it stays inside the 40 px panel.
        for (int i = 0; i < linhas.size() && i < 3; i++) {
            g.drawString(font, linhas.get(i), 8, DESC_Y + 10 + i * 9, 0xFF9D8BC0, false);
        }

        // Linhas: rótulo + valor com unidade.
        String[] rotulos = {"forca", "pulso", "intervalo"};
        String[] valores = {String.valueOf(menu.forca()), segundos(menu.pulso()), segundos(menu.intervalo())};
        for (int l = 0; l < 3; l++) {
            // Hidden rows are skipped; the − button's visibility stands for the whole row.
            if (!btnLinhas[l][0].visible) continue;
            int y = LINHA_Y + l * PASSO;
            TemaAstra.textoAjustado(g, font,
                    Component.translatable("selrivio.transmissor_redstone." + rotulos[l]),
                    8, y + 3, 92, 0xFFDCCDF5, false);
            TemaAstra.textoAjustadoCentrado(g, font, Component.literal(valores[l]),
                    VALOR_X, y + 3, 30, 0xFFFFB54D, false);
        }

        // Repetidor: só a orientação dos cabos, com espaço próprio.
        if (modo == 0) {
            List<FormattedCharSequence> l2 = font.split(
                    Component.translatable("selrivio.transmissor_redstone.repetidor_info"), 160);
            for (int i = 0; i < l2.size() && i < 4; i++) {
                g.drawString(font, l2.get(i), 8, LINHA_Y + 2 + i * 10, 0xFF9D8BC0, false);
            }
        }

        // Linha de status: enviando / parado / sem nenhum receptor.
        int sinal = menu.sinal();
        int n = menu.receptores();
        Component status;
        int cor;
        // No receivers takes priority over the signal, since with none the signal has nowhere to
        // go.
        if (n == 0) {
            status = Component.translatable("selrivio.transmissor_redstone.sem_receptores");
            cor = 0xFFFFC23D; // âmbar de aviso
        } else if (sinal > 0) {
            status = Component.translatable("selrivio.transmissor_redstone.enviando", sinal, n);
            cor = 0xFFFF5040; // vermelho redstone
        } else {
            status = Component.translatable("selrivio.transmissor_redstone.parado", n);
            cor = 0xFF9D8BC0;
        }
        linhaStatus(g, 8, STATUS_Y, 160, status, cor);
    }

    @Override
    protected void desenharDicas(GuiGraphics g, int mx, int my) {
        // Nenhum receptor na rede: dica completa do que conectar em volta.
        if (sobre(mx, my, 8, STATUS_Y - 1, 160, 10) && menu.receptores() == 0) {
            TemaAstra.dica(g, font, List.of(
                    Component.translatable("selrivio.transmissor_redstone.sem_receptores"),
                    Component.translatable("selrivio.transmissor_redstone.sem_receptores_dica")
                            .withStyle(ChatFormatting.GRAY)), mx, my);
        }
    }
}
