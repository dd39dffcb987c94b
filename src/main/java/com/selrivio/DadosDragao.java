package com.selrivio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * O estado de UM dragão: identidade, cores, vida/energia, forma e o que ele
 * carrega (inventário, melhorias, armadura, fogux/aguix).
 *
 * <p>Quando algo aqui muda, {@link #marcar()} avisa quem estiver em {@link #aoMudar}.
 */
public class DadosDragao {

    // ===== Formas =====
    /** Mochila guardada como item. */
    public static final int FORMA_MOCHILA = 0;
    /** No ombro. */
    public static final int FORMA_OMBRO = 1;
    /** Dragão tamanho real no mundo. */
    public static final int FORMA_DRAGAO = 2;

    // ===== Modos da forma dragão =====
    public static final int MODO_SEGUIR = 0;
    public static final int MODO_GUARDAR = 1;
    public static final int MODO_SENTAR = 2;

    // ===== Inventário base =====
    public static final int SLOTS_BASE = 18;
    public static final int SLOTS_POR_ESPACO = 9;
    /** Nunca muda; só a parte usada cresce. */
    public static final int MAX_SLOTS = 54;

    public static final int N_MELHORIAS = 5;
    public static final int N_FILTROS = 9;
    public static final int SLOTS_DESPENSA = SLOTS_BASE;

    /** Capacidade máxima dos tanques de fogux e aguix. */
    public static final int MAX_FOGUX = 16000;
    public static final int MAX_AGUIX = 16000;

    /** Vida máxima. */
    public static final float VIDA_MAX = 30f;

    public static final int RAIO_DRAGAO = 9;
    public static final int RAIO_MOCHILA = 5;

    /**
     * Índices dos três canais de cor em {@link #cores}: escamas, barriga, detalhes.
     */
    public static final int CANAL_ESCAMAS = 0;
    public static final int CANAL_BARRIGA = 1;
    public static final int CANAL_DETALHES = 2;

    // ===== Identidade =====
    public final UUID id;
    /** Dono do dragão, se houver. */
    @Nullable
    public UUID dono;

    // ===== Forma atual =====
    public int forma = FORMA_MOCHILA;
    /** Entidade de mundo, quando a forma não é {@link #FORMA_MOCHILA}. */
    @Nullable
    public UUID entidade;

    // ===== Ordem =====
    public int modo = MODO_SEGUIR;
    /** Posição guardada no modo {@link #MODO_GUARDAR}; a dimensão fica em {@link #guardaDim}. */
    @Nullable
    public BlockPos guarda;

    /** Dimensão de {@link #guarda}. */
    public String guardaDim = "";

    // ===== Estado vivo =====
    public final int[] cores = CORES_PADRAO.clone();
    public float vida = VIDA_MAX;
    public boolean exausto = false;
    public int fogux = 0;
    public int aguix = 0;
    public boolean jatoLigado = true;
    /** Auto-coleta ligada ou desligada. Começa ligada. */
    public boolean coletaLigada = true;
    /** Quando true, o coletado é depositado. */
    public boolean depositar = false;
    public boolean listaBranca = true;
    public int modoFiltro = 0;
    public String lugar = "";
    /**
     * These transient fields are absent from salvar and start from their defaults after carregar.
     */
    public transient long transicaoAte = 0L;
    public transient int custoJato = 4;

    /** Cores iniciais de um dragão recém-chocado. */
    public static final int[] CORES_PADRAO = {0x7A3CC8, 0xF2B13A, 0xFFD45C};

    /** Custos por ação, em pontos do tanque. */
    public static final int CUSTO_JATO = 4;
    public static final int CUSTO_BAFO = 80;
    public static final int CUSTO_COLETA = 2;
    /** Energia aguix/fogux gasta a cada ponto recuperado. Estado normal. */
    public static final int CUSTO_CURA = 20;

    public final Inventario inventario = new Inventario();
    public final Melhorias melhorias = new Melhorias();
    public final ItemStackHandler armadura = new Simples(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            return s.getItem() instanceof ArmaduraDragaoItem;
        }
    };
    public final ItemStackHandler terminal = new Simples(1) {
        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            return s.getItem() instanceof TerminalSemFioItem;
        }
    };
    /** Slot 0 recebe comida de fogux, slot 1 de aguix. */
    public final ItemStackHandler comida = new Simples(2) {
        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            // Slot 0 only takes items with fogux value, and slot 1 only items with aguix value.
            return slot == 0 ? foguxDe(s) > 0 : aguixDe(s) > 0;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }
    };
    public final ItemStackHandler filtros = new Simples(N_FILTROS);
    /** Itens coletados, em slots à parte do inventário principal. Exige a melhoria de coleta. */
    public final ItemStackHandler coletados = new Secao(MAX_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            // The collection shares the active-slot range with the inventory and needs the
            // collection upgrade.
            return slot < slotsAtivos() && temColeta()
                    && !(s.getItem() instanceof MochilaDragaoItem);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Inactive collection slots report a limit of 0.
            return slot < slotsAtivos() ? 64 : 0;
        }
    };

    /** Despensa com comida do dono. */
    public final ItemStackHandler despensa = new Secao(SLOTS_DESPENSA) {
        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            // Comida do dono, ou nada: também exige o núcleo de alimentação.
            return temAlimentacao() && AlimentacaoDragao.ehComidaDoDono(s);
        }
    };

    /** Avisado quando algo muda. */
    @Nullable
    public Runnable aoMudar;

    public DadosDragao(UUID id) {
        this.id = id;
    }

    void marcar() {
        if (aoMudar != null) {
            aoMudar.run();
        }
    }

    /** Handler de um item por slot que avisa o dragão quando algo muda. */
    public class Simples extends ItemStackHandler {
        Simples(int tamanho) {
            super(tamanho);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }

        @Override
        protected void onContentsChanged(int slot) {
            marcar();
        }
    }

    /** Handler da coleta e da despensa: avisa o dragão e invalida o retrato da coleta. */
    public class Secao extends ItemStackHandler {
        Secao(int tamanho) {
            super(tamanho);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Bumping the version makes the next query rebuild the collection snapshot.
            versaoColeta++;
            marcar();
        }
    }

    /** 54 slots reais; só os liberados pela melhoria de espaço aceitam itens. */
    public class Inventario extends ItemStackHandler {
        Inventario() {
            super(MAX_SLOTS);
        }

        @Override
        public int getSlotLimit(int slot) {
            // Slots past the active range report 0, so they accept nothing even though they exist.
            return slot < slotsAtivos() ? 64 * multiplicador() : 0;
        }

        @Override
        protected int getStackLimit(int slot, ItemStack s) {
            if (slot >= slotsAtivos()) {
                return 0;
            }
            // Non-stackable items stay at 1 regardless of the stacking multiplier.
            return s.isStackable() ? s.getMaxStackSize() * multiplicador() : 1;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            return slot < slotsAtivos() && !(s.getItem() instanceof MochilaDragaoItem);
        }

        @Override
        protected void onContentsChanged(int slot) {
            marcar();
        }
    }

    /** Peças distintas: cada tipo no máximo uma vez, empilhada até o teto da peça. */
    public class Melhorias extends ItemStackHandler {
        Melhorias() {
            super(N_MELHORIAS);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack s) {
            MelhoriaDragaoItem.Tipo tipo = MelhoriaDragaoItem.tipoDe(s);
            if (tipo == null) {
                return false;
            }
            for (int i = 0; i < getSlots(); i++) {
                // One stack per upgrade type. The slot being replaced is skipped so a stack can be
                // swapped in place.
                if (i != slot && MelhoriaDragaoItem.tipoDe(getStackInSlot(i)) == tipo) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 4;
        }

        /** Teto do tipo da peça. */
        @Override
        protected int getStackLimit(int slot, ItemStack s) {
            MelhoriaDragaoItem.Tipo tipo = MelhoriaDragaoItem.tipoDe(s);
            // The real ceiling is the type's maximo. The value of 4 from getSlotLimit is only the
            // generic cap.
            return tipo == null ? 0 : tipo.maximo;
        }

        /**
         * Só deixa tirar uma peça se o que o dragão guarda ainda couber sem ela.
         */
        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack atual = getStackInSlot(slot);
            if (atual.isEmpty() || amount <= 0) {
                // Empty slot or a non-positive amount means nothing to remove.
                return ItemStack.EMPTY; // pede para tirar nada
            }
            // Como essas peças ficam depois de tirar? Monta a hipótese numa cópia.
            List<ItemStack> futuras = copiarMelhorias();
            ItemStack futura = futuras.get(slot);
            // Removing more than the stack holds is treated as emptying the slot.
            futura.shrink(Math.min(amount, futura.getCount()));
            if (!suportaMelhorias(futuras)) {
                return ItemStack.EMPTY; // proíbe: sem as peças o que está guardado não cabe.
            }
            // Only after the hypothetical layout passes does the normal extraction run, with the
            // caller's simulate flag.
            return super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Space and collection levels change which collection slots are active, so the
            // snapshot is invalidated here as well.
            versaoColeta++; // peça entrou ou saiu: muda o que cabe na coleta
            marcar();
        }
    }

    /** Cópia das melhorias para testar cortes antes de aceitá-los. */
    public List<ItemStack> copiarMelhorias() {
        List<ItemStack> lista = new ArrayList<>(N_MELHORIAS);
        for (int i = 0; i < N_MELHORIAS; i++) {
            lista.add(melhorias.getStackInSlot(i).copy());
        }
        return lista;
    }

    /** O conteúdo atual cabe com as melhorias dadas? */
    public boolean suportaMelhorias(List<ItemStack> futuras) {
        int espaco = 0;
        int empilhamento = 0;
        boolean coleta = false;
        boolean alimentacao = false;
        for (ItemStack s : futuras) {
            MelhoriaDragaoItem.Tipo tipo = MelhoriaDragaoItem.tipoDe(s);
            if (tipo == MelhoriaDragaoItem.Tipo.ESPACO) {
                espaco += s.getCount();
            }
            if (tipo == MelhoriaDragaoItem.Tipo.EMPILHAMENTO) {
                empilhamento += s.getCount();
            }
            if (tipo == MelhoriaDragaoItem.Tipo.COLETA && !s.isEmpty()) {
                coleta = true;
            }
            if (tipo == MelhoriaDragaoItem.Tipo.ALIMENTACAO && !s.isEmpty()) {
                alimentacao = true;
            }
        }
        // Mirrors slotsAtivos(), but for the hypothetical upgrades. Example: 2 space levels give
        // 18 + 9*2 = 36 slots, and the clamp at 4 gives at most 54 = MAX_SLOTS.
        int ativos = SLOTS_BASE + SLOTS_POR_ESPACO * Math.min(4, espaco);
        // Mirrors multiplicador(). Example: 2 stacking levels give 1<<2 = 4, so a 64-stack item
        // may hold 256.
        int mult = 1 << Math.min(4, empilhamento);
        for (int i = 0; i < MAX_SLOTS; i++) {
            ItemStack s = inventario.getStackInSlot(i);
            if (!s.isEmpty()) {
                if (i >= ativos) {
                    return false; // o slot deixaria de existir
                }
                // Same rule as Inventario.getStackLimit: non-stackable items always count as 1.
                if (s.getCount() > (s.isStackable() ? s.getMaxStackSize() * mult : 1)) {
                    return false; // a pilha passaria do teto
                }
            }
        }
        // Coletados exigem a coleta e um slot ativo.
        for (int i = 0; i < MAX_SLOTS; i++) {
            // Collected items become invalid if collection is removed or if their slot falls
            // outside the new active range.
            if (!coletados.getStackInSlot(i).isEmpty() && (!coleta || i >= ativos)) {
                return false;
            }
        }
        // A despensa só guarda algo com o núcleo de alimentação.
        if (!alimentacao) {
            for (int i = 0; i < SLOTS_DESPENSA; i++) {
                if (!despensa.getStackInSlot(i).isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public int nivel(MelhoriaDragaoItem.Tipo tipo) {
        int n = 0;
        for (int i = 0; i < N_MELHORIAS; i++) {
            ItemStack s = melhorias.getStackInSlot(i);
            if (MelhoriaDragaoItem.tipoDe(s) == tipo) {
                n += s.getCount();
            }
        }
        // Capped at the type's maximo, even if stacks somehow add up to more.
        return Math.min(tipo.maximo, n);
    }

    // ===== Derivados das melhorias =====

    public int slotsAtivos() {
        return SLOTS_BASE + SLOTS_POR_ESPACO * nivel(MelhoriaDragaoItem.Tipo.ESPACO);
    }

    /** Cada nível dobra a pilha: teto = máximo do item vezes 2^nível. */
    public int multiplicador() {
        return 1 << nivel(MelhoriaDragaoItem.Tipo.EMPILHAMENTO);
    }

    public boolean temColeta() {
        return nivel(MelhoriaDragaoItem.Tipo.COLETA) > 0;
    }

    public boolean temBafo() {
        return nivel(MelhoriaDragaoItem.Tipo.BAFO) > 0;
    }

    /** O núcleo de alimentação libera a despensa. */
    public boolean temAlimentacao() {
        return nivel(MelhoriaDragaoItem.Tipo.ALIMENTACAO) > 0;
    }

    @Nullable
    public ArmaduraDragaoItem.Tipo tipoArmadura() {
        return ArmaduraDragaoItem.tipoDe(armadura.getStackInSlot(0));
    }

    public int nivelArmadura() {
        ArmaduraDragaoItem.Tipo tipo = tipoArmadura();
        return tipo == null ? 0 : tipo.nivel;
    }

    /**
     * Vida máxima deste dragão. A armadura reduz o dano, não soma vida.
     */
    public float vidaMax() {
        return VIDA_MAX;
    }

    public boolean jatoPronto() {
        return temBafo() && jatoLigado && !exausto && fogux >= custoJato;
    }

    public boolean acordado() {
        return !exausto;
    }

    public ItemStack terminalGuardado() {
        return terminal.getStackInSlot(0);
    }

    /** Joga o que der no inventário principal; devolve o sobrante. Não toca as peças. */
    public ItemStack inserir(ItemStack stack, boolean simular) {
        // Backpacks are refused so a dragon cannot hold a backpack item inside itself.
        if (stack.isEmpty() || stack.getItem() instanceof MochilaDragaoItem) {
            return stack;
        }
        ItemStack resto = stack.copy();
        int ativos = slotsAtivos();
        // First pass tops up matching stacks. Only the second pass opens empty slots, to avoid
        // splitting an item across new slots.
        for (int i = 0; i < ativos && !resto.isEmpty(); i++) {
            ItemStack s = inventario.getStackInSlot(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, resto)) {
                resto = inventario.insertItem(i, resto, simular);
            }
        }
        for (int i = 0; i < ativos && !resto.isEmpty(); i++) {
            if (inventario.getStackInSlot(i).isEmpty()) {
                resto = inventario.insertItem(i, resto, simular);
            }
        }
        return resto;
    }

    /**
     * Como {@link #inserir}, mas nos slots de coleta; sem a coleta devolve tudo.
     */
    public ItemStack inserirColetado(ItemStack stack, boolean simular) {
        if (stack.isEmpty() || !temColeta() || stack.getItem() instanceof MochilaDragaoItem) {
            return stack;
        }
        ItemStack resto = stack.copy();
        int ativos = slotsAtivos();
        for (int i = 0; i < ativos && !resto.isEmpty(); i++) {
            ItemStack s = coletados.getStackInSlot(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, resto)) {
                resto = coletados.insertItem(i, resto, simular);
            }
        }
        for (int i = 0; i < ativos && !resto.isEmpty(); i++) {
            if (coletados.getStackInSlot(i).isEmpty()) {
                resto = coletados.insertItem(i, resto, simular);
            }
        }
        return resto;
    }

    public boolean passaFiltro(ItemStack s) {
        return FiltroAstra.passa(filtros, s, modoFiltro, listaBranca);
    }

    /** Momento do último aviso de coleta cheia. */
    public transient long avisoColetaCheia = -1L;

    // ===== Retrato da coleta =====
    //
    // Só é refeito quando a versão da coleta muda, para as consultas não
    // varrerem os slots a cada pedido.
    private transient int versaoColeta = 0;
    private transient int versaoRetrato = -1;
    private transient boolean retratoTemVazio;
    private final transient Set<Item> retratoIncompletas = new HashSet<>();

    /** Refaz o retrato da coleta, se ela mudou desde o último. */
    private void retratarColeta() {
        // The snapshot is rebuilt only after a change, so repeated queries in the same state cost
        // nothing.
        if (versaoRetrato == versaoColeta) {
            return;
        }
        versaoRetrato = versaoColeta;
        retratoTemVazio = false;
        retratoIncompletas.clear();
        int ativos = slotsAtivos();
        for (int i = 0; i < ativos; i++) {
            ItemStack s = coletados.getStackInSlot(i);
            if (s.isEmpty()) {
                retratoTemVazio = true;
            } else if (s.getCount() < Math.min(s.getMaxStackSize(), coletados.getSlotLimit(i))) {
                retratoIncompletas.add(s.getItem());
            }
        }
    }

    /** A coleta ainda aceita alguma coisa? */
    public boolean coletaAceitaAlgo() {
        if (!temColeta()) {
            return false;
        }
        retratarColeta();
        return retratoTemVazio || !retratoIncompletas.isEmpty();
    }

    /** E esse item, aqui? Decide pelo retrato, sem inserir para ver. */
    public boolean coletaPodeAceitar(ItemStack s) {
        if (s.isEmpty() || !temColeta() || s.getItem() instanceof MochilaDragaoItem) {
            return false;
        }
        retratarColeta();
        // An empty active slot accepts anything. Otherwise the item must already have an
        // incomplete stack.
        return retratoTemVazio || retratoIncompletas.contains(s.getItem());
    }

    /** Nenhum slot ativo da coleta está vazio? Falso sem a coleta. */
    public boolean coletaCheia() {
        if (!temColeta()) {
            return false;
        }
        retratarColeta();
        return !retratoTemVazio;
    }

    public transient long conferiuCheia = -1L;

    // ===== Comida e regeneração =====
    //
    // A comida entra em espécie e sai em energia: cada item vale um tanto de
    // fogux ou de aguix.

    /**
     * Quanto fogux cada comida dá; 0 se não der nenhum.
     */
    public static int foguxDe(ItemStack s) {
        if (s.is(Items.MAGMA_BLOCK)) {
            return 800;
        }
        if (s.is(Items.LAVA_BUCKET)) {
            return 1000;
        }
        if (s.is(Items.BLAZE_ROD)) {
            return 600;
        }
        if (s.is(Items.BLAZE_POWDER)) {
            return 300;
        }
        if (s.is(Items.FIRE_CHARGE)) {
            return 200;
        }
        if (s.is(ModItems.ENXOFRE.get())) {
            return 1500;
        }
        if (s.is(ModCristais.CRISTAL_FOGUX.get())) {
            return 3000;
        }
        return 0;
    }

    public static int aguixDe(ItemStack s) {
        if (s.is(Items.ICE)) {
            return 400;
        }
        if (s.is(Items.PACKED_ICE)) {
            return 1200;
        }
        if (s.is(Items.BLUE_ICE)) {
            return 3600;
        }
        if (s.is(Items.SNOW_BLOCK)) {
            return 200;
        }
        if (s.is(Items.WATER_BUCKET)) {
            return 1000;
        }
        if (s.is(ModItems.MERCURIO.get())) {
            return 1500;
        }
        if (s.is(ModCristais.CRISTAL_AGUIX.get())) {
            return 3000;
        }
        return 0;
    }

    /** O item vale fogux ou aguix? */
    public static boolean ehComida(ItemStack s) {
        return foguxDe(s) > 0 || aguixDe(s) > 0;
    }

    /** O recipiente que sobra: baldes cheios deixam um balde vazio, o resto nada. */
    public static ItemStack recipiente(ItemStack s) {
        if (s.is(Items.LAVA_BUCKET) || s.is(Items.WATER_BUCKET)) {
            return new ItemStack(Items.BUCKET);
        }
        return ItemStack.EMPTY;
    }

    /** Come uma comida, se couber no reservatório. Não desconta do stack nenhum. */
    public boolean comer(ItemStack s) {
        int valorFogo = foguxDe(s);
        int valorAgua = aguixDe(s);
        // Fire value is tried first. The whole value must fit, so 15500 fogux plus a 1000 lava
        // bucket is refused rather than partly eaten.
        if (valorFogo > 0 && fogux + valorFogo <= MAX_FOGUX) {
            fogux += valorFogo;
            marcar();
            return true;
        }
        // Water is reached only when the item gives no fogux or the fire tank cannot take it.
        if (valorAgua > 0 && aguix + valorAgua <= MAX_AGUIX) {
            aguix += valorAgua;
            marcar();
            return true;
        }
        return false;
    }

    /**
     * Come dos slots de comida, até dois itens por slot a cada chamada.
     *
     * @return {@code true} se comeu alguma coisa e as energias mudaram
     */
    public boolean digerir() {
        boolean comeu = false;
        for (int slot = 0; slot < 2; slot++) {
            int n = 0;
            // At most two items per slot per call. A refused item stops that slot and leaves it in
            // place.
            while (n < 2) { // até dois por slot
                ItemStack s = comida.getStackInSlot(slot);
                if (s.isEmpty() || !comer(s)) {
                    break; // acabou, ou transbordaria
                }
                ItemStack sobra = recipiente(s);
                ItemStack resto = s.copy();
                // The food stack is shrunk on a copy and written back with setStackInSlot, which
                // notifies the dragon.
                resto.shrink(1);
                comida.setStackInSlot(slot, resto);
                comeu = true;
                if (sobra.isEmpty()) {
                    n++;
                    continue;
                }
                // Devolve o recipiente ao inventário; se não couber, fica no
                // slot de comida, caso ele tenha ficado vazio.
                ItemStack naoCoube = inserir(sobra, false);
                // The empty container goes back to the food slot only if eating emptied it.
                // Otherwise a container that does not fit in the inventory is not returned to
                // either place.
                if (!naoCoube.isEmpty() && comida.getStackInSlot(slot).isEmpty()) {
                    comida.setStackInSlot(slot, naoCoube);
                }
                // After producing a container, the slot stops for this call, so only one bucket
                // comes out per slot.
                break; // um recipiente por slot
            }
        }
        return comeu;
    }

    /**
     * Recupera um ponto de vida (dois com armadura que regenera em dobro),
     * gastando {@link #CUSTO_CURA} de cada tanque.
     *
     * @param atual a vida do dragão agora
     * @return a vida depois da cura
     */
    public float regenerar(float atual) {
        return regenerar(atual, CUSTO_CURA);
    }

    /** Como {@link #regenerar(float)}, com o custo da energia posto por quem chama. */
    public float regenerar(float atual, int custo) {
        float max = vidaMax();
        if (atual >= max) {
            return atual;
        }
        // Both tanks must cover the cost. Nothing is spent unless healing actually happens.
        if (fogux < custo || aguix < custo) {
            return atual; // energia que não dá, não cura
        }
        fogux -= custo;
        aguix -= custo;

        ArmaduraDragaoItem.Tipo tipo = tipoArmadura();
        // Heals 1 point, or 2 with double-regeneration armor, and never goes above vidaMax().
        float nova = Math.min(max, atual + (tipo != null && tipo.regeneraDobro() ? 2f : 1f));
        this.vida = nova;
        // Sai do exausto ao chegar à metade da vida.
        if (exausto && nova >= max * 0.5f) {
            exausto = false;
            // acordou is raised here and read once by acabouDeAcordar.
            acordou = true;
        }
        marcar();
        return nova;
    }

    /**
     * Ligado quando o dragão sai do exausto; {@link #acabouDeAcordar()} lê e baixa.
     */
    private boolean acordou = false;

    public boolean acabouDeAcordar() {
        boolean resultado = acordou;
        acordou = false;
        return resultado;
    }

    /**
     * Tira a vida, reduzida pela armadura, e diz se o dragão ficou exausto com esse
     * golpe. Só devolve true na borda, não a cada golpe seguinte.
     */
    public boolean levarDano(float dano) {
        ArmaduraDragaoItem.Tipo tipo = tipoArmadura();
        // Example: a reduction of 0.4 turns 10 damage into 6.
        float real = dano * (1f - (tipo == null ? 0f : tipo.reducao()));
        this.vida = Math.max(0f, vida - real);
        marcar();
        // Returns true only on the transition into exhaustion. Further hits at 0 return false.
        if (vida <= 0f && !exausto) {
            exausto = true;
            return true;
        }
        return false;
    }

    // ===== Muda =====
    //
    // A muda cresce com o tempo que o dragão passa bem alimentado.

    /** Máximo de mudas acumuladas. */
    public static final int MAX_MUDA = 3;
    /** Escamas que cada escovada solta. */
    public static final int ESCAMAS_POR_MUDA = 2;
    /** Fogux e aguix gastos por escovada. */
    public static final int CUSTO_ESCOVAR = 400;
    /** Mínimo de cada tanque para contar como bem alimentado. */
    public static final int BEM_ALIMENTADO = MAX_FOGUX / 2;
    public static final int TICKS_POR_MUDA_PADRAO = 12000;
    /** Ticks com a muda cheia até soltar escamas sozinho. */
    public static final int TICKS_SOLTAR = 12000;

    public int muda = 0;
    /** Ticks somados à muda atual: ao completar, zera e a muda sobe. */
    public int ultimaMuda = 0;

    /** Tanques acima de {@link #BEM_ALIMENTADO}, vida cheia e não exausto. */
    public boolean bemAlimentado(float vidaAtual) {
        // The 0.01 tolerance counts health that is a hair below max because of float rounding as
        // full.
        return fogux >= BEM_ALIMENTADO && aguix >= BEM_ALIMENTADO
                && vidaAtual >= vidaMax() - 0.01f && !exausto;
    }

    /**
     * Conta a muda. Abaixo do máximo, soma ticks enquanto bem alimentado e ganha
     * uma muda ao completar; no máximo, conta até a hora de soltar escamas.
     *
     * @return {@link #MUDA_NADA}, {@link #MUDA_GANHOU} ou {@link #MUDA_SOLTAR}
     */
    public int contarMuda(int ticks, int ticksPorMuda, boolean bemAlimentado, boolean soltaSozinho) {
        // Below the cap, time counts only while well fed. Leftover ticks past the threshold are
        // discarded when ultimaMuda is reset.
        if (muda < MAX_MUDA) {
            if (!bemAlimentado) {
                return MUDA_NADA; // o relógio para
            }
            ultimaMuda += ticks;
            if (ultimaMuda < ticksPorMuda) {
                return MUDA_NADA; // ainda crescendo pra próxima
            }
            muda++;
            ultimaMuda = 0;
            marcar();
            return MUDA_GANHOU;
        }
        if (!soltaSozinho) {
            return MUDA_NADA;
        }
        // At the cap, ultimaMuda is reused as the countdown to shedding on its own.
        ultimaMuda += ticks;
        if (ultimaMuda < TICKS_SOLTAR) {
            return MUDA_NADA;
        }
        ultimaMuda = 0;
        marcar();
        return MUDA_SOLTAR;
    }

    /**
     * Tira uma muda, gastando {@link #CUSTO_ESCOVAR} de cada tanque.
     *
     * @return quantas escamas soltar, ou 0 se não deu para escovar
     */
    public int escovar() {
        if (muda <= 0 || fogux < CUSTO_ESCOVAR || aguix < CUSTO_ESCOVAR) {
            return 0;
        }
        // Brushing at the cap resets the shedding countdown, because ultimaMuda was counting
        // toward TICKS_SOLTAR.
        if (muda >= MAX_MUDA) {
            ultimaMuda = 0; // a contagem para soltar recomeça
        }
        muda--;
        fogux -= CUSTO_ESCOVAR;
        aguix -= CUSTO_ESCOVAR;
        marcar();
        return ESCAMAS_POR_MUDA;
    }

    /** Resultados de {@link #contarMuda}. */
    public static final int MUDA_NADA = 0;
    public static final int MUDA_GANHOU = 1;
    public static final int MUDA_SOLTAR = 2;

    // ===== Visual =====

    /**
     * Número que muda quando o aspecto do dragão muda.
     * <p>Cada campo entra multiplicado por um primo, nunca só somado, para campos diferentes não se anularem.
     */
    public int assinaturaVisual() {
        int hash = 17;
        for (int c : cores) {
            hash = hash * 31 + c;
        }
        hash = hash * 31 + nivelArmadura();
        hash = hash * 31 + forma;
        hash = hash * 31 + (exausto ? 1 : 0);
        hash = hash * 31 + (jatoPronto() ? 1 : 0);
        hash = hash * 31 + (temBafo() ? 1 : 0);
        hash = hash * 31 + (temColeta() ? 1 : 0);
        // Health enters as tenths of max: 30 gives 10, 15 gives 5. Small changes therefore keep
        // the signature the same.
        hash = hash * 31 + (int) (vida * 10f / vidaMax());
        // Tanks enter in twentieths: 8000 of 16000 gives 10.
        hash = hash * 31 + fogux * 20 / MAX_FOGUX;
        hash = hash * 31 + aguix * 20 / MAX_AGUIX;
        hash = hash * 31 + (terminalGuardado().isEmpty() ? 0 : 1);
        hash = hash * 31 + muda;
        return hash;
    }

    /** Escreve o visual na etiqueta. */
    public void escreverVisual(CompoundTag tag) {
        tag.putString("DragaoId", id.toString());
        // A copy is stored, so later changes to cores do not alter the tag.
        tag.putIntArray("Cores", cores.clone());
        tag.putInt("Armadura", nivelArmadura());
        // Só o ombro se distingue aqui; as outras formas saem como 0.
        tag.putInt("Forma", forma == FORMA_OMBRO ? 1 : 0);
        tag.putBoolean("Exausto", exausto);
        tag.putBoolean("Jato", jatoPronto());
        tag.putBoolean("Bafo", temBafo());
        tag.putBoolean("Coleta", temColeta());
        tag.putInt("Vida", Math.round(vida));
        // Rounded down to hundreds, for example 1234 becomes 1200, so small drains do not produce
        // new visual data.
        tag.putInt("Fogux", fogux / 100 * 100);
        tag.putInt("Aguix", aguix / 100 * 100);
        tag.putInt("Slots", slotsAtivos());
        tag.putBoolean("Terminal", !terminalGuardado().isEmpty());
        tag.putInt("Muda", muda);
    }

    // ===== Persistência =====

    public CompoundTag salvar(HolderLookup.Provider provedor) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        if (dono != null) {
            tag.putUUID("Dono", dono);
        }
        tag.putInt("Forma", forma);
        if (entidade != null) {
            tag.putUUID("Entidade", entidade);
        }
        tag.putInt("Modo", modo);
        if (guarda != null) {
            tag.put("Guarda", NbtPos.escrever(guarda));
            tag.putString("GuardaDim", guardaDim);
        }
        tag.putIntArray("Cores", cores.clone());
        tag.putFloat("Vida", vida);
        tag.putBoolean("Exausto", exausto);
        tag.putInt("Fogux", fogux);
        tag.putInt("Aguix", aguix);
        tag.putBoolean("Jato", jatoLigado);
        tag.putBoolean("Coleta", coletaLigada);
        tag.putBoolean("Depositar", depositar);
        tag.putBoolean("ListaBranca", listaBranca);
        tag.putInt("ModoFiltro", modoFiltro);
        tag.putString("Lugar", lugar);
        tag.putInt("Muda", muda);
        tag.putInt("UltimaMuda", ultimaMuda);
        tag.put("Inventario", salvarHandler(inventario, provedor));
        tag.put("Melhorias", salvarHandler(melhorias, provedor));
        tag.put("Armadura", salvarHandler(armadura, provedor));
        tag.put("Terminal", salvarHandler(terminal, provedor));
        tag.put("Comida", salvarHandler(comida, provedor));
        tag.put("Filtros", salvarHandler(filtros, provedor));
        tag.put("Coletados", salvarHandler(coletados, provedor));
        tag.put("Despensa", salvarHandler(despensa, provedor));
        return tag;
    }

    public static DadosDragao carregar(CompoundTag tag, HolderLookup.Provider provedor) {
        DadosDragao dragao = new DadosDragao(tag.getUUID("Id"));
        if (tag.hasUUID("Dono")) {
            dragao.dono = tag.getUUID("Dono");
        }
        dragao.forma = tag.getInt("Forma");
        if (tag.hasUUID("Entidade")) {
            dragao.entidade = tag.getUUID("Entidade");
        }
        dragao.modo = tag.getInt("Modo");
        if (tag.contains("Guarda")) {
            dragao.guarda = NbtPos.ler(tag.getCompound("Guarda"));
            dragao.guardaDim = tag.getString("GuardaDim");
        }
        int[] coresSalvas = tag.getIntArray("Cores");
        for (int i = 0; i < Math.min(3, coresSalvas.length); i++) {
            // Only the low 24 bits are kept, as RGB. Missing or short arrays leave the remaining
            // channels at CORES_PADRAO.
            dragao.cores[i] = coresSalvas[i] & 0xFFFFFF;
        }
        dragao.vida = tag.contains("Vida") ? tag.getFloat("Vida") : VIDA_MAX;
        dragao.exausto = tag.getBoolean("Exausto");
        // Os tanques são limitados à capacidade ao carregar.
        dragao.fogux = Math.max(0, Math.min(MAX_FOGUX, tag.getInt("Fogux")));
        dragao.aguix = Math.max(0, Math.min(MAX_AGUIX, tag.getInt("Aguix")));
        // A missing key means on, matching the field defaults. Older tags without these keys load
        // as enabled.
        dragao.jatoLigado = !tag.contains("Jato") || tag.getBoolean("Jato");
        dragao.coletaLigada = !tag.contains("Coleta") || tag.getBoolean("Coleta");
        dragao.depositar = tag.getBoolean("Depositar");
        dragao.listaBranca = !tag.contains("ListaBranca") || tag.getBoolean("ListaBranca");
        dragao.modoFiltro = tag.getInt("ModoFiltro");
        dragao.lugar = tag.getString("Lugar");
        // Kept within 0..MAX_MUDA, so contarMuda never starts above the cap.
        dragao.muda = Math.max(0, Math.min(MAX_MUDA, tag.getInt("Muda")));
        dragao.ultimaMuda = Math.max(0, tag.getInt("UltimaMuda"));
        // Upgrades are read before every other handler, so slotsAtivos() and multiplicador()
        // already reflect them when the inventory, collection and pantry are filled.
        carregarHandler(dragao.melhorias, tag.getList("Melhorias", 10), provedor);
        carregarHandler(dragao.inventario, tag.getList("Inventario", 10), provedor);
        carregarHandler(dragao.armadura, tag.getList("Armadura", 10), provedor);
        carregarHandler(dragao.terminal, tag.getList("Terminal", 10), provedor);
        carregarHandler(dragao.comida, tag.getList("Comida", 10), provedor);
        carregarHandler(dragao.filtros, tag.getList("Filtros", 10), provedor);
        carregarHandler(dragao.coletados, tag.getList("Coletados", 10), provedor);
        carregarHandler(dragao.despensa, tag.getList("Despensa", 10), provedor);
        return dragao;
    }

    /** Guarda só os slots com item, um compound por slot. */
    private static ListTag salvarHandler(ItemStackHandler handler, HolderLookup.Provider provedor) {
        ListTag lista = new ListTag();
        for (int i = 0; i < handler.getSlots(); i++) {
            ItemStack s = handler.getStackInSlot(i);
            if (!s.isEmpty()) {
                // Each saved compound carries its slot index, which carregarHandler uses to
                // restore the stack to the same slot.
                CompoundTag tag = StackNbt.salvar(s, provedor);
                tag.putInt("Slot", i);
                lista.add(tag);
            }
        }
        return lista;
    }

    private static void carregarHandler(ItemStackHandler handler, ListTag lista, HolderLookup.Provider provedor) {
        for (int i = 0; i < lista.size(); i++) {
            CompoundTag tag = lista.getCompound(i);
            int slot = tag.getInt("Slot");
            // Out-of-range slot indices are ignored, which protects against lists saved for a
            // larger handler. Empty stacks are skipped, so those slots keep whatever they already
            // hold.
            if (slot >= 0 && slot < handler.getSlots()) {
                ItemStack s = StackNbt.ler(tag, provedor);
                if (!s.isEmpty()) {
                    handler.setStackInSlot(slot, s);
                }
            }
        }
    }
}
