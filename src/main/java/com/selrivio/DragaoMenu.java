package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.selrivio.CofreAstraMenu.SlotFiltro;

/**
 * Tela da mochila: inventario do dragao, melhorias, armadura, terminal,
 * slots de comida (bafo x2), filtros, coleta e despensa. Abaixo, o
 * inventario do jogador e a propria barra de itens.
 *
 * Os contadores (vida, fogux, aguix, cores, contagens) sao ContainerData:
 * o servidor manda numeros, o cliente recebe prontos.
 */
public class DragaoMenu extends AbstractContainerMenu {

    // --- layout de slots ----------------------------------------------------
    public static final int INV = 0;                 // 0..53 inventario do dragao

    // --- telas (botoes ao lado do dragao) ----------------------------------
    public static final int SECAO_MOCHILA = 0;
    public static final int SECAO_COLETA = 1;        // 72..125
    public static final int SECAO_DESPENSA = 2;      // 126..143

    public static final int MELHORIAS = 54;          // 54..58
    public static final int ARMADURA = 59;           // 59
    public static final int TERMINAL = 60;           // 60

    public static final int COMIDA = 61;             // 61..62 slots de bafo (2)
    public static final int FILTROS = 63;            // 63..71

    public static final int COLETADOS = 72;          // 72..125
    public static final int DESPENSA = 126;          // 126..143
    public static final int JOGADOR = 144;           // 144..179 inventario + barra
    public static final int FIM = 180;               // total de slots

    // --- geometria (coordenadas dentro do painel) ---------------------------
    public static final int INV_X = 8, INV_Y = 18;
    public static final int JOG_X = 8, JOG_Y = 140;
    public static final int BARRA_Y = 198;

    public static final int ARMADURA_X = -67, ARMADURA_Y = 104;
    public static final int TERMINAL_X = -41, TERMINAL_Y = 104;
    // slots de bafo: lado a lado
    public static final int COMIDA_X = 194, COMIDA_Y = 59, COMIDA_PASSO = 49;

    public static final int MELHORIA_X = 181, MELHORIA_Y = 90, MELHORIA_PASSO = 18;
    public static final int FILTRO_X = 200, FILTRO_Y = 46;       // 3x3

    // --- ids dos botoes -----------------------------------------------------
    public static final int BOTAO_FORMA = 0;      // 0..2
    public static final int BOTAO_MODO = 3;       // 3..5

    public static final int BOTAO_JATO = 6, BOTAO_COLETA = 7, BOTAO_DEPOSITAR = 8,
            BOTAO_LISTA = 9, BOTAO_MODO_FILTRO = 10;
    public static final int BOTAO_ORGANIZAR = 11;
    /** 12..14: troca para a tela da secao (0 mochila, 1 coleta, 2 despensa). */
    public static final int BOTAO_SECAO = 12;

    // --- ContainerData (indices) --------------------------------------------
    public static final int D_FOGUX = 0, D_AGUIX = 1, D_VIDA = 2, D_VIDA_MAX = 3,
            D_FLAGS = 4, D_MODO_FILTRO = 5, D_SLOTS = 6, D_MULT = 7,
            D_FORMA = 8, D_MODO = 9, D_CORES = 10, D_CONTAGENS = 16;
    public static final int D_MUDA = 70, N_DADOS = 71;

    // --- bits de D_FLAGS ----------------------------------------------------
    public static final int F_EXAUSTO = 1, F_JATO = 2, F_COLETA = 4, F_DEPOSITAR = 8,
            F_LISTA = 16, F_TEM_COLETA = 32, F_TEM_BAFO = 64,
            F_TEM_TERMINAL = 128, F_JATO_PRONTO = 256,
            F_TEM_ALIMENTACAO = 512;

    public final DadosDragao dados;
    public final UUID idDragao;
    private final ContainerData info;
    private final boolean servidor;

    private int proximaVerificacao = 0;
    private boolean valido = true;
    /** Ultima assinatura visual que o item foi desenhado. */
    private int assinaturaItem = 0;
    /** Tela que o jogador esta vendo (botoes ao lado do dragao). */
    public int secao = SECAO_MOCHILA;
    /** Quem esta com a tela aberta (recebe o que nao couber ao organizar). */
    @Nullable
    private Player jogador;

    /** Abre a mochila deste dragao para o jogador. */
    public static void abrir(ServerPlayer jogador, DadosDragao d) {
        Component titulo = Component.translatable("item.selrivio.mochila_dragao");
        Dragoes.Mochila m = Dragoes.mochilaDe(jogador, d.id);
        // A custom name on the backpack item takes priority over the entity's custom name for the
        // title.
        if (m != null && m.stack().has(DataComponents.CUSTOM_NAME)) {
            titulo = m.stack().getHoverName();
        } else {
            DragaoCompanheiroEntity e = Dragoes.entidade(jogador.server, d);
            if (e != null && e.hasCustomName()) titulo = e.getCustomName();
        }
        jogador.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new DragaoMenu(id, inv, d, true),
                titulo),
                (Consumer<RegistryFriendlyByteBuf>) buf -> buf.writeUUID(d.id));
    }

    /** Lado cliente: le o id do dragao do buffer. */
    public DragaoMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client only learns the dragon id here; its DadosDragao is a fresh object, which is
        // why client reads go through the synced data instead of dados.
        this(id, inv, new DadosDragao(buf.readUUID()), false);
    }

    public DragaoMenu(int id, Inventory inv, DadosDragao d, boolean servidor) {
        super(ModMenuTypes.DRAGAO_MENU.get(), id);
        this.dados = d;
        this.idDragao = d.id;
        this.servidor = servidor;
        // The server reads live values through InfoServidor; the client gets a plain array of
        // N_DADOS that the menu sync fills in.
        this.info = servidor ? new InfoServidor() : new SimpleContainerData(N_DADOS);

        // inventario do dragao (6 linhas; so as ativas aparecem)
        for (int linha = 0; linha < 6; linha++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new SlotDragao(d.inventario, col + linha * 9,
                        INV_X + col * 18, INV_Y + linha * 18));
            }
        }

        // 5 slots de melhoria (uma linha so)
        for (int i = 0; i < DadosDragao.N_MELHORIAS; i++) {
            addSlot(new SlotMelhoria(d.melhorias, i,
                    MELHORIA_X + i * MELHORIA_PASSO, MELHORIA_Y));
        }

        // armadura e terminal
        addSlot(new SlotItemHandler(d.armadura, 0, ARMADURA_X, ARMADURA_Y));
        addSlot(new SlotItemHandler(d.terminal, 0, TERMINAL_X, TERMINAL_Y));

        // slots de bafo (lado a lado)
        addSlot(new SlotItemHandler(d.comida, 0, COMIDA_X, COMIDA_Y));
        // The offset 49 matches COMIDA_PASSO.
        addSlot(new SlotItemHandler(d.comida, 1, COMIDA_X + COMIDA_PASSO, COMIDA_Y));

        // filtros do modo BUSCAR (3x3)
        for (int linha = 0; linha < 3; linha++) {
            for (int col = 0; col < 3; col++) {
                addSlot(new SlotFiltro(d.filtros, col + linha * 3,
                        FILTRO_X + col * 18, FILTRO_Y + linha * 18));
            }
        }

        // 54 slots de coleta imediata (so aparecem na tela da coleta)
        for (int i = 0; i < DadosDragao.MAX_SLOTS; i++) {
            addSlot(new SlotSecao(d.coletados, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18, SECAO_COLETA));
        }
        // despensa: 18 slots (2 linhas)
        for (int i = 0; i < DadosDragao.SLOTS_DESPENSA; i++) {
            addSlot(new SlotSecao(d.despensa, i, 8 + (i % 9) * 18, 18 + (i / 9) * 18, SECAO_DESPENSA));
        }

        // inventario do jogador + barra (parte da propria tela da mochila)
        for (int linha = 0; linha < 3; linha++) {
            for (int col = 0; col < 9; col++) {
                // The player's main inventory starts at container index 9 because indices 0..8 are
                // the hotbar added below.
                addSlot(new Slot(inv, col + linha * 9 + 9, JOG_X + col * 18, JOG_Y + linha * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, JOG_X + col * 18, BARRA_Y));
        }

        // Must run after the slots are added so the data indices line up on both sides.
        addDataSlots(info);
    }

    // --- leitura dos dados (servidor e cliente) ------------------------------

    public int dado(int i) {
        return info.get(i);
    }

    public boolean flag(int f) {
        return (info.get(D_FLAGS) & f) != 0;
    }

    /** Slots liberados pelo upgrade atual (no minimo 18). */
    public int slotsAtivos() {
        // A value of 0 or below (for example before the first sync) falls back to 18 slots.
        int s = info.get(D_SLOTS);
        return s <= 0 ? DadosDragao.SLOTS_BASE : s;
    }

    /** Cor montada a partir dos dois contadores sincronizados. */
    public int cor(int canal) {
        // Each colour travels as two 12-bit halves, because synced data values are meant to stay
        // small; e.g. 0xABCDEF arrives as 0xABC and 0xDEF and is rebuilt here as (0xABC << 12) |
        // 0xDEF.
        return ((info.get(D_CORES + canal * 2) & 0xFFF) << 12)
                | (info.get(D_CORES + canal * 2 + 1) & 0xFFF);
    }

    /** Contagem sincronizada do slot (o servidor limita a 32767). */
    public int contagem(int slot) {
        return info.get(D_CONTAGENS + slot);
    }

    /** Implementacao do lado do servidor: le direto do DadosDragao. */
    private class InfoServidor implements ContainerData {
        @Override
        public int get(int i) {
            DadosDragao d = dados;
            if (i == D_MUDA) return d.muda;
            // The order of these checks matters: D_MUDA (70) lies above D_CONTAGENS and must be
            // tested first, and D_CONTAGENS must be tested before D_CORES because it is the larger
            // bound.
            if (i >= D_CONTAGENS) {
                int slot = i - D_CONTAGENS;
                // Counts above a short are clamped to 32767, and indices past the 54 inventory
                // slots report 0, so D_CONTAGENS + 54 must stay below D_MUDA (16 + 54 = 70).
                return slot < DadosDragao.MAX_SLOTS ? Math.min(32767, d.inventario.getStackInSlot(slot).getCount()) : 0;
            }
            if (i >= D_CORES) {
                // Two data indices per colour entry: an even offset carries the high 12 bits and
                // an odd offset the low 12 bits, so D_CORES..D_CORES+5 cover three colours before
                // D_CONTAGENS.
                int c = d.cores[(i - D_CORES) / 2];
                return ((i - D_CORES) % 2 == 0) ? (c >> 12) & 0xFFF : c & 0xFFF;
            }
            return switch (i) {
                case D_FOGUX -> d.fogux;
                case D_AGUIX -> d.aguix;
                // vida vem em decimos (um ponto de vida = 10)
                case D_VIDA -> Math.round(vidaAtual() * 10);
                case D_VIDA_MAX -> Math.round(d.vidaMax() * 10);
                case D_FLAGS -> (d.exausto ? F_EXAUSTO : 0)
                        | (d.jatoLigado ? F_JATO : 0)
                        | (d.coletaLigada ? F_COLETA : 0)
                        | (d.depositar ? F_DEPOSITAR : 0)
                        | (d.listaBranca ? F_LISTA : 0)
                        | (d.temColeta() ? F_TEM_COLETA : 0)
                        | (d.temBafo() ? F_TEM_BAFO : 0)
                        | (d.terminalGuardado().isEmpty() ? 0 : F_TEM_TERMINAL)
                        | (d.jatoPronto() ? F_JATO_PRONTO : 0)
                        | (d.temAlimentacao() ? F_TEM_ALIMENTACAO : 0);
                case D_MODO_FILTRO -> d.modoFiltro;
                case D_SLOTS -> d.slotsAtivos();
                case D_MULT -> d.multiplicador();
                case D_FORMA -> d.forma;
                case D_MODO -> d.modo;
                default -> 0;
            };
        }

        /**
         * Server values are read live from DadosDragao, so writes from the sync path are ignored.
         */
        @Override
        public void set(int i, int v) {
        }

        @Override
        public int getCount() {
            return N_DADOS;
        }
    }

    /** Vida no lugar certo: a entidade enquanto estiver invocado. */
    private float vidaAtual() {
        if (dados.forma == DadosDragao.FORMA_DRAGAO && jogador != null
                && jogador.getServer() != null) {
            DragaoCompanheiroEntity e = Dragoes.entidade(jogador.getServer(), dados);
            if (e != null) return e.getHealth();
        }
        return dados.vida;
    }

    // --- slots especiais ------------------------------------------------------

    /** Slot do inventario do dragao: respeita upgrade e multiplica o tamanho da pilha. */
    public class SlotDragao extends SlotItemHandler {
        private final int indice;

        SlotDragao(IItemHandler h, int indice, int x, int y) {
            super(h, indice, x, y);
            this.indice = indice;
        }

        @Override
        public boolean isActive() {
            // os slots do inventario do dragao so existem na tela da mochila
            return secao == SECAO_MOCHILA && indice < (servidor ? dados.slotsAtivos() : slotsAtivos());
        }

        // limite do slot vem do proprio handler
        @Override
        public int getMaxStackSize() {
            return getItemHandler().getSlotLimit(indice);
        }

        @Override
        public int getMaxStackSize(@NotNull ItemStack stack) {
            // Stackable items get their normal limit times the upgrade multiplier; the client uses
            // at least 1 so an unsynced 0 does not block placement.
            return stack.isStackable()
                    ? stack.getMaxStackSize() * (servidor ? dados.multiplicador() : Math.max(1, dado(D_MULT)))
                    : 1;
        }

        @Override
        public ItemStack getItem() {
            // no servidor a pilha mostrada fica limitada ao tamanho normal do item;
            // no cliente, a contagem vem dos dados sincronizados do menu
            ItemStack real = super.getItem();
            // The server copy sent to the client is capped at the item's normal size; the real
            // count reaches the client through D_CONTAGENS instead.
            if (servidor) {
                if (real.getCount() > real.getMaxStackSize()) {
                    return real.copyWithCount(real.getMaxStackSize());
                }
                return real;
            }
            int n = contagem(indice);
            // The client overwrites the stack count with the synced count, which can exceed the
            // item's normal maximum.
            if (!real.isEmpty() && n > 0 && n != real.getCount()) {
                real.setCount(n);
            }
            return real;
        }
    }

    /** A secao so existe se o jogador pagou a ampliacao correspondente. */
    public boolean secaoDisponivel(int secao) {
        if (secao == SECAO_COLETA) return servidor ? dados.temColeta() : flag(F_TEM_COLETA);
        if (secao == SECAO_DESPENSA) return servidor ? dados.temAlimentacao() : flag(F_TEM_ALIMENTACAO);
        return true; // mochila
    }

    /** Slot de coleta/despensa: so existe na tela da sua secao (e com a ampliacao). */
    public class SlotSecao extends SlotItemHandler {
        private final int indice;
        private final int qual;

        SlotSecao(IItemHandler h, int indice, int x, int y, int qual) {
            super(h, indice, x, y);
            this.indice = indice;
            this.qual = qual;
        }

        @Override
        public boolean isActive() {
            // A section slot is hidden when another tab is open or its upgrade is missing.
            if (secao != qual || !secaoDisponivel(qual)) return false;
            // coleta: slots alem dos ativos ficam bloqueados
            return qual != SECAO_COLETA
                    || indice < (servidor ? dados.slotsAtivos() : slotsAtivos());
        }
    }

    /** Pilha acima do limite normal do item. */
    private boolean pilhaGrande(int slot, Player p) {
        ItemStack s = dados.inventario.getStackInSlot(slot);
        // On the client the synced count can exceed the local stack count, so the larger of the
        // two is used.
        int real = p.level().isClientSide ? Math.max(s.getCount(), contagem(slot)) : s.getCount();
        return !s.isEmpty() && real > s.getMaxStackSize();
    }

    /** Slot de melhoria: so aceita item que passe pela trava de conflitos. */
    public class SlotMelhoria extends SlotItemHandler {
        private final int indice;

        SlotMelhoria(IItemHandler h, int indice, int x, int y) {
            super(h, indice, x, y);
            this.indice = indice;
        }

        // so deixa retirar se o handler aceitar a extracao
        @Override
        public boolean mayPickup(Player p) {
            // The simulated extraction lets the handler veto removal without changing anything.
            ItemStack s = getItem();
            return !s.isEmpty()
                    && !getItemHandler().extractItem(indice, s.getCount(), true).isEmpty();
        }

        @Override
        public boolean mayPlace(@NotNull ItemStack s) {
            if (!super.mayPlace(s)) return false;
            // Placement is checked against the whole future set of upgrades, with this slot
            // replaced by a copy of the candidate.
            List<ItemStack> futuras = dados.copiarMelhorias();
            futuras.set(indice, s.copy());
            return dados.suportaMelhorias(futuras);
        }
    }

    /** Pickup duplo (clique duplo) nao atravessa os slots especiais. */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        // Double-click gathering never pulls from the dragon inventory, whose stacks can exceed
        // normal size, nor from hidden section slots.
        return !(slot instanceof SlotDragao)
                && !(slot instanceof SlotSecao s && !s.isActive())
                && super.canTakeItemForPickAll(stack, slot);
    }

    // --- botoes de configuracao -----------------------------------------------

    @Override
    public boolean clickMenuButton(Player p, int id) {
        // botoes de tela: so troca o que o painel desenha
        if (id >= BOTAO_SECAO && id < BOTAO_SECAO + 3) {
            int s = id - BOTAO_SECAO;
            secao = secaoDisponivel(s) ? s : SECAO_MOCHILA;
            return true;
        }
        // Everything below changes dragon data, so it runs only for a server player.
        if (!(p instanceof ServerPlayer sp)) return true;
        DadosDragao d = dados;

        if (id >= BOTAO_FORMA && id < BOTAO_FORMA + 3) {
            Dragoes.mudarForma(sp, d, id - BOTAO_FORMA);
            return true;
        }
        if (id >= BOTAO_MODO && id < BOTAO_MODO + 3) {
            d.modo = id - BOTAO_MODO;
            // fora do modo GUARDA (1) a posicao de guarda e esquecida
            if (d.modo != DadosDragao.MODO_GUARDAR) d.guarda = null;
            d.marcar();
            DragaoCompanheiroEntity e = Dragoes.entidade(sp.server, d);
            if (e != null) {
                // With mode 1 the entity takes its current spot as the guard point; other modes
                // just reapply behaviour.
                if (d.modo == DadosDragao.MODO_GUARDAR) e.guardarAqui(d);
                else e.aplicarModo(d);
            }
            return true;
        }
        switch (id) {
            case BOTAO_JATO -> d.jatoLigado = !d.jatoLigado;
            case BOTAO_COLETA -> d.coletaLigada = !d.coletaLigada;
            case BOTAO_DEPOSITAR -> d.depositar = !d.depositar;
            case BOTAO_LISTA -> d.listaBranca = !d.listaBranca;
            case BOTAO_MODO_FILTRO -> d.modoFiltro = FiltroAstra.proximoModo(d.modoFiltro);
            case BOTAO_ORGANIZAR -> organizar(secaoDisponivel(secao) ? secao : SECAO_MOCHILA);
            default -> {
                // Unknown ids return false and skip marcar, so nothing is flagged as changed.
                return false;
            }
        }
        d.marcar();
        return true;
    }

    /**
     * Ordena a secao por nome (pilhas maiores primeiro) e reinsere tudo.
     * Roda no servidor, a partir do botao ORGANIZAR.
     */
    void organizar(int qual) {
        DadosDragao d = dados;
        ItemStackHandler h = qual == SECAO_COLETA ? d.coletados
                : qual == SECAO_DESPENSA ? d.despensa : d.inventario;
        // Only the active slots are emptied and refilled, except in the pantry where every slot is
        // used.
        int n = qual == SECAO_DESPENSA ? d.despensa.getSlots() : d.slotsAtivos();
        List<ItemStack> tudo = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            ItemStack s = h.getStackInSlot(i);
            if (!s.isEmpty()) tudo.add(s.copy());
            h.setStackInSlot(i, ItemStack.EMPTY);
        }
        // Sorted by display name, then by count descending through the negated count.
        tudo.sort(Comparator.<ItemStack, String>comparing(s -> s.getHoverName().getString())
                .thenComparing(s -> -s.getCount()));
        for (ItemStack s : tudo) {
            ItemStack resto = s;
            if (qual == SECAO_COLETA) resto = d.inserirColetado(s, false);
            else if (qual == SECAO_DESPENSA) moverPara(resto, d.despensa);
            else resto = d.inserir(s, false);
            // o que nao couber volta pro jogador (ou cai perto, se a mao encher)
            if (!resto.isEmpty() && jogador != null
                    && !jogador.getInventory().add(resto)) {
                jogador.drop(resto, false);
            }
        }
    }

    // --- validade: a tela fecha se o dragao ou a mochila sumir ----------------

    @Override
    public boolean stillValid(Player p) {
        // The player is remembered here so later operations such as organizar and vidaAtual can
        // reach it.
        jogador = p;
        if (!servidor || !(p instanceof ServerPlayer sp)) return true;
        // Validity is recomputed only every 10 calls; in between the last cached result is
        // returned, so a vanished dragon or backpack closes the screen up to 10 checks later.
        if (--proximaVerificacao > 0) return valido;
        proximaVerificacao = 10;
        if (dados.forma == DadosDragao.FORMA_DRAGAO) {
            DragaoCompanheiroEntity e = Dragoes.entidade(sp.server, dados);
            // With forma 2 the menu stays open only while the entity is found in the player's
            // level within 48 blocks (squared distance, 48 * 48 = 2304).
            valido = e != null && e.level() == sp.level() && e.distanceToSqr(sp) <= 48 * 48;
        } else {
            // In any other forma the screen needs the backpack item for this dragon id to still be
            // found on the player.
            valido = Dragoes.mochilaDe(sp, dados.id) != null;
        }
        return valido;
    }

    @Override
    public void broadcastChanges() {
        if (servidor) {
            // If the paid section disappeared while open, the view falls back to the backpack.
            if (!secaoDisponivel(secao)) secao = SECAO_MOCHILA; // secao comprada sumiu
        }
        if (servidor && jogador instanceof ServerPlayer sp
                && dados.forma != DadosDragao.FORMA_DRAGAO) {
            // The backpack item's visual is refreshed only when the dragon's visual signature
            // changes, and never when forma is 2.
            int a = dados.assinaturaVisual();
            if (a != assinaturaItem) {
                assinaturaItem = a;
                Dragoes.Mochila m = Dragoes.mochilaDe(sp, dados.id);
                if (m != null) MochilaDragaoItem.atualizarVisual(m.stack(), dados);
            }
        }
        super.broadcastChanges();
    }

    // --- clique no inventario do dragao ---------------------------------------
    // O clique comum nos slots do inventario do dragao e tratado aqui, no servidor.
    @Override
    public void clicked(int slotId, int botao, ClickType tipo, Player p) {
        jogador = p;
        // slots de filtro: marcam uma copia do item da mao sem move-lo
        if (slotId >= FILTROS && slotId < COLETADOS) {
            ItemStack mao = getCarried();
            slots.get(slotId).set(mao.isEmpty() ? ItemStack.EMPTY : mao.copyWithCount(1));
            return;
        }
        // shift-click vai direto para o quickMoveStack
        if (tipo == ClickType.QUICK_MOVE && slotId >= 0 && slotId < slots.size()) {
            quickMoveStack(p, slotId);
            return;
        }
        // Normal clicks on the dragon inventory use custom rules on the server only, so large
        // stacks are never handled by the vanilla slot logic.
        if (tipo == ClickType.PICKUP && slotId >= INV && slotId < MELHORIAS) {
            if (!slots.get(slotId).isActive()) return;
            if (!p.level().isClientSide) cliqueNoInventario(slotId, botao);
            return;
        }
        // arrastar pelos slots do inventario do dragao nao faz nada
        if (tipo == ClickType.QUICK_CRAFT && slotId >= INV && slotId < MELHORIAS) return;
        // troca por tecla de numero com pilha acima do limite normal fica bloqueada
        if (tipo == ClickType.SWAP && slotId >= INV && slotId < MELHORIAS
                && pilhaGrande(slotId, p)) return;
        super.clicked(slotId, botao, tipo, p);
    }

    /**
     * Regra de mochila: o item funde com o que ja esta la, ou troca com a
     * pilha do slot (o item da pilha nunca se perde).
     */
    private void cliqueNoInventario(int slot, int botao) {
        ItemStackHandler h = dados.inventario;
        ItemStack cursor = getCarried();
        ItemStack noSlot = h.getStackInSlot(slot);

        if (cursor.isEmpty() && !noSlot.isEmpty()) {
            // esquerdo pega tudo, direito metade
            int max = Math.min(noSlot.getMaxStackSize(), noSlot.getCount());
            setCarried(h.extractItem(slot, botao == 0 ? max : Math.max(1, max / 2), false));
        } else if (!cursor.isEmpty() && (noSlot.isEmpty()
                || ItemStack.isSameItemSameComponents(cursor, noSlot))) {
            // Left click places the whole held stack, right click a single item; the cursor only
            // shrinks by what the handler accepted.
            int pousar = botao == 0 ? cursor.getCount() : 1;
            ItemStack resto = h.insertItem(slot, cursor.copyWithCount(pousar), false);
            cursor.shrink(pousar - resto.getCount());
            setCarried(cursor.isEmpty() ? ItemStack.EMPTY : cursor);
        } else if (!cursor.isEmpty() && noSlot.getCount() <= noSlot.getMaxStackSize()
                // so troca se a pilha do slot for normal e a da mao couber
                && h.isItemValid(slot, cursor) && cursor.getCount() <= h.getSlotLimit(slot)) {
            // simula a troca antes de mexer: se a pilha da mao nao couber depois,
            // nada acontece
            ItemStack vazio = noSlot.copy();
            // The slot is emptied first so the insertion check sees it as free; on failure the
            // original stack is put back.
            h.setStackInSlot(slot, ItemStack.EMPTY);
            boolean cabe = h.insertItem(slot, cursor.copy(), true).isEmpty();
            if (cabe) {
                h.insertItem(slot, cursor.copy(), false);
                setCarried(vazio);
            } else {
                h.setStackInSlot(slot, vazio);
            }
        }
    }

    // --- shift-click ------------------------------------------------------------

    @Override
    public ItemStack quickMoveStack(Player p, int indice) {
        // indice fora do menu: nada
        if (indice < 0 || indice >= slots.size()) return ItemStack.EMPTY;
        // filtros: shift-click nao faz nada
        if (indice >= FILTROS && indice < COLETADOS) return ItemStack.EMPTY;
        Slot slot = slots.get(indice);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        // no cliente nada acontece; o servidor faz a movimentacao
        if (p.level().isClientSide) return ItemStack.EMPTY;
        // Slots below DESPENSA + 18 belong to the dragon handlers; everything from JOGADOR onward
        // is the player.
        if (indice < DESPENSA + DadosDragao.SLOTS_DESPENSA) {
            // origem: handler do dragao -> inventario do jogador
            IItemHandler h = handlerDo(indice);
            int i = indiceNoHandler(indice);
            ItemStack atual = h.getStackInSlot(i);
            // At most one normal stack moves per shift-click, so large stacks empty in several
            // steps.
            int max = Math.min(atual.getCount(), atual.getMaxStackSize());
            ItemStack tirado = h.extractItem(i, max, false);
            if (tirado.isEmpty()) {
                // so avisa quando e um slot de melhoria que recusou
                if (indice >= MELHORIAS && indice < ARMADURA) {
                    p.displayClientMessage(Component.translatable(
                            "selrivio.dragao.melhoria_segura_itens"), true);
                }
                return ItemStack.EMPTY;
            }
            moveItemStackTo(tirado, JOGADOR, FIM, true);
            // Whatever the player inventory cannot take goes back into the source slot.
            if (!tirado.isEmpty()) devolver(h, i, tirado);
        } else {
            ItemStack s = slot.getItem();
            ItemStack mover = s.copy();
            if (!secaoDisponivel(secao)) secao = SECAO_MOCHILA; // secao comprada sumiu
            // encaixa nos lugares certos ANTES de cair na mochila generica
            if (mover.getItem() instanceof MelhoriaDragaoItem) moverPara(mover, dados.melhorias);
            else if (mover.getItem() instanceof ArmaduraDragaoItem) moverPara(mover, dados.armadura);
            else if (mover.getItem() instanceof TerminalSemFioItem
                    && dados.terminalGuardado().isEmpty()) moverPara(mover, dados.terminal);
            else if (DadosDragao.foguxDe(mover) > 0) moverPara(mover, dados.comida, 0);
            else if (DadosDragao.aguixDe(mover) > 0) moverPara(mover, dados.comida, 1);
            // An unchanged count means no special slot accepted anything, so the open section gets
            // the item.
            if (mover.getCount() == s.getCount()) {
                // nada encaixou nos slots especiais: vai para a secao aberta
                if (secao == SECAO_COLETA) {
                    mover = dados.inserirColetado(mover, false);
                    if (mover.getCount() == s.getCount())
                        recusar(p, "selrivio.dragao.tela.coleta.sem_lugar");
                } else if (secao == SECAO_DESPENSA) {
                    // so comida do dono entra
                    if (AlimentacaoDragao.ehComidaDoDono(mover)) {
                        moverPara(mover, dados.despensa);
                        if (mover.getCount() == s.getCount())
                            recusar(p, "selrivio.dragao.tela.despensa.sem_lugar");
                    } else {
                        recusar(p, "selrivio.dragao.tela.despensa.recusa");
                    }
                } else {
                    mover = dados.inserir(mover, false);
                }
            }
            // The source slot is written only when something actually moved.
            if (mover.getCount() != s.getCount()) {
                slot.set(mover.isEmpty() ? ItemStack.EMPTY : mover);
                slot.setChanged();
            }
        }
        return ItemStack.EMPTY;
    }

    private long ultimaRecusa = -100;

    /** Avisa a recusa na barra de acao, com som de bau trancado. */
    private void recusar(Player p, String chave) {
        long agora = p.level().getGameTime();
        // Refusals within 20 ticks (one second) of the previous one are silent; a negative gap,
        // such as after a time reset, does not block.
        if (agora - ultimaRecusa < 20 && agora - ultimaRecusa >= 0) return; // 1s de cooldown
        ultimaRecusa = agora;
        p.displayClientMessage(Component.translatable(chave).withStyle(ChatFormatting.GOLD), true);
        if (p instanceof ServerPlayer sp)
            sp.playNotifySound(SoundEvents.CHEST_LOCKED, SoundSource.PLAYERS, 0.35f, 1.6f);
    }

    /** Encaixa no handler sem substituir ninguem; opcionalmente so num slot. */
    private void moverPara(ItemStack s, IItemHandler h, int... so) {
        // Each slot is offered a copy and the stack is reduced to the remainder; with a slot given
        // in "so", only that slot is tried.
        for (int i = 0; i < h.getSlots() && !s.isEmpty(); i++) {
            if (so.length > 0 && i != so[0]) continue;
            ItemStack resto = h.insertItem(i, s.copy(), false);
            s.setCount(resto.getCount());
        }
    }

    private IItemHandler handlerDo(int indice) {
        if (indice < MELHORIAS) return dados.inventario;
        if (indice < ARMADURA) return dados.melhorias;
        if (indice == ARMADURA) return dados.armadura;
        if (indice == TERMINAL) return dados.terminal;
        if (indice < FILTROS) return dados.comida;
        if (indice < COLETADOS) return dados.filtros;
        if (indice < DESPENSA) return dados.coletados;
        return dados.despensa;
    }

    private int indiceNoHandler(int indice) {
        if (indice < MELHORIAS) return indice;
        if (indice < ARMADURA) return indice - MELHORIAS;
        if (indice == ARMADURA || indice == TERMINAL) return 0;
        if (indice < FILTROS) return indice - COMIDA;
        if (indice < COLETADOS) return indice - FILTROS;   // filtros
        if (indice < DESPENSA) return indice - COLETADOS;  // coletados
        return indice - DESPENSA;                          // despensa
    }

    /** O que sobrou do processamento volta para o slot de origem. */
    private void devolver(IItemHandler h, int i, ItemStack resto) {
        // Only ItemStackHandler can be written directly; the count is added onto what is already
        // there.
        if (h instanceof ItemStackHandler ish) {
            ItemStack atual = ish.getStackInSlot(i);
            if (atual.isEmpty()) ish.setStackInSlot(i, resto.copy());
            else ish.setStackInSlot(i, atual.copyWithCount(atual.getCount() + resto.getCount()));
        }
    }

    @Override
    public void removed(Player p) {
        super.removed(p);
        // fechou a tela: atualiza o visual do item da mochila
        if (p instanceof ServerPlayer sp && dados.forma != DadosDragao.FORMA_DRAGAO) {
            Dragoes.Mochila m = Dragoes.mochilaDe(sp, dados.id);
            if (m != null) MochilaDragaoItem.atualizarVisual(m.stack(), dados);
        }
    }
}
