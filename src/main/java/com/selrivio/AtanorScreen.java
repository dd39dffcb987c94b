/*
 * Client-side screen for the atanor block. It reads synchronized integers and mode flags from
 * AtanorMenu, plus the block entity's inventory, and draws the energy bars, the two gauges, the
 * animated vessel, the tactical buttons, the progress rail and the side network panel. Each tick,
 * containerTick counts down the click cooldown, notices when the event word has changed, and calls
 * atualizar to rebuild button labels, enablement and tooltips. Each frame, desenharFundo first
 * calls suavizar so every drawing step uses eased values, and desenharFrente and desenharRotulos
 * then paint overlays and text. Every timed flash reads the shared eventoTipo and eventoMs through
 * desdeEvento, and clicks reach the server as button ids sent through botaoDoMenu.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * Tela do atanor: reservatórios de fogux e aguix, medidores de temperatura e de instabilidade, o vaso animado,
 * a linha de botões táticos, o progresso da obra e o painel lateral da rede.
 */
public class AtanorScreen extends TelaAstra<AtanorMenu> {

    // Reservatórios e medidores ao lado do vaso.
    private static final int FOG_X    = 8,   AGU_X  = 112, BARRA_Y = 16, BARRA_L = 8, BARRA_A  = 56;
    /**
     * The gauges share BARRA_Y and BARRA_A with the reservoirs, so all four columns have the same
     * height. MED_L is 12, which leaves an inner fill 10 pixels wide inside the 1-pixel cavity
     * border.
     */
    private static final int TEMP_X   = 20,  INST_X = 96,  MED_L   = 12;
    /**
     * The vessel is a 56 by 56 box. vaso() places the furnace in its bottom 13 pixels and centres
     * the egg 22 pixels below its top.
     */
    private static final int VASO_X   = 36,  VASO_Y = 16,  VASO_L  = 56, VASO_A  = 56;
    // Linha tática: fogux, aguix e os três reagentes.
    private static final int TAT_X    = 8,   TAT_Y  = 75,  TAT_L   = 18, TAT_PASSO = 20;
    /**
     * desenharRotulos centres the chance text at x 140, which is INFO_X + INFO_L / 2 = 110 + 30.
     * Moving this box means changing that hard-coded 140 and the 56-pixel text width to match.
     */
    private static final int INFO_X   = 110, INFO_Y = 75,  INFO_L  = 60, INFO_A   = 18;
    /**
     * The rail is 160 pixels wide but its fill spans PROG_L - 2 = 158 pixels inside the border.
     * The quarter ticks fall at PROG_L * i / 4, which gives offsets 40, 80 and 120.
     */
    private static final int PROG_X   = 8,   PROG_Y = 96,  PROG_L  = 160;
    /**
     * The status line sits 7 pixels below the top of the 5-pixel-high rail, which puts it just
     * under the rail.
     */
    private static final int STATUS_Y = PROG_Y + 7;
    /**
     * The three mode strips are 16 by 6 cells at x 54, 72 and 90, an 18-pixel pitch. Drawing,
     * hover and mouseClicked all hard-code the 54 and the 18, so all three must change together.
     */
    private static final int FAIXA_Y  = 132;
    /**
     * The bounds of the start/interrupt button. init builds btnObra from these four values.
     */
    private static final int OBRA_X   = 112, OBRA_Y = 112, OBRA_L  = 56, OBRA_A  = 20;

    // Painel lateral esquerdo: a rede e o seu limite.
    private static final int LADO_X   = -62, LADO_Y = 16, LADO_L = 60, LADO_A = 112;

    // Interromper a obra pede um segundo clique dentro desta janela.
    private static final long CONFIRMAR_MS     = 3000;
    /** Intervalo mínimo entre o clique inicial e a confirmação, contra clique duplo acidental. */
    private static final long CONFIRMAR_MIN_MS = 300;

    /** Ticks de espera depois de começar ou interromper a obra. */
    private static final int DESCANSO = 10; // 0,5s
    /**
     * Set to DESCANSO after a start or an interrupt and decremented once per containerTick. While
     * it is above zero, clicarObra returns early and atualizar disables btnObra, so a second click
     * cannot reach the server for 10 ticks.
     */
    private int descanso = 0;

    // 0fogux 1aguix 2sal 3enxofre 4mercurio
    private static final String[] NOME_TATICO = {"fogux","aguix","sal","enxofre","mercurio"};
    /**
     * This array is parallel to NOME_TATICO and to taticos: button i sends ID_TATICO[i], except
     * that indices 0 and 1 switch to their fine ids when shift is held.
     */
    private static final int[] ID_TATICO = {AtanorBlockEntity.B_INJETAR_FOGUX, AtanorBlockEntity.B_INJETAR_AGUIX, AtanorBlockEntity.B_SAL, AtanorBlockEntity.B_ENXOFRE, AtanorBlockEntity.B_MERCURIO};

    /**
     * btnRede and btnLimite live in the side panel at negative x, and their enablement depends
     * only on podeMexer.
     */
    private BotaoAstra btnObra, btnRede, btnLimite;
    /**
     * Filled in init in index order 0 to 4. Every later loop assumes the same order: fogux, aguix,
     * sal, enxofre, mercurio.
     */
    private final BotaoAstra[] taticos = new BotaoAstra[5];
    /**
     * confirmarAte is the millisecond deadline of an armed interrupt, and setting it to 0 disarms.
     * armadoEm records when arming happened, so the minimum delay before confirming can be
     * enforced.
     */
    private long confirmarAte = 0, armadoEm = 0;

    // Valores mostrados, suavizados em direção aos dados do servidor.
    private float tempV = -1f, instabV = 0f, progV = 0f, centroV = -1f, meiaV = 0f;
    /**
     * Zero means no frame has been drawn yet. suavizar then takes a dt of 1000 ms, so k is almost
     * 1 and the values jump straight to the server data.
     */
    private long ultimoQuadro = 0;

    /**
     * The MIN_VALUE sentinel makes the first tick only record the current event word, so opening
     * the screen does not replay an old event. eventoTipo keeps the low 4 bits of the last changed
     * word.
     */
    private int eventoVisto = Integer.MIN_VALUE, eventoTipo = 0;
    /**
     * Half of Long.MIN_VALUE keeps Util.getMillis() - eventoMs positive and free of overflow, so
     * before any event the elapsed time is huge and no flash or banner is drawn.
     */
    private long eventoMs = Long.MIN_VALUE / 2;

    // Marcador de paciência e o último reagente pedido, para o clarão de runa apagada.
    private int marcadorVisto = -2;
    /**
     * The millisecond time when D_MARCADOR last changed. vaso() interpolates the marker forward
     * from this instant.
     */
    private long marcadorMs = 0;
    /**
     * pedidoAnterior keeps the last positive D_PEDIDO, so it still holds a reagent after the data
     * drops to 0. runaApagada copies it when a rune-lost event arrives, which tells desenharFrente
     * and status which reagent to flag.
     */
    private int pedidoAnterior = 0, runaApagada = 0;

    /**
     * The screen is 176 by 244 with the inventory label at y 151. The side panel rectangle is
     * given to areaExtra because it lies left of the image origin (LADO_X is -62).
     */
    public AtanorScreen(AtanorMenu menu, Inventory inv, Component titulo) {
        super(menu, inv, titulo);
        this.imageWidth = 176;
        this.imageHeight = 244;
        this.inventoryLabelY = 151;
        areaExtra(LADO_X, LADO_Y, LADO_L, LADO_A);
    }

    /**
     * super.init() must run first so that leftPos and topPos are set before botao places the
     * widgets.
     */
    @Override
    protected void init() {
        super.init();

        // Linha tática: cada botão envia seu id ao menu.
        for (int i = 0; i < 5; i++) {
            // A copy of the loop index for the lambda, which needs an effectively final value.
            // Each button therefore calls clicarTatico with its own index.
            final int qual = i;
            taticos[i] = botao(TAT_X + i * TAT_PASSO, TAT_Y, TAT_L, TAT_L,
                    net.minecraft.network.chat.Component.empty(), b -> clicarTatico(qual));
        }
        // Buttons 0 and 1 show icons, and buttons 2 to 4 carry item stacks. atualizar later reads
        // iconeItem for the "missing item" tooltip, and that line can only fire for indices 2 to 4
        // because temItem is fixed to true for 0 and 1.
        taticos[0].comIcone(TemaAstra.IC_FOGUX);
        taticos[1].comIcone(TemaAstra.IC_AGUIX);
        taticos[2].comItem(new net.minecraft.world.item.ItemStack(ModItems.SAL.get()));
        taticos[3].comItem(new net.minecraft.world.item.ItemStack(ModItems.ENXOFRE.get()));
        taticos[4].comItem(new net.minecraft.world.item.ItemStack(ModItems.MERCURIO.get()));
        // The label, tooltip and enablement stay empty here and are filled by atualizar on every
        // tick.
        btnObra = botao(OBRA_X, OBRA_Y, OBRA_L, OBRA_A, net.minecraft.network.chat.Component.empty(), b -> clicarObra());
        // O rótulo do botão da rede diz só ligada ou desligada; o diagnóstico fica na dica.
        btnRede = botao(LADO_X + 4, LADO_Y + 18, LADO_L - 8, 13,
            net.minecraft.network.chat.Component.empty(), b -> botaoDoMenu(AtanorBlockEntity.B_REDE));
        // O limite percorre os valores de AtanorBlockEntity.LIMITES.
        btnLimite = botao(LADO_X + 4, LADO_Y + 93, LADO_L - 8, 13,
            net.minecraft.network.chat.Component.empty(), b -> botaoDoMenu(AtanorBlockEntity.B_LIMITE))
            .comDica(net.minecraft.network.chat.Component.translatable("selrivio.atanor.rede.limite_dica"));
        // Runs once here so labels and enablement are correct for the first frame, before the
        // first containerTick.
        atualizar();
    }

    /**
     * With shift held, fogux and aguix send their fine variants. atualizar applies the same rule
     * when it lowers the required energy from 100 to 35. Because shift is sampled separately here
     * and at the last tick, enablement can trail the key by up to one tick.
     */
    private void clicarTatico(int i) {
        int id = ID_TATICO[i];
        if (i == 0 && net.minecraft.client.gui.screens.Screen.hasShiftDown()) id = AtanorBlockEntity.B_FOGUX_FINO;
        if (i == 1 && net.minecraft.client.gui.screens.Screen.hasShiftDown()) id = AtanorBlockEntity.B_AGUIX_FINO;
        botaoDoMenu(id);
    }

    /**
     * With no work running (fase 0), one click sends B_COMECAR. During work, the first click arms
     * a 3000 ms window and a second click inside it sends B_INTERROMPER. For example, arming at
     * 10000 sets the deadline to 13000: a click at 10150 is ignored (less than 300 ms), a click at
     * 11000 interrupts, and a click at 13500 arms again.
     */
    private void clicarObra() {
        // Mirrors the btnObra.active check, in case a click arrives while the cooldown is still
        // running.
        if (descanso > 0) return;
        if (menu.fase() == 0) {
            botaoDoMenu(AtanorBlockEntity.B_COMECAR);
            descanso = DESCANSO;
            // Clears any armed state left from an earlier work, so the first interrupt click of
            // the new work arms instead of confirming.
            confirmarAte = 0;
            return;
        }
        long ms = Util.getMillis();
        if (ms < confirmarAte) {
            // Confirmação rápida demais para ser intencional: ignorada.
            if (ms - armadoEm < CONFIRMAR_MIN_MS) return;
            botaoDoMenu(AtanorBlockEntity.B_INTERROMPER);
            confirmarAte = 0;
            descanso = DESCANSO;
        } else {
            // The first click, or one after the window has expired, starts a new window. atualizar
            // reads confirmarAte to switch the label and the tooltip to their confirm forms.
            confirmarAte = ms + CONFIRMAR_MS;
            armadoEm = ms;
        }
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        if (descanso > 0) descanso--;
        // Any change of the whole word counts as a new event, even when the type stays the same,
        // because only the low 4 bits are taken as the type. Two events of one kind in a row still
        // re-trigger as long as the word differs.
        int ev = d(AtanorBlockEntity.D_EVENTO);
        if (eventoVisto != Integer.MIN_VALUE && ev != eventoVisto) {
            eventoTipo = ev & 0xF;
            eventoMs = Util.getMillis();
            if (eventoTipo == AtanorBlockEntity.EV_RUNA_PERDIDA) runaApagada = pedidoAnterior;
        }
        eventoVisto = ev;
        int pedido = d(AtanorBlockEntity.D_PEDIDO);
        // Only positive values are kept, so zero (no request) never erases the last reagent asked
        // for.
        if (pedido > 0) pedidoAnterior = pedido;
        atualizar();
    }

    /** Dado sincronizado do menu pelo índice. */
    private int d(int i) { return this.menu.dado(i); }

    /** O grau da obra em curso ou da próxima, ou -1 se não há nenhuma. */
    private int grau() {
        // During work, the grade is fase - 1, so fase 3 gives 2. Otherwise it is derived from the
        // matter in slot 4. When proximaFase returns 0, the result is -1, and callers treat that
        // as the transmutation path with no chance to show.
        int fase = this.menu.fase();
        if (fase > 0) return fase - 1;
        int prox = AtanorBlockEntity.proximaFase(this.menu.blockEntity.inventario.getStackInSlot(4));
        return prox > 0 ? prox - 1 : -1;
    }

    /**
     * Rebuilds every widget's label, activity and tooltip from the current menu data. It is called
     * from init and from each containerTick, so a tooltip never holds data more than one tick old.
     */
    private void atualizar() {
        int fase = this.menu.fase();
        boolean pode = this.menu.podeMexer();
        int prox = AtanorBlockEntity.proximaFase(this.menu.blockEntity.inventario.getStackInSlot(4));
        // If the work ends without a click from this screen, the armed state is dropped so it
        // cannot carry into the next work.
        if (fase == 0) confirmarAte = 0;

        // Botão da obra.
        if (fase > 0) {
            // Computed from the clock on each call, so about 3 s after an unconfirmed first click
            // the label falls back from "confirmar" to "interromper" by itself.
            boolean armado = Util.getMillis() < confirmarAte;
            btnObra.setMessage(net.minecraft.network.chat.Component.translatable(
                armado ? "selrivio.atanor.obra.confirmar" : "selrivio.atanor.obra.interromper"));
            btnObra.perigo = true;
            // Even during work, only someone allowed by podeMexer can interrupt, and only after
            // the cooldown has run out.
            btnObra.active = pode && descanso == 0;
            List<net.minecraft.network.chat.Component> dica = new ArrayList<>();
            dica.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.obra.interromper_dica"));
            dica.add(net.minecraft.network.chat.Component.translatable(
                armado ? "selrivio.atanor.obra.confirmar_dica" : "selrivio.atanor.obra.interromper_confirma")
                .withStyle(armado ? net.minecraft.ChatFormatting.RED : net.minecraft.ChatFormatting.DARK_GRAY));
            btnObra.dica = dica;
        } else {
            btnObra.perigo = false;
            // prox == 0 means no grade follows from slot 4, so the button offers transmutation
            // instead of starting a grade.
            btnObra.setMessage(prox == 0
                ? net.minecraft.network.chat.Component.translatable("selrivio.atanor.obra.transmutar")
                : net.minecraft.network.chat.Component.translatable("selrivio.atanor.obra.comecar"));
            // Só habilita o início quando há grau válido, nada falta e o resultado cabe.
            boolean podeComecar = prox > 0
                && AtanorBlockEntity.faltas(this.menu.blockEntity.inventario, prox).isEmpty()
                && AtanorBlockEntity.resultadoCabe(this.menu.blockEntity.inventario, prox);
            // All three conditions are needed: a valid grade, no missing ingredients, and room for
            // the result. When any fails, the button stays disabled and status() explains why.
            btnObra.active = pode && podeComecar && descanso == 0;
            List<net.minecraft.network.chat.Component> dica = new ArrayList<>();
            // For a real grade, the tooltip names the grade and then lists its ingredients, a
            // reserve line, the duration from Fase.segundos() and a profile hint.
            if (prox > 0) {
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.obra.comecar_dica", GrauObra.nome(prox)));
                // FASES is indexed directly by the phase number that proximaFase returns, which
                // here is always at least 1.
                AtanorBlockEntity.Fase f = AtanorBlockEntity.FASES[prox];
                dica.add(net.minecraft.network.chat.Component.translatable(
                        "selrivio.atanor.obra.pede", ingredientes(f)).withStyle(net.minecraft.ChatFormatting.GRAY));
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.obra.reserva").withStyle(net.minecraft.ChatFormatting.GRAY));
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.obra.tempo", f.segundos()).withStyle(net.minecraft.ChatFormatting.GRAY));
                dica.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.obra.perfis")
                        .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            } else {
                dica.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.obra.transmutar_dica"));
            }
            // Non-owners still see the full recipe, with a red line added at the end.
            if (!pode) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.so_dono").withStyle(net.minecraft.ChatFormatting.RED));
            btnObra.dica = dica;
        }
        // ligado marks the button as active for the whole length of the work, whatever the armed
        // state.
        btnObra.ligado = fase > 0;

        // Táticos: quais têm reagente e quais estão em recarga.
        net.neoforged.neoforge.items.ItemStackHandler inv = this.menu.blockEntity.inventario;
        // D_PEDIDO codes 1, 2 and 3 stand for sal, enxofre and mercurio, and tactical button i
        // matches code i - 1.
        int pedido = d(AtanorBlockEntity.D_PEDIDO);
        // Indexed like taticos. Fogux and aguix spend stored energy rather than items, so they are
        // always true. Reagents 2 to 4 check inventory slots 1 to 3.
        boolean[] temItem = {
            true, true,
            !inv.getStackInSlot(1).isEmpty(),
            !inv.getStackInSlot(2).isEmpty(),
            !inv.getStackInSlot(3).isEmpty()
        };
        // A reagent that the work is requesting stays usable even during its recharge. For
        // example, D_SAL_RECARGA = 40 with pedido 1 still gives salPronto = true.
        boolean salPronto = d(AtanorBlockEntity.D_SAL_RECARGA) <= 0 || pedido == 1;
        boolean enxPronto = d(AtanorBlockEntity.D_IMPULSO) <= 0 || pedido == 2;
        // Mercurio is blocked both while its effect lasts (D_CONGELADO) and while it recharges,
        // unless it is the requested reagent.
        boolean mercPronto = (d(AtanorBlockEntity.D_CONGELADO) <= 0 && d(AtanorBlockEntity.D_MERC_RECARGA) <= 0)
            || pedido == 3;
        // Tactical buttons only act during work and for a player allowed by podeMexer.
        boolean obra = fase > 0 && pode;
        boolean sh = net.minecraft.client.gui.screens.Screen.hasShiftDown();
        // The energy threshold that gates the two energy buttons. Holding shift selects the fine
        // touch sent by clicarTatico, so the threshold drops to 35.
        int custo = sh ? 35 : 100; // com shift, o toque fino custa menos
        // Compared against the raw synced stored energy.
        taticos[0].active = obra && d(AtanorBlockEntity.D_FOGUX) >= custo;
        taticos[1].active = obra && d(AtanorBlockEntity.D_AGUIX) >= custo;
        taticos[2].active = obra && temItem[2] && salPronto;
        taticos[3].active = obra && temItem[3] && enxPronto;
        taticos[4].active = obra && temItem[4] && mercPronto;
        // Enxofre e mercúrio ficam acesos enquanto o efeito dura.
        taticos[3].ligado = d(AtanorBlockEntity.D_IMPULSO) > 0;
        taticos[4].ligado = d(AtanorBlockEntity.D_CONGELADO) > 0;
        // Dicas dos botões táticos.
        for (int i = 0; i < 5; i++) {
            List<net.minecraft.network.chat.Component> dica = new ArrayList<>();
            dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao." + NOME_TATICO[i])
                .withStyle(net.minecraft.ChatFormatting.GOLD));
            dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao." + NOME_TATICO[i] + ".dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
            if (i < 2) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao.fino").withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
            // O perfil que afeta os táticos aparece antes do clique.
            if (i < 2 && d(AtanorBlockEntity.D_PERFIL) == 4) {
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.botao.compasso").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            }
            if (i >= 2 && d(AtanorBlockEntity.D_PERFIL) == 3) {
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.botao.ressonancia").withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            }
            if (!pode) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.so_dono").withStyle(net.minecraft.ChatFormatting.RED));
            else if (fase == 0) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao.so_na_obra").withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
            else if (!temItem[i]) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao.sem_item", taticos[i].iconeItem.getHoverName())
                .withStyle(net.minecraft.ChatFormatting.RED));
            else if (i == 2 && !salPronto) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao.recarga", segundos(d(AtanorBlockEntity.D_SAL_RECARGA)))
                .withStyle(net.minecraft.ChatFormatting.RED));
            else if (i == 3 && !enxPronto) dica.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.botao.ativo", segundos(d(AtanorBlockEntity.D_IMPULSO)))
                .withStyle(net.minecraft.ChatFormatting.YELLOW));
            else if (i == 4 && !mercPronto) {
                // Mercúrio ativo mostra o tempo restante; senão, a recarga.
                int congelado = d(AtanorBlockEntity.D_CONGELADO);
                dica.add(congelado > 0
                    ? net.minecraft.network.chat.Component.translatable(
                        "selrivio.atanor.botao.ativo", segundos(congelado)).withStyle(net.minecraft.ChatFormatting.AQUA)
                    : net.minecraft.network.chat.Component.translatable(
                        "selrivio.atanor.botao.recarga", segundos(d(AtanorBlockEntity.D_MERC_RECARGA))).withStyle(net.minecraft.ChatFormatting.RED));
            }
            // A reagent button gets the "requested" line when pedido equals its index minus 1:
            // button 2 matches code 1, button 4 matches code 3.
            if (i >= 2 && pedido == i - 1) {
                dica.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.botao.pedido").withStyle(net.minecraft.ChatFormatting.YELLOW));
            }
            taticos[i].dica = dica;
        }

        // Botão da rede: ligada/desligada e, na dica, o estado do observador.
        boolean rede = this.menu.modo(AtanorBlockEntity.M_REDE);
        // The label only says on or off, and the observer state goes into the tooltip below.
        btnRede.ligado = rede;
        btnRede.active = pode;
        btnLimite.active = pode;
        btnRede.setMessage(net.minecraft.network.chat.Component.translatable(
            rede ? "selrivio.atanor.rede.ligada" : "selrivio.atanor.rede.desligada"));
        List<net.minecraft.network.chat.Component> dicaRede = new ArrayList<>();
        dicaRede.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.rede.dica"));
        // D_LIGADO has three cases: 2 uses the com_observador key, 1 uses observador_longe, and
        // any other value uses sem_observador. Only 2 is shown in green.
        int ligado = d(AtanorBlockEntity.D_LIGADO);
        dicaRede.add(net.minecraft.network.chat.Component.translatable(
            ligado == 2 ? "selrivio.atanor.rede.com_observador" : ligado == 1 ? "selrivio.atanor.rede.observador_longe" : "selrivio.atanor.rede.sem_observador")
            .withStyle(ligado == 2 ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.GOLD));
        btnRede.dica = dicaRede;
        // Limite da rede: só o número no botão.
        int lim = AtanorBlockEntity.LIMITES[Math.max(0, Math.min(AtanorBlockEntity.LIMITES.length - 1, d(AtanorBlockEntity.D_LIMITE)))];
        btnLimite.setMessage(net.minecraft.network.chat.Component.literal("> " + TemaAstra.numero(lim)));
    }

    /**
     * Converts ticks to seconds at 20 per second with one decimal, so 30 becomes "1.5".
     * Locale.ROOT keeps the decimal point a dot whatever the client locale is.
     */
    private static String segundos(int ticks) {
        return String.format(java.util.Locale.ROOT, "%.1f", ticks / 20f);
    }

    /** Os ingredientes de um grau, como "1 item do grau anterior, 3 sal, 3 enxofre". */
    private static net.minecraft.network.chat.Component ingredientes(AtanorBlockEntity.Fase f) {
        // Builds the list by appending to an empty component. primeiro decides whether a ", "
        // separator is needed before each part.
        net.minecraft.network.chat.MutableComponent c = net.minecraft.network.chat.Component.empty();
        boolean primeiro = true;
        // From grade 2 upward, the list starts with one item of the previous grade, taken from
        // GrauObra.item.
        if (f.grau() > 1) { c.append(net.minecraft.network.chat.Component.literal("1 ")).append(GrauObra.item(f.grau() - 1).getHoverName()); primeiro = false; }
        // Counts and stacks are parallel arrays, and zero counts are skipped. A grade-1 phase with
        // sal 3, enxofre 0 and mercurio 2 yields "3 " plus sal's name, then ", 2 " plus mercurio's
        // name.
        int[] n = {f.sal(), f.enxofre(), f.mercurio()};
        net.minecraft.world.item.ItemStack[] it = {
            new net.minecraft.world.item.ItemStack(ModItems.SAL.get()),
            new net.minecraft.world.item.ItemStack(ModItems.ENXOFRE.get()),
            new net.minecraft.world.item.ItemStack(ModItems.MERCURIO.get())};
        for (int i = 0; i < 3; i++) if (n[i] > 0) {
            if (!primeiro) c.append(", ");
            c.append(net.minecraft.network.chat.Component.literal(n[i] + " ")).append(it[i].getHoverName());
            primeiro = false;
        }
        return c;
    }

    @Override
    protected int estiloSlot(net.minecraft.world.inventory.Slot slot) {
        // The result slot gets the output style, the matter slot gets style 3, and all other slots
        // fall back to the base class.
        if (slot.index == AtanorBlockEntity.RESULTADO) return TemaAstra.SLOT_SAIDA;
        if (slot.index == AtanorBlockEntity.MATERIA) return 3;
        return super.estiloSlot(slot);
    }

    /** O painel lateral da rede. */
    @Override
    protected void desenharPaineisAtras(net.minecraft.client.gui.GuiGraphics g, int mx, int my) {
        // The side panel is drawn offset by the negative LADO_X, so it sits left of the main
        // image, behind the widgets.
        TemaAstra.painelLateral(g, leftPos + LADO_X, topPos + LADO_Y, LADO_L, LADO_A);
    }

    // --- Suavização temporal ---------------------------------------------
    /** Desliza os valores mostrados até os dados do servidor, com constante de tempo em milissegundos
     *  (independente da taxa de quadros). */
    private void suavizar() {
        // Eases each displayed value toward the server data with k = 1 - e^(-dt/60), a 60 ms time
        // constant. A 16 ms frame gives k ≈ 0.23 and a 60 ms frame gives k ≈ 0.63, so the easing
        // speed does not depend on the frame rate.
        long ms = Util.getMillis();
        // dt is capped at 1000 ms, so after a stall or on the first frame k is almost 1 and the
        // values snap instead of drifting.
        float dt = ultimoQuadro == 0 ? 1000f : Math.min(1000f, ms - ultimoQuadro);
        ultimoQuadro = ms;
        float k = 1f - (float) Math.exp(-dt / 60.0);

        int temp = d(AtanorBlockEntity.D_TEMPERATURA), centro = d(AtanorBlockEntity.D_CENTRO), meia = d(AtanorBlockEntity.D_LARGURA) / 2;
        // The negative starting values for tempV and centroV make the first frame copy the data
        // exactly. meiaV copies directly while it is at or below 0.
        tempV   = tempV   < 0 ? temp   : tempV   + (temp   - tempV)   * k;
        centroV = centroV < 0 ? centro : centroV + (centro - centroV) * k;
        meiaV   = meiaV   <= 0 ? meia  : meiaV   + (meia   - meiaV)  * k;
        // Instability and progress have no sentinel and start at 0, so on opening they glide up to
        // the current value.
        instabV += (d(AtanorBlockEntity.D_INSTABILIDADE) - instabV) * k;
        progV += (d(AtanorBlockEntity.D_PROGRESSO) - progV) * k;
        // Outside work, progress is forced to 0, so the next work's rail and egg colour start
        // empty.
        if (this.menu.fase() == 0) progV = 0;
    }

    /** Milissegundos desde o último evento, se for do tipo pedido; senão, um valor enorme. */
    private long desdeEvento(int tipo) {
        // Only the most recent event type is tracked, so a newer event of another type cuts short
        // the previous effect. The mismatch value, Long.MAX_VALUE / 2, exceeds every duration
        // threshold used here (at most 1500 ms), so callers skip their effect.
        return eventoTipo == tipo ? Util.getMillis() - eventoMs : Long.MAX_VALUE / 2;
    }

    // --- Fundo: tudo que vive atrás dos widgets --------------------------
    @Override
    protected void desenharFundo(net.minecraft.client.gui.GuiGraphics g, float pt, int mx, int my) {
        // Must run before any drawing, because the gauges, the vessel, the rail and corDoOvo all
        // read the eased fields it updates.
        suavizar();
        int x = leftPos, y = topPos;

        // 1) Reservatórios.
        TemaAstra.barra(g, x + FOG_X, y + BARRA_Y, BARRA_L, BARRA_A, d(AtanorBlockEntity.D_FOGUX), AtanorBlockEntity.MAX_ENERGIA, TemaAstra.Barra.FOGUX);
        // Both reservoirs use the same MAX_ENERGIA scale, so bars of equal height mean equal
        // amounts.
        TemaAstra.barra(g, x + AGU_X, y + BARRA_Y, BARRA_L, BARRA_A, d(AtanorBlockEntity.D_AGUIX), AtanorBlockEntity.MAX_ENERGIA, TemaAstra.Barra.AGUIX);

        // 2) Medidores de temperatura e de instabilidade.
        int fase = this.menu.fase();
        // grau >= 0 tells the temperature gauge that there is a target window to draw, even before
        // a work starts.
        int grau = grau();
        medidorTemperatura(g, x + TEMP_X, y + BARRA_Y, Math.round(tempV),
            grau >= 0, fase > 0);
        medidorInstabilidade(g, x + INST_X, y + BARRA_Y, Math.round(instabV),
            d(AtanorBlockEntity.D_CONGELADO) > 0);

        // 3) O vaso.
        vaso(g, x + VASO_X, y + VASO_Y, Math.round(tempV), fase);

        // 4) Táticos: o reagente pedido pisca com a paciência restante acima; recargas embaixo.
        long ms = Util.getMillis();
        // Read once before the loop, so every button compares against the same request value.
        int pedido = d(AtanorBlockEntity.D_PEDIDO);
        for (int i = 0; i < 5; i++) {
            // Button positions are recomputed here the same way init laid them out, at TAT_X + i *
            // TAT_PASSO.
            int bx = x + TAT_X + i * TAT_PASSO, by = y + TAT_Y;
            // The requested reagent's button blinks with a 250 ms half-period.
            if (i >= 2 && pedido == i - 1) {
                if ((ms / 250) % 2 == 0) g.fill(bx - 1, by - 1, bx + TAT_L + 1, by + TAT_L + 1, 0xFFFFD23C);
                // D_PEDIDO_TEMPO / 80 is clamped to 0..1, and the bar above the button shrinks as
                // patience runs out. A value of 40 gives round(18 * 0.5) = 9 pixels.
                float resta = d(AtanorBlockEntity.D_PEDIDO_TEMPO) / 80f;
                int w = Math.round(TAT_L * Math.max(0f, Math.min(1f, resta)));
                g.fill(bx, by - 3, bx + TAT_L, by - 2, 0x60FFD23C);
                if (w > 0) g.fill(bx, by - 3, bx + w, by - 2, 0xFFFFD23C);
            }
            // The bar under each reagent button uses its own scale: sal recharge / 100, enxofre
            // impulse / 100, and mercurio active / 120 or recharge / 60. The ratio is capped at 1,
            // and zero draws nothing. D_SAL_RECARGA = 50 gives t = 0.5, a 9-pixel bar.
            float t; int cor;
            switch (i) {
                case 2 -> { t = d(AtanorBlockEntity.D_SAL_RECARGA) / 100f; cor = 0xFFE04848; }
                case 3 -> { t = d(AtanorBlockEntity.D_IMPULSO) / 100f; cor = 0xFFFFD84A; }
                case 4 -> { int congelado = d(AtanorBlockEntity.D_CONGELADO);
                    // While mercurio is active, its remaining time is shown in its own colour.
                    // Otherwise its recharge is shown in red.
                    t = congelado > 0 ? congelado / 120f : d(AtanorBlockEntity.D_MERC_RECARGA) / 60f;
                    cor = congelado > 0 ? 0xFF9AF2FF : 0xFFE04848; }
                default -> { t = 0; cor = 0; }
            }
            if (t > 0) {
                int w = Math.round(TAT_L * Math.min(1f, t));
                g.fill(bx, by + TAT_L + 1, bx + w, by + TAT_L + 2, cor);
            }
        }

        // 5) Caixa de chance e trilho de progresso.
        TemaAstra.cavidade(g, x + INFO_X, y + INFO_Y, INFO_L, INFO_A);
        // The cavity is drawn even outside work, so the rail is always visible.
        TemaAstra.cavidade(g, x + PROG_X, y + PROG_Y, PROG_L, 5);
        if (fase > 0) {
            // Progress is per mille. progV = 500 gives p = 0.5 and a fill of round(158 * 0.5) = 79
            // pixels.
            float p = progV / 1000f;
            int w = Math.round((PROG_L - 2) * Math.min(1f, p));
            // The colour is indexed by fase, and OR-ing in 0xFF000000 makes it fully opaque.
            int c = GrauObra.COR[fase];
            if (w > 0) g.fill(x + PROG_X + 1, y + PROG_Y + 1, x + PROG_X + 1 + w, y + PROG_Y + 4, 0xFF000000 | c);
            // Clarão branco no trilho após golpe crítico ou ressonância.
            long desde = Math.min(desdeEvento(AtanorBlockEntity.EV_CRITICO), eventoTipo > AtanorBlockEntity.EV_RESSONANCIA ? Util.getMillis() - eventoMs : Long.MAX_VALUE / 2);
            // The white overlay covers only the filled part and fades from alpha 200 to 0 over 600
            // ms. At 300 ms the alpha is 100.
            if (desde < 600 && w > 0) {
                int a = (int) (200 * (1f - desde / 600f));
                g.fill(x + PROG_X + 1, y + PROG_Y + 1, x + PROG_X + 1 + w, y + PROG_Y + 4, (a << 24) | 0xFFFFFF);
            }
        }
        // Marcas dos quartos no trilho.
        for (int i = 1; i < 4; i++) g.fill(x + PROG_X + PROG_L * i / 4, y + PROG_Y + 1,
            x + PROG_X + PROG_L * i / 4 + 1, y + PROG_Y + 4, 0x40FFFFFF);

        // 6) Setas do processo.
        TemaAstra.setaBaixo(g, x + 136, y + 37,
            fase > 0 ? progV / 1000f : 0f);
        // This arrow fills as D_PONTOS_SAL / 32, the same ratio used by the first mode strip.
        TemaAstra.seta(g, x + TAT_X + TAT_L + 1, y + 113, d(AtanorBlockEntity.D_PONTOS_SAL) / 32f);

        // 7) Faixa dos três modos.
        int faixaX = x + 54, faixaY = y + FAIXA_Y;
        // Each strip's fill ratio is its points divided by 32, 10 or 10. The hover test uses
        // image-relative coordinates, because sobre takes offsets from the image origin.
        faixa(g, faixaX,      faixaY, this.menu.modo(AtanorBlockEntity.M_CALCINAR), d(AtanorBlockEntity.D_PONTOS_SAL) / 32f, 0xFFE8E4F0, sobre(mx, my, 54, FAIXA_Y, 16, 6));
        faixa(g, faixaX+18, faixaY, this.menu.modo(AtanorBlockEntity.M_CONDENSAR), d(AtanorBlockEntity.D_PONTOS_ENX) / 10f, 0xFFFFD84A, sobre(mx, my, 72, FAIXA_Y, 16, 6));
        faixa(g, faixaX+36, faixaY, this.menu.modo(AtanorBlockEntity.M_DESTILAR), d(AtanorBlockEntity.D_PONTOS_MERC) / 10f, 0xFFB8C8E0, sobre(mx, my, 90, FAIXA_Y, 16, 6));

        // 8) Fantasmas dos slots vazios.
        net.neoforged.neoforge.items.ItemStackHandler inv = this.menu.blockEntity.inventario;
        // Ghost icons mark the empty reagent slots, placed 18 pixels above each mode strip.
        if (inv.getStackInSlot(1).isEmpty())
            TemaAstra.fantasma(g, new net.minecraft.world.item.ItemStack(ModItems.SAL.get()), faixaX, faixaY - 18);
        if (inv.getStackInSlot(2).isEmpty())
            TemaAstra.fantasma(g, new net.minecraft.world.item.ItemStack(ModItems.ENXOFRE.get()), faixaX + 18, faixaY - 18);
        if (inv.getStackInSlot(3).isEmpty())
            TemaAstra.fantasma(g, new net.minecraft.world.item.ItemStack(ModItems.MERCURIO.get()), faixaX + 36, faixaY - 18);
        int prox = AtanorBlockEntity.proximaFase(inv.getStackInSlot(4));
        // The result ghost appears only when the result slot (5) is empty and slot 4 leads to a
        // real grade. It shows the item that grade will produce.
        if (inv.getStackInSlot(5).isEmpty() && prox > 0)
            TemaAstra.fantasma(g, GrauObra.item(prox), x + 134, y + TAT_Y - 19);

        // 9) Título do painel da rede.
        TemaAstra.textoAjustadoCentrado(g, font, net.minecraft.network.chat.Component.translatable("selrivio.atanor.rede"),
            x + LADO_X + LADO_L / 2, y + LADO_Y + 6, LADO_L - 8, 0xFFFFB54D, false);
    }

    /** Altura em pixels de um valor de 0 a 1000 numa coluna de altura {@code ih}. */
    private static int altura(int valor, int ih) {
        // Clamps the value to 0..1000 before scaling, so a gauge can never overflow its column.
        // With ih = 54, a value of 500 gives 27 pixels.
        return Math.round(ih * Math.max(0, Math.min(1000, valor)) / 1000f);
    }

    /**
     * Medidor de temperatura. Com grau definido, desenha a janela de temperatura por cima
     * (destacada quando a temperatura está dentro durante a obra) e, quando houver, a janela fantasma.
     */
    private void medidorTemperatura(net.minecraft.client.gui.GuiGraphics g, int x, int y,
                                    int valor, boolean temJanela, boolean emObra) {
        // The inner column is BARRA_A - 2 = 54 pixels high, and fundo is its bottom edge, from
        // which every height is measured upward.
        TemaAstra.cavidade(g, x, y, MED_L, BARRA_A);
        int ix = x + 1, iy = y + 1, iw = MED_L - 2, ih = BARRA_A - 2;
        int fundo = iy + ih;
        g.fill(ix, iy, ix + iw, fundo, 0xFF0B0812);
        // cheio is computed from the eased temperature passed in, not from the raw server value.
        int cheio = altura(valor, ih);
        if (cheio > 0) g.fillGradient(ix, fundo - cheio, ix + iw, fundo, 0xFFFFB04A, 0xFF6A1008);
        if (temJanela) {
            // The window runs from centro + meia at the top (y1) to centro - meia at the bottom
            // (y2). With centro 500 and meia 100, those are altura 32 and 22, a 10-pixel band.
            int centro = Math.round(centroV), meia = Math.round(meiaV);
            int y1 = fundo - altura(centro + meia, ih), y2 = fundo - altura(centro - meia, ih);
            // The inside test compares the eased temperature with the eased window, so the green
            // highlight follows the drawn picture rather than the raw data.
            boolean dentro = Math.abs(valor - centro) <= meia;
            int corJanela = emObra ? (dentro ? 0x6080FF90 : 0x50FFFFFF) : 0x30FFFFFF;
            g.fill(ix, y1, ix + iw, y2, corJanela);
            int borda = emObra && dentro ? 0xFF80FF90 : 0xFFE0D8F0;
            g.fill(ix - 1, y1, ix + iw + 1, y1 + 1, borda);
            g.fill(ix - 1, y2, ix + iw + 1, y2 + 1, borda);
            // Perfil 2: faixa na borda direita, do topo da janela até um terço acima do centro.
            if (d(AtanorBlockEntity.D_PERFIL) == 2) {
                int yb = fundo - altura(centro + meia / 3, ih);
                g.fill(ix + iw - 3, y1 + 1, ix + iw, yb, 0x90FF7A1A);
            }
            // A negative D_FANTASMA means there is no ghost window. Otherwise a dotted band of the
            // same half-width is drawn around it, one dot every 2 pixels.
            int fantasma = d(AtanorBlockEntity.D_FANTASMA);
            if (fantasma >= 0) {
                int f1 = fundo - altura(fantasma + meia, ih), f2 = fundo - altura(fantasma - meia, ih);
                for (int xx = ix; xx < ix + iw; xx += 2) {
                    g.fill(xx, f1, xx + 1, f1 + 1, 0xC0D8C8FF);
                    g.fill(xx, f2, xx + 1, f2 + 1, 0xC0D8C8FF);
                }
                g.fill(ix, f1, ix + iw, f2, 0x18D8C8FF);
            }
        }
        // Traço da temperatura atual e marca à esquerda do medidor.
        int py = Math.max(iy, Math.min(fundo - 1, fundo - cheio));
        g.fill(ix, py, ix + iw, py + 1, 0xFFFFFFFF);
        g.fill(x - 2, py - 1, x, py + 2, 0xFFFFFFFF);
    }

    /** Medidor de instabilidade: pisca acima de 700, véu gelado com o mercúrio ativo, clarão na ruptura. */
    private void medidorInstabilidade(net.minecraft.client.gui.GuiGraphics g, int x, int y,
                                      int valor, boolean congelado) {
        // Same geometry as the temperature gauge. Above 700, the top colour of the gradient
        // alternates with white every 200 ms.
        TemaAstra.cavidade(g, x, y, MED_L, BARRA_A);
        int ix = x + 1, iy = y + 1, iw = MED_L - 2, ih = BARRA_A - 2;
        int fundo = iy + ih;
        g.fill(ix, iy, ix + iw, fundo, 0xFF0B0812);
        int cheio = altura(valor, ih);
        boolean perigo = valor > 700;
        boolean pisca = perigo && (Util.getMillis() / 200) % 2 == 0;
        if (cheio > 0) g.fillGradient(ix, fundo - cheio, ix + iw, fundo,
            pisca ? 0xFFFFFFFF : 0xFFFF3B2E, 0xFF5A2A8A);
        // Marcas dos quartos.
        for (int i = 1; i < 4; i++) g.fill(ix, fundo - ih * i / 4, ix + 2, fundo - ih * i / 4 + 1, 0x60FFFFFF);
        g.fill(ix, iy, ix + iw, iy + 1, 0xFFFF3B2E);
        if (congelado) {
            g.fill(ix, iy, ix + iw, fundo, 0x409AF2FF);
            // Six frost dots step 8 pixels down, with x offsets (i * 3) % 10 = 0, 3, 6, 9, 2, 5
            // across the 10-pixel column.
            for (int i = 0; i < 6; i++) g.fill(ix + (i * 3) % iw, iy + 4 + i * 8,
                ix + (i * 3) % iw + 1, iy + 6 + i * 8, 0xC0E8FAFF);
        }
        // Clarão que percorre a coluna inteira e esvanece.
        long desde = desdeEvento(AtanorBlockEntity.EV_SAL);
        // Tied to the EV_SAL event: a white veil over the whole column fades from alpha 120 to 0
        // over 400 ms.
        if (desde < 400) g.fill(ix, iy, ix + iw, fundo, ((int) (120 * (1f - desde / 400f)) << 24) | 0xFFFFFF);
    }

    /**
     * Draws one 16 by 6 mode strip. The fill spans up to 14 inner pixels, in cor when the mode is
     * on and grey when it is off, and a green or red dot at the right shows the state. p = 0.5
     * fills 7 pixels, and porCima adds a faint hover tint.
     */
    private void faixa(net.minecraft.client.gui.GuiGraphics g, int x, int y, boolean ligada,
                       float p, int cor, boolean porCima) {
        TemaAstra.cavidade(g, x, y, 16, 6);
        g.fill(x + 1, y + 1, x + 15, y + 5, ligada ? 0xFF2A1C40 : 0xFF140E1C);
        int w = Math.round(14 * Math.max(0, Math.min(1, p)));
        if (w > 0) g.fill(x + 1, y + 1, x + 1 + w, y + 5, ligada ? cor : 0xFF4A4058);
        g.fill(x + 13, y + 2, x + 15, y + 4, ligada ? 0xFF7CF07C : 0xFF6A2A2A);
        if (porCima) g.fill(x, y, x + 16, y + 6, 0x30FFFFFF);
    }

    /**
     * Plots the outline as single pixels: at least 12 points and about 6 per unit of radius, so a
     * radius of 12 uses 72 points. The vertical axis is stretched by 1.15 to match the egg's
     * taller shape.
     */
    private static void circulo(net.minecraft.client.gui.GuiGraphics g, int cx, int cy, float raio, int cor) {
        int n = Math.max(12, Math.round(raio * 6));
        for (int i = 0; i < n; i++) {
            double a = 2 * Math.PI * i / n;
            int px = cx + (int) Math.round(Math.cos(a) * raio);
            int py = cy + (int) Math.round(Math.sin(a) * raio * 1.15);
            g.fill(px, py, px + 1, py + 1, cor);
        }
    }

    /**
     * Layers are drawn in order, and later ones cover earlier ones: interior, furnace, flames, egg
     * and glass, alarm ring, bubbles, frost, vapour, orbit dots, event rings, resonance flash,
     * requested-reagent icon and patience marker.
     */
    private void vaso(net.minecraft.client.gui.GuiGraphics g, int x, int y, int temp, int fase) {
        TemaAstra.cavidade(g, x, y, VASO_L, VASO_A);
        g.fillGradient(x + 1, y + 1, x + VASO_L - 1, y + VASO_A - 1, 0xFF120C1E, 0xFF07050C); // interior escuro do vaso
        long ms = Util.getMillis();

        // --- Fornalha de tijolos sob o vaso. ---
        int cx = x + VASO_L / 2;
        // The furnace top is 13 pixels above the vessel bottom. The bricks, the furnace mouth and
        // the flames all hang from this line.
        int fy = y + VASO_A - 13;
        g.fill(x + 6, fy, x + VASO_L - 6, y + VASO_A - 2, 0xFF2A1A16);          // base
        for (int r = 0; r < 3; r++) for (int c = 0; c < 6; c++) {
            int bx = x + 7 + c * 7 + (r % 2) * 3, by = fy + 1 + r * 4;
            // Odd rows are shifted 3 pixels, and only bricks ending by x + VASO_L - 7 are drawn.
            // In row 0, column 5 ends at x + 48 and is drawn. In row 1, column 5 would end at x +
            // 51 and is skipped.
            if (bx + 6 <= x + VASO_L - 7) g.fill(bx, by, bx + 6, by + 3, 0xFF3C2620); // tijolos
        }
        long desdeFogo = desdeEvento(AtanorBlockEntity.EV_FOGUX);
        long desdeAgua = desdeEvento(AtanorBlockEntity.EV_AGUIX);
        // A fogux event gives a puff that decays from 1 to 0 over 350 ms and briefly enlarges and
        // brightens the flames.
        float sopro = desdeFogo < 350 ? 1f - desdeFogo / 350f : 0f;
        // The flame size grows with temperature and the puff, capped at 18. temp = 700 with no
        // puff gives 4 + 10 = 14.
        int boca = Math.min(18, 4 + temp / 70 + Math.round(sopro * 6));
        g.fill(cx - 8, fy + 2, cx + 8, y + VASO_A - 3, 0xFF0A0404);           // boca da fornalha
        for (int i = 0; i < 7; i++) {
            float fase0 = ms / 90f + i * 1.7f;
            // Seven tongues, each offset 1.7 radians in phase, sway over time, with heights
            // between 0.36 and 0.6 of boca.
            int h = (int) (boca * 0.6f * (0.6f + 0.4f * (float) Math.sin(fase0)));    // língua de chama
            // A cold furnace shows no flame unless a fogux puff is active.
            if (temp < 20 && sopro <= 0) h = 0;
            int fx = cx - 7 + i * 2 + 1;
            // The flame colour steps with temperature: the brightest above 700 or during a strong
            // puff, a middle tone above 400, and a base tone otherwise.
            int c1 = temp > 700 || sopro > 0.5f ? 0xFFFFF0A0
                   : temp > 400 ? 0xFFFFB040 : 0xFFE05018;
            if (h > 0) g.fillGradient(fx, y + VASO_A - 3 - h, fx + 2, y + VASO_A - 3, c1, 0xFFB02008);
        }

        // --- O ovo do vaso, que treme com a instabilidade. ---
        int instab = Math.round(instabV);
        // The egg shakes only during work: by 1 pixel above 600 instability and by 2 above 850.
        // treme cycles through -force..force every 60 ms, so force 1 steps through -1, 0, 1.
        int forcaTremor = fase > 0 && instab > 600 ? (instab > 850 ? 2 : 1) : 0;
        int treme = forcaTremor > 0 ? (int) ((ms / 60) % (forcaTremor * 2 + 1)) - forcaTremor : 0;
        int ey = y + 22;
        int rx = 10, ry = 14;
        int ox = cx + treme;
        // Colour before shading, from corDoOvo. It depends on progV, so it changes gradually over
        // the work.
        int corOvo = corDoOvo(fase);
        // Oval com sombreamento de esfera: claro no centro-alto, mais escuro embaixo e nas bordas.
        for (int dy = -ry; dy <= ry; dy++) {
            // t runs from -1 at the top to 1 at the bottom of the egg and sets each row's
            // half-width along an ellipse.
            float t = dy / (float) ry;
            // Metade de baixo um pouco mais larga que a de cima.
            float larg = rx * (float) Math.sqrt(Math.max(0, 1 - t * t)) * (dy > 0 ? 1.05f : 0.88f);
            // Rows whose rounded half-width is 0, the very top and bottom, are skipped.
            int lw = Math.round(larg);
            if (lw <= 0) continue;
            int yy = ey + dy;
            for (int dx = -lw; dx <= lw; dx++) {
                // Brightness is 1.0 at the centre column and falls toward the edges. The lower
                // half loses up to 0.25 more, so the bottom row's centre is 0.75.
                float sombra = 0.55f + 0.45f * (1f - Math.abs(dx) / (float) (lw + 1))
                             - Math.max(0f, t) * 0.25f;
                if (dx < -lw / 3 && dy < -ry / 3 && dx > -lw + 1) sombra += 0.35f; // reflexo no canto superior esquerdo
                int c = escurecer(corOvo, sombra);
                g.fill(ox + dx, yy, ox + dx + 1, yy + 1, 0xFF000000 | c);
            }
            // Contorno de vidro, fixo mesmo com o ovo tremendo.
            g.fill(cx - lw - 1, yy, cx - lw, yy + 1, 0x90C8D8F0);
            g.fill(cx + lw + 1, yy, cx + lw + 2, yy + 1, 0x90C8D8F0);
        }
        // The neck, cap and cradle use cx, not ox, so like the glass outline they stay still while
        // the egg shakes.
        g.fill(cx - 3, ey - ry - 1, cx + 4, ey - ry, 0x90C8D8F0);               // borda do gargalo
        g.fill(cx - 2, ey - ry - 5, cx + 3, ey - ry - 1, 0xFF8A5A34);             // tampa
        g.fill(cx - 7, ey + ry + 1, cx + 8, ey + ry + 3, 0xFFB07A4A);            // berço
        // Instabilidade alta: anel pulsante em volta do ovo.
        if (fase > 0 && instab > 850 && (ms / 200) % 2 == 0) {
            circulo(g, ox, ey, 12, 0xA0FF3B2E);
        }
        // The offset cycles from 0 to 2 * ry - 1 = 27, one pixel every 25 ms, and each of the five
        // bubbles is staggered by 9.
        if (d(AtanorBlockEntity.D_IMPULSO) > 0) { // Enxofre ativo: bolhas subindo pelo ovo.
            for (int i = 0; i < 5; i++) {
                int by = ey + ry - (int) ((ms / 25 + i * 9) % (ry * 2));
                int bx = cx - 5 + i * 3;
                g.fill(bx, by, bx + 2, by + 2, 0xD0FFE070);
            }
        }
        if (d(AtanorBlockEntity.D_CONGELADO) > 0) { // Mercúrio ativo: véu gelado com cintilações.
            // The frost veil stops 14 pixels above the bottom, so the furnace stays uncovered. The
            // sparkle positions come from fixed multiples taken modulo the inner size.
            g.fill(x + 1, y + 1, x + VASO_L - 1, y + VASO_A - 14, 0x309AF2FF);
            for (int i = 0; i < 14; i++) {
                int gx = x + 3 + (i * 37) % (VASO_L - 6);
                int gy = y + 3 + (i * 23) % (VASO_A - 26);
                g.fill(gx, gy, gx + 1, gy + 1, 0xE0E8FAFF);
            }
        }
        // Vapour lasts 500 ms after an aguix event, rises 14 pixels and fades from alpha 170.
        if (desdeAgua < 500) { // Aguix: vapor subindo do gargalo.
            float k = desdeAgua / 500f;
            int a = (int) (170 * (1f - k));
            for (int i = 0; i < 6; i++) {
                int vx = cx - 9 + i * 4 + (int) (Math.sin(ms / 120.0 + i) * 1.5);
                int vy = ey - ry - 2 - (int) (k * 14) - (i % 2) * 3;
                g.fill(vx, vy, vx + 2, vy + 2, (a << 24) | 0xD8ECFF);
            }
        }

        // Na janela: seis pontos orbitando o ovo na cor do grau.
        if (fase > 0 && this.menu.blockEntity.naJanela()) {
            // Six points 60 degrees apart orbit on a 15 by 18 ellipse. One turn takes 2π × 600 ms,
            // about 3.8 s.
            for (int i = 0; i < 6; i++) {
                double a = ms / 600.0 + i * Math.PI / 3;
                int sx = cx + (int) (Math.cos(a) * 15), sy = ey + (int) (Math.sin(a) * 18);
                g.fill(sx, sy, sx + 1, sy + 1, 0xFF000000 | GrauObra.COR[fase]);
            }
        }

        // --- Anéis de evento em volta do ovo. ---
        anelDoEvento(g, ox, ey, 3, AtanorBlockEntity.COR_REAGENTE[1], 450, 8, 26);
        // anelDoEvento is called with the literal event types 3, 5 and 6, and each ring draws only
        // while that type is the current eventoTipo.
        anelDoEvento(g, ox, ey, 5, AtanorBlockEntity.COR_REAGENTE[3], 450, 8, 24);
        // Golpe crítico: halo dourado largo.
        anelDoEvento(g, ox, ey, 6, 0xFFE27A, 600, 6, 30);
        // Ressonância: clarão no vaso e dois anéis na cor do reagente.
        if (eventoTipo > AtanorBlockEntity.EV_RESSONANCIA) {
            // The reagent colour index is eventoTipo minus EV_RESSONANCIA, capped at 3 so
            // COR_REAGENTE is never read past index 3.
            long desde = ms - eventoMs;
            int cor = AtanorBlockEntity.COR_REAGENTE[Math.min(3, eventoTipo - AtanorBlockEntity.EV_RESSONANCIA)];
            if (desde < 700) {
                float k = desde / 700f;
                // Over 700 ms, the vessel tint fades from alpha 90 while two rings grow from
                // radius 6 to 32 and from 4 to 20.
                g.fill(x + 1, y + 1, x + VASO_L - 1, y + VASO_A - 1, ((int) (90 * (1f - k)) << 24) | cor);
                circulo(g, ox, ey, 6 + 26f * k, (((int) (230 * (1f - k)) & 0xFF) << 24) | cor);
                circulo(g, ox, ey, 4 + 16f * k, (((int) (180 * (1f - k)) & 0xFF) << 24) | cor);
            }
        }
        // Reagente pedido: ícone pulsando no canto superior direito do vaso.
        int pedido = d(AtanorBlockEntity.D_PEDIDO);
        // Only codes 1 to 3 have an icon. The item is chosen from the code with the same mapping
        // as reagente().
        if (fase > 0 && pedido > 0 && pedido <= 3) {
            int rxp = x + VASO_L - 19, ryp = y + 3;
            int cor = AtanorBlockEntity.COR_REAGENTE[pedido];
            // The halo alpha pulses between 60 and 180 on a sine wave with a period of about 0.88
            // s.
            float pisca = 0.5f + 0.5f * (float) Math.sin(ms / 140.0);
            g.fill(rxp - 1, ryp - 1, rxp + 17, ryp + 17, ((int) (60 + 120 * pisca) << 24) | cor);
            g.fill(rxp, ryp, rxp + 16, ryp + 16, 0xC0120C1E);
            g.renderItem(pedido == 1 ? new net.minecraft.world.item.ItemStack(ModItems.SAL.get())
                : pedido == 2 ? new net.minecraft.world.item.ItemStack(ModItems.ENXOFRE.get())
                : new net.minecraft.world.item.ItemStack(ModItems.MERCURIO.get()), rxp, ryp);
        }

        // --- Marcador de paciência: a marca corre sobre a trilha fixa; no alvo, acende. ---
        int marcador = d(AtanorBlockEntity.D_MARCADOR);
        // D_MARCADOR is read as a fraction of a 40-tick cycle. The target zone is within 6 ticks
        // of tick 20, drawn ±round(44 * 6 / 40) = ±7 pixels around the track's centre.
        if (fase > 0 && marcador >= 0) {
            int sx = x + 6, sw = 44, sy = y + 2;
            g.fill(sx, sy, sx + sw, sy + 4, 0xFF1A1226); // trilha
            int alvo = Math.round(sw * 6 / 40f);
            // Interpola entre atualizações do servidor, a ~50ms por tick.
            if (marcador != marcadorVisto) { marcadorVisto = marcador; marcadorMs = ms; }
            // The marker advances up to one extra tick over 50 ms since the last update. A value
            // of 500 gives tick 20 at once and 20.5 after 25 ms.
            float ticks = (marcador / 1000f) * 40f + Math.min(1f, (ms - marcadorMs) / 50f);
            if (ticks >= 40f) ticks -= 40f;                                  // volta ao início
            boolean noAlvo = Math.abs(ticks - 20f) <= 6f;
            g.fill(sx + sw / 2 - alvo, sy, sx + sw / 2 + alvo + 1, sy + 4, noAlvo ? 0xFF9A62E0 : 0xFF6A3AA0);
            long desde = desdeEvento(AtanorBlockEntity.EV_CRITICO);
            if (desde < 500) {
                int a = (int) (255 * (1f - desde / 500f));
                g.fill(sx - 1, sy - 1, sx + sw + 1, sy + 5, (a << 24) | 0xFFE27A);
            }
            // Maps the tick 0..40 onto the 44-pixel track, so tick 20 lands at the centre.
            int mxp = sx + Math.round(sw * ticks / 40f);  // a marca
            g.fill(mxp, sy - 1, mxp + 1, sy + 5, noAlvo ? 0xFFFFE27A : 0xFFFFFFFF);
        }
    }

    /** Clarões por cima dos widgets: botão tático acionado e runa apagada. */
    @Override
    protected void desenharFrente(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // Translating z by 300 draws these flashes above the button widgets and their items.
        // popPose at the end restores the matrix for the rest of rendering.
        g.pose().pushPose();
        g.pose().translate(0, 0, 300);
        for (int i = 0; i < 5; i++) {
            int bx = leftPos + TAT_X + i * TAT_PASSO, by = topPos + TAT_Y;
            int ev = i == 0 ? AtanorBlockEntity.EV_FOGUX : i == 1 ? AtanorBlockEntity.EV_AGUIX
                   : i == 2 ? AtanorBlockEntity.EV_SAL : i == 3 ? AtanorBlockEntity.EV_ENXOFRE : AtanorBlockEntity.EV_MERCURIO;
            // Each button flashes for 250 ms after the event of its own kind, fading from alpha
            // 120.
            long desde = desdeEvento(ev);
            if (desde < 250) {
                int a = (int) (120 * (1f - desde / 250f));
                g.fill(bx + 1, by + 1, bx + TAT_L - 1, by + TAT_L - 1, (a << 24) | 0xFFF4D0);
            }
            // Clarão vermelho no botão do reagente cuja runa se apagou.
            if (i >= 2 && runaApagada == i - 1) {
                // The reagent button that matches runaApagada flashes red for 700 ms after a
                // rune-lost event.
                long apagou = desdeEvento(AtanorBlockEntity.EV_RUNA_PERDIDA);
                if (apagou < 700) {
                    int a = (int) (150 * (1f - apagou / 700f));
                    g.fill(bx + 1, by + 1, bx + TAT_L - 1, by + TAT_L - 1, (a << 24) | 0xE04848);
                }
            }
        }
        g.pose().popPose();
    }

    /** Um anel de evento crescendo do raio r0 ao r1 e esvanecendo ao longo da duração. */
    private void anelDoEvento(net.minecraft.client.gui.GuiGraphics g, int cx, int cy, int tipo, int cor, int duracao, float r0, float r1) {
        // The ring's radius goes linearly from r0 to r1 while its alpha fades from 230. With a
        // duration of 450 and radii 8 to 26, at 225 ms k = 0.5, the radius is 17 and the alpha is
        // 115.
        long desde = desdeEvento(tipo);
        if (desde >= duracao) return;
        float k = (float) desde / duracao;
        circulo(g, cx, cy, r0 + (r1 - r0) * k, ((int) (230 * (1f - k)) << 24) | cor);
    }

    /** Cor do ovo: durante a obra, mistura da cor do grau anterior com a do atual conforme o progresso. */
    private int corDoOvo(int fase) {
        // During work, the colour mixes from the previous grade's egg colour to the current one as
        // progress goes from 0 to 1000. When idle, it takes the colour of the grade of the item in
        // slot 4.
        if (fase > 0) {
            float t = Math.min(1f, progV / 1000f);
            return AtanorBlockEntity.misturar(GrauObra.COR_OVO[fase - 1], GrauObra.COR_OVO[fase], t);
        }
        return GrauObra.COR_OVO[GrauObra.deItem(this.menu.blockEntity.inventario.getStackInSlot(4))];
    }

    /** Multiplica a cor por f (acima de 1 também clareia). Satura em vez de estourar o canal. */
    private static int escurecer(int c, float f) {
        // f is clamped to 0..1.4. Above 1, each channel also gains (f - 1) * 120, so the colour
        // whitens, and each channel is capped at 255. At f = 1.4, a channel of 200 gives 280 + 48,
        // capped to 255. The result has no alpha, and callers OR it in.
        f = Math.max(0f, Math.min(1.4f, f));
        int r = Math.min(255, (int) (((c >> 16) & 0xFF) * f + (f > 1 ? (f - 1) * 120 : 0)));
        int g = Math.min(255, (int) (((c >> 8) & 0xFF) * f + (f > 1 ? (f - 1) * 120 : 0)));
        int b = Math.min(255, (int) ((c & 0xFF) * f + (f > 1 ? (f - 1) * 120 : 0)));
        return (r << 16) | (g << 8) | b;
    }

    // --- Rótulos: status, letreiro de evento e chance ---------------------
    @Override
    protected void desenharRotulos(net.minecraft.client.gui.GuiGraphics g, int mx, int my) {
        // Labels use image-relative coordinates such as PROG_X and 140 without leftPos or topPos,
        // unlike desenharFundo.
        Status s = status();
        linhaStatus(g, PROG_X, STATUS_Y, PROG_L, s.texto(), 0xFF000000 | s.cor());

        // Letreiro de golpe crítico ou ressonância: sobe, encolhe e esvanece.
        long ms = Util.getMillis(), desde = ms - eventoMs;
        // The banner shows for 900 ms after a critical hit or a resonance, drifting 16 pixels up
        // as it fades.
        if (desde < 900 && (eventoTipo == AtanorBlockEntity.EV_CRITICO || eventoTipo > AtanorBlockEntity.EV_RESSONANCIA)) {
            float k = desde / 900f;
            // The alpha falls quadratically with a floor of 8: at k = 0.5 it is 191.
            int a = Math.max(8, (int) (255 * (1f - k * k)));
            boolean critico = eventoTipo == AtanorBlockEntity.EV_CRITICO;
            int cor = critico ? 0xFFE27A : AtanorBlockEntity.COR_REAGENTE[Math.min(3, eventoTipo - AtanorBlockEntity.EV_RESSONANCIA)];
            net.minecraft.network.chat.Component txt = critico
                ? net.minecraft.network.chat.Component.translatable("selrivio.atanor.tela.critico", 2)
                : net.minecraft.network.chat.Component.translatable("selrivio.atanor.tela.ressonancia", 6);
            // The scale shrinks from 0.75 to 0.63, and the text is centred on x 64 by offsetting
            // it by half its unscaled width.
            float escala = 0.75f - 0.12f * k; // comprime com o tempo
            int cxb = 64, cyb = 50, w = font.width(txt);
            g.pose().pushPose();
            g.pose().translate(cxb, cyb - k * 16f, 0);
            g.pose().scale(escala, escala, 1f);
            g.drawString(font, txt, -w / 2, 0, (a << 24) | cor, true);
            g.pose().popPose();
        }

        // Chance e falhas na caixa de informação.
        int grau = grau();
        // Transmutation has no chance to show, so only its label is drawn, and the method returns
        // before the chance lines.
        if (grau < 0) {
            // Transmutação não tem chance a mostrar.
            TemaAstra.textoAjustadoCentrado(g, font, net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.obra.transmutar"), 140, 80, 56, 0xFFFF6A50, false);
            return;
        }
        // D_CHANCE is per mille. 655 becomes round(65.5) = 66 and is shown in the middle colour,
        // because it is at least 40 but below 70.
        int chance = Math.round(d(AtanorBlockEntity.D_CHANCE) / 10f);
        int cor = chance >= 70 ? 0xFF7CF07C : chance >= 40 ? 0xFFFFD23C : 0xFFFF8A5A;
        TemaAstra.textoAjustadoCentrado(g, font, net.minecraft.network.chat.Component.translatable(
            "selrivio.atanor.chance_curta", chance), 140, 77, 56, cor, false);
        TemaAstra.textoAjustadoCentrado(g, font, net.minecraft.network.chat.Component.translatable(
            "selrivio.atanor.falhas_curta",
            d(AtanorBlockEntity.D_FALHAS),
            d(AtanorBlockEntity.D_MAESTRIA)),
            140, 85, 56, 0xFFB8A8D8, false);
    }

    /**
     * A status line: the text and its RGB colour. The caller ORs in full alpha.
     */
    private record Status(net.minecraft.network.chat.Component texto, int cor) {}

    /**
     * The first matching case wins. Non-owners come first. During work the order is: request, rune
     * lost in the last 1500 ms, instability above 750, frozen, too cold or too hot, then inside
     * the window with a percentage. When idle, transmutation or grade readiness is checked.
     */
    private Status status() {
        net.neoforged.neoforge.items.ItemStackHandler inv = this.menu.blockEntity.inventario;
        int fase = this.menu.fase();
        if (!this.menu.podeMexer()) {
            return par(net.minecraft.network.chat.Component.translatable("selrivio.atanor.status.de_outro"), 0xFF8A7A);
        }
        if (fase > 0) {
            int pedido = d(AtanorBlockEntity.D_PEDIDO);
            if (pedido > 0) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.pedido", reagente(pedido)), 0xFFD23C);
            if (runaApagada > 0 && desdeEvento(AtanorBlockEntity.EV_RUNA_PERDIDA) < 1500)
                return par(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.status.runa_perdida", reagente(runaApagada)), 0xE08A8A);
            // Status uses the raw server values, not the eased ones drawn in the gauges.
            int instab = d(AtanorBlockEntity.D_INSTABILIDADE);
            if (instab > 750) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.instavel", instab / 10), 0xFF5A5A);
            int congelado = d(AtanorBlockEntity.D_CONGELADO);
            if (congelado > 0) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.congelado", segundos(congelado)), 0x9AF2FF);
            // Fora ou dentro da janela de temperatura, o status nomeia o perfil.
            int temp = d(AtanorBlockEntity.D_TEMPERATURA), centro = d(AtanorBlockEntity.D_CENTRO), meia = d(AtanorBlockEntity.D_LARGURA) / 2;
            net.minecraft.network.chat.Component perfil = perfil();
            if (temp < centro - meia) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.frio", perfil), 0xFFC23D);
            if (temp > centro + meia) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.quente", perfil), 0xFF8A3A);
            // Integer division truncates, so 999 per mille shows as 99%.
            int pct = d(AtanorBlockEntity.D_PROGRESSO) * 100 / 1000;
            return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.dentro", perfil, pct), 0x7CF07C);
        }
        int prox = AtanorBlockEntity.proximaFase(inv.getStackInSlot(4));
        if (prox == 0) {
            net.minecraft.world.item.ItemStack metal = inv.getStackInSlot(0);
            // Lookup happens only when slot 0 holds something. A null result means there is
            // nothing to transmute and gives the "pedra" message.
            AtanorBlockEntity.Transmutacao tr = metal.isEmpty() ? null : AtanorBlockEntity.transmutacao(metal);
            if (tr == null) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.pedra"), 0xFF6A50);
            // Returns a key suffix naming the blocker, or null when transmutation can proceed.
            String b = AtanorBlockEntity.bloqueioTransmutacao(tr, d(AtanorBlockEntity.D_FOGUX), d(AtanorBlockEntity.D_AGUIX),
                d(AtanorBlockEntity.D_PONTOS_TRANS), inv);
            if (b != null) return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.trans." + b), 0xFFC23D);
            return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.transmutando",
                metal.getHoverName(), tr.para().getHoverName()), 0xFFD23C);
        }
        // Each missing stack is listed as its count plus its name, separated by commas.
        List<net.minecraft.world.item.ItemStack> faltas = AtanorBlockEntity.faltas(inv, prox);
        if (!faltas.isEmpty()) {
            net.minecraft.network.chat.MutableComponent lista = net.minecraft.network.chat.Component.empty();
            for (int i = 0; i < faltas.size(); i++) {
                if (i > 0) lista.append(", ");
                lista.append(faltas.get(i).getCount() + " ").append(faltas.get(i).getHoverName());
            }
            return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.faltam", GrauObra.nome(prox), lista), 0xFFC23D);
        }
        // Com tudo presente, o resultado ainda precisa caber.
        if (!AtanorBlockEntity.resultadoCabe(inv, prox))
            return par(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.resultado"), 0xFFC23D);
        return par(net.minecraft.network.chat.Component.translatable(
            "selrivio.atanor.status.pronto", GrauObra.nome(prox)), 0x7CF07C);
    }

    /**
     * Codes 1 and 2 give sal and enxofre, and any other value falls through to mercurio.
     */
    private static net.minecraft.network.chat.Component reagente(int pedido) {
        return switch (pedido) {
            case 1 -> new net.minecraft.world.item.ItemStack(ModItems.SAL.get()).getHoverName();
            case 2 -> new net.minecraft.world.item.ItemStack(ModItems.ENXOFRE.get()).getHoverName();
            default -> new net.minecraft.world.item.ItemStack(ModItems.MERCURIO.get()).getHoverName();
        };
    }

    /** Nome do perfil da obra, ou vazio se não há perfil válido. */
    private net.minecraft.network.chat.Component perfil() {
        // Only ids 0 to 4 index ID_PERFIL. Any other value gives an empty component, so status
        // text still formats.
        int p = d(AtanorBlockEntity.D_PERFIL);
        return p >= 0 && p < 5
            ? net.minecraft.network.chat.Component.translatable("selrivio.atanor.perfil." + AtanorAlquimiaLogica.ID_PERFIL[p])
            : net.minecraft.network.chat.Component.empty();
    }

    /**
     * A short factory used by every return in status().
     */
    private static Status par(net.minecraft.network.chat.Component texto, int cor) { return new Status(texto, cor); }

    // --- Cliques e dicas --------------------------------------------------
    // Clique nas faixas de modo; fora delas, segue o comportamento da base.
    @Override
    public boolean mouseClicked(double mx, double my, int botao) {
        // The strips are not widgets, so clicks on them are handled here and play the UI click
        // sound by hand. The hit boxes repeat the 54 + i * 18 layout of desenharFundo, and only
        // the left button (0) counts.
        int[] ids = { AtanorBlockEntity.B_CALCINAR, AtanorBlockEntity.B_CONDENSAR,
                      AtanorBlockEntity.B_DESTILAR };
        for (int i = 0; i < 3; i++) {
            if (botao == 0 && TemaAstra.dentro(mx, my, leftPos + 54 + i * 18, topPos + FAIXA_Y, 16, 6)) {
                // A click from a non-owner is consumed, so it does not reach slots or widgets
                // underneath.
                if (!this.menu.podeMexer()) return true; // de outro: consome o clique sem agir
                net.minecraft.client.Minecraft.getInstance().getSoundManager().play(
                    net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1f));
                this.botaoDoMenu(ids[i]);
                return true;
            }
        }
        return super.mouseClicked(mx, my, botao);
    }

    @Override
    protected void desenharDicas(net.minecraft.client.gui.GuiGraphics g, int mx, int my) {
        // Hover regions are tested in order and the first match fills the tooltip. Each line is
        // then wrapped to 200 pixels before rendering.
        int fase = this.menu.fase();
        int grau = grau();
        List<net.minecraft.network.chat.Component> t = new ArrayList<>();

        if (sobre(mx, my, FOG_X, BARRA_Y, BARRA_L, BARRA_A)) {
            t.add(TemaAstra.dicaBarra(TemaAstra.Barra.FOGUX, d(AtanorBlockEntity.D_FOGUX), AtanorBlockEntity.MAX_ENERGIA));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.fogux_dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else if (sobre(mx, my, AGU_X, BARRA_Y, BARRA_L, BARRA_A)) {
            t.add(TemaAstra.dicaBarra(TemaAstra.Barra.AGUIX, d(AtanorBlockEntity.D_AGUIX), AtanorBlockEntity.MAX_ENERGIA));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.aguix_dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else if (sobre(mx, my, TEMP_X, BARRA_Y, MED_L, BARRA_A)) {
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.temperatura",
                d(AtanorBlockEntity.D_TEMPERATURA) / 10).withStyle(net.minecraft.ChatFormatting.GOLD));
            if (grau >= 0) {
                // The window bounds are shown in tenths, like the temperature: centre 500 with
                // width 200 shows 40 to 60.
                int centro = d(AtanorBlockEntity.D_CENTRO), meia = d(AtanorBlockEntity.D_LARGURA) / 2;
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.janela",
                    GrauObra.nome(grau + 1), (centro - meia) / 10, (centro + meia) / 10));
            }
            if (d(AtanorBlockEntity.D_FANTASMA) >= 0)
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.fantasma")
                    .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.temperatura_dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else if (sobre(mx, my, INST_X, BARRA_Y, MED_L, BARRA_A)) {
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.instabilidade",
                d(AtanorBlockEntity.D_INSTABILIDADE) / 10).withStyle(net.minecraft.ChatFormatting.RED));
            if (d(AtanorBlockEntity.D_CONGELADO) > 0) t.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.status.congelado", segundos(d(AtanorBlockEntity.D_CONGELADO)))
                .withStyle(net.minecraft.ChatFormatting.AQUA));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.instabilidade_dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
        } else if (sobre(mx, my, VASO_X, VASO_Y, VASO_L, VASO_A)
                || sobre(mx, my, PROG_X, PROG_Y, PROG_L, 5)) {
            if (fase > 0) {
                t.add(GrauObra.nome(fase).append(net.minecraft.network.chat.Component.literal(
                    " " + d(AtanorBlockEntity.D_PROGRESSO) * 100 / 1000 + "%")));
                // Tempo restante da obra em minutos e segundos.
                int falta = d(AtanorBlockEntity.D_RESTANTE);
                // The remaining seconds are shown as minutes and zero-padded seconds, so 125
                // becomes 2 and "05".
                t.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.vaso.falta", falta / 60, String.format("%02d", falta % 60))
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
                int p = d(AtanorBlockEntity.D_PERFIL);
                if (p >= 0 && p < 5) {
                    t.add(perfil().copy().withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
                    t.add(net.minecraft.network.chat.Component.translatable(
                        "selrivio.atanor.perfil." + AtanorAlquimiaLogica.ID_PERFIL[p] + ".dica")
                        .withStyle(net.minecraft.ChatFormatting.GRAY));
                }
            } else {
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.vaso"));
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.vaso.dica")
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            }
        } else if (sobre(mx, my, INFO_X, INFO_Y, INFO_L, INFO_A) && grau >= 0) {
            // Decomposição da chance: base do grau, pureza, piedade por falhas e o restante.
            float total = d(AtanorBlockEntity.D_CHANCE) / 10f;
            // The breakdown splits the total into a base, a purity term (1 - instability / 1000) *
            // 25, and pity per failure, and shows the remainder as "outros" only above 0.05. For
            // example, total 60 with base 30, instability 200 (purity 20) and one failure worth 3
            // leaves 7.0.
            int falhas = d(AtanorBlockEntity.D_FALHAS);
            float base = AtanorAlquimiaLogica.CHANCE_BASE[grau];
            float pureza = (1f - Math.min(1000, d(AtanorBlockEntity.D_INSTABILIDADE))
                / 1000f) * 25f;
            float piedade = falhas * AtanorAlquimiaLogica.PIEDADE_POR_FALHA[grau];
            float outros = total - base - pureza - piedade;
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.chance",
                pct(total)).withStyle(net.minecraft.ChatFormatting.GOLD));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.chance.base",
                GrauObra.nome(grau + 1), pct(base)).withStyle(net.minecraft.ChatFormatting.GRAY));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.chance.pureza",
                pct(pureza)).withStyle(net.minecraft.ChatFormatting.GRAY));
            if (falhas > 0) t.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.chance.falhas", falhas, pct(piedade))
                .withStyle(net.minecraft.ChatFormatting.GRAY));
            if (outros > 0.05f) t.add(net.minecraft.network.chat.Component.translatable(
                "selrivio.atanor.chance.outros", pct(outros)).withStyle(net.minecraft.ChatFormatting.GRAY));
            if (falhas > 0) {
                // The extra shown rises by 12 percentage points per failure and caps at 60. Three
                // failures give 36.
                int mais = Math.round(Math.min(0.6f, falhas * 0.12f) * 100);
                t.add(net.minecraft.network.chat.Component.translatable(
                    "selrivio.atanor.falhas", falhas, mais).withStyle(net.minecraft.ChatFormatting.AQUA));
            }
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.chance.piedade_regra",
                30).withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.maestria", d(AtanorBlockEntity.D_MAESTRIA))
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.chance.dica")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        } else if (sobre(mx, my, 54, FAIXA_Y, 52, 6)) {
            // Faixas de modo: nome, estado e o que o clique faz.
            int i = (mx - leftPos - 54) / 18;
            // The column comes from the mouse x at an 18-pixel pitch and is clamped into 0..2 to
            // index the names and bits arrays. The bits 1, 2 and 4 are passed to menu.modo.
            String[] nomes = {"calcinar", "condensar", "destilar"};
            int[] bits = {1, 2, 4};
            i = Math.max(0, Math.min(2, i));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.modo." + nomes[i]).append(": ")
                .append(net.minecraft.network.chat.Component.translatable(
                    this.menu.modo(bits[i]) ? "selrivio.atanor.ligado" : "selrivio.atanor.desligado")
                    .withStyle(this.menu.modo(bits[i]) ? net.minecraft.ChatFormatting.GREEN : net.minecraft.ChatFormatting.RED)));
            t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.modo." + nomes[i] + ".dica")
                .withStyle(net.minecraft.ChatFormatting.GRAY));
            t.add(this.menu.podeMexer()
                ? net.minecraft.network.chat.Component.translatable("selrivio.atanor.modo.clique")
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY)
                : net.minecraft.network.chat.Component.translatable("selrivio.atanor.so_dono")
                    .withStyle(net.minecraft.ChatFormatting.RED));
        } else if (hoveredSlot != null && !hoveredSlot.hasItem()
                && hoveredSlot.index < 12) {  // slots do atanor; os de índice 6 em diante são filtros
            String[] nomes = {"calcinar", "sal", "enxofre", "mercurio", "materia", "resultado"};
            int idx = hoveredSlot.index;
            if (idx < nomes.length) {
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.slot." + nomes[idx]));
            } else {
                t.add(net.minecraft.network.chat.Component.translatable("selrivio.atanor.slot.filtro"));
            }
        }

        // Nothing is drawn when no region matched, so the base class hover behaviour is left
        // alone.
        if (!t.isEmpty()) {
            java.util.List<net.minecraft.util.FormattedCharSequence> linhas = new java.util.ArrayList<>();
            for (net.minecraft.network.chat.Component c : t) linhas.addAll(font.split(c, 200));
            g.renderTooltip(font, linhas, mx, my);
        }
    }
    /**
     * Formats with one decimal using Locale.ROOT, for the chance breakdown values.
     */
    private static String pct(float v) {
        return String.format(java.util.Locale.ROOT, "%.1f",v); }
}
