/*
 * Runs an alchemical furnace block on the server and mirrors its visible state to clients. When
 * idle, periodic ticks cool it, turn stored fogux and aguix into enxofre and mercurio, calcine the
 * CALCINAR slot into sal, transmute metals when MATERIA holds a grade-4 item, and pull items from
 * a linked network. iniciar starts a phase; every 5 ticks passoDaObra advances the shared ritual
 * state in AtanorAlquimiaLogica until it ends in concluir or falhar, while botao applies menu
 * presses to that same state. Updates are sent as a light visual tag, or as a full tag with the
 * inventory after sincronizar. loadAdditional reads both saved data and these sync tags.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Implements MenuProvider so each viewer gets its own ContainerData from dadosPara, and
 * Energizavel so EnergiaVisual.tick can read fogux and aguix through the two getters below.
 */
public class AtanorBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    public static final int MAX_ENERGIA = 16000;

    /**
     * Slot indexes for inventario; filtros uses the same size. devolverMetade reaches the reagents
     * as SAL + i, so SAL, ENXOFRE and MERCURIO must stay consecutive (1, 2, 3).
     */
    public static final int CALCINAR = 0, SAL = 1, ENXOFRE = 2, MERCURIO = 3, MATERIA = 4, RESULTADO = 5;
    public static final int ESPACOS = 6;

    /**
     * Bit flags combined in modos and toggled with XOR by botao. The default enables calcining,
     * condensing and distilling but not network pulling.
     */
    public static final int M_CALCINAR = 1, M_CONDENSAR = 2, M_DESTILAR = 4, M_REDE = 8;

    /**
     * Minimum network stock that puxarDaRede leaves in place, chosen by limite after clamping.
     * botao cycles limite through 0..4.
     */
    public static final int[] LIMITES = {64, 256, 1024, 4096, 16384};

    /**
     * Calcining burns one item and FOGUX_POR_ITEM fogux per pass, and every 32 items yield one
     * sal.
     */
    public static final int ITENS_POR_SAL = 32;
    public static final int FOGUX_POR_ITEM = 2;
    /**
     * Condensing and distilling spend 100 per call, so 1000 / 100 = 10 calls make one enxofre or
     * one mercurio.
     */
    public static final int FOGUX_POR_ENXOFRE = 1000;
    public static final int AGUIX_POR_MERCURIO = 1000;
    /**
     * Threshold for pontosTransmutar: each 144 units consumes one mercurio. For example, 16 copper
     * ingots at 9 units each reach exactly 144.
     */
    public static final int UNIDADES_POR_MERCURIO = 144;

    /**
     * Reagent costs that iniciar extracts, the seconds taken from AtanorAlquimiaLogica, and rende,
     * the output count, which concluir doubles on a critical.
     */
    public record Fase(int grau, int segundos, int sal, int enxofre, int mercurio, int rende) {}

    /**
     * Indexed by phase number 1..4, and each entry's grau equals its index. Slot 0 is null because
     * fase 0 means idle, so every lookup must first check that fase is greater than zero.
     */
    public static final Fase[] FASES = {
            null,
            new Fase(1, AtanorAlquimiaLogica.SEGUNDOS[0], 4, 4, 4, 2),
            new Fase(2, AtanorAlquimiaLogica.SEGUNDOS[1], 4, 0, 8, 2),
            new Fase(3, AtanorAlquimiaLogica.SEGUNDOS[2], 4, 8, 0, 2),
            new Fase(4, AtanorAlquimiaLogica.SEGUNDOS[3], 8, 8, 8, 1),
    };

    /**
     * Energy stores spent by calcining, condensing, distilling, transmuting and manual injections.
     */
    public int fogux = 0;
    public int aguix = 0;
    public int modos = M_CALCINAR | M_CONDENSAR | M_DESTILAR;
    /**
     * Index into LIMITES; the default 2 keeps 1024 items in the network.
     */
    public int limite = 2;

    /** 0 = ocioso; 1..4 = grau do ritual em curso. */
    public int fase = 0;
    /**
     * Mutated in place by AtanorAlquimiaLogica and meaningful only while fase > 0, which is why
     * the readers below check fase before using it.
     */
    public final AtanorAlquimiaLogica.Estado ritual = new AtanorAlquimiaLogica.Estado();
    /**
     * Idle temperature. While a phase runs it is copied from ritual.temperatura after each step
     * and at the end, and iniciar passes it to comecar so heat carries over into the next ritual.
     */
    public int temperatura = 0;
    /**
     * Per-grau counters indexed by grau(fase), 0..3. falhas resets to 0 on success and increases
     * on a counted failure; maestria advances on each success.
     */
    public final int[] falhas = new int[4];
    public final int[] maestria = new int[4];

    // null = obra iniciada sem jogador.
    @Nullable private UUID operador;

    /**
     * Success chance times 10, rounded. It is set at start and refreshed every 20 ticks during the
     * work, and reaches the menu through D_CHANCE.
     */
    private int chanceVista = 0;

    /**
     * Copy of ritual.dentro from the last step. It drives the glow particles and is sent to
     * clients.
     */
    private boolean naJanela = false;
    /**
     * When set, concluir uses these values instead of level.random for the success roll and the
     * critical roll.
     */
    @Nullable Float rolagemDeTeste = null;
    @Nullable Float criticoDeTeste = null;

    /**
     * Owner compared by podeOperar through DonoMaquina.mesmoDono, and stored with
     * DonoMaquina.salvar.
     */
    @Nullable
    public UUID dono;

    // obra suspensa enquanto o operador está longe e não há ninguém por perto.
    private boolean pausada = false;

    /**
     * Event kinds packed into the low 4 bits of the event value. EV_RESSONANCIA is stored as 10
     * plus the reagent (1..3), which gives at most 13 and still fits in 4 bits.
     */
    public static final int EV_NENHUM = 0, EV_FOGUX = 1, EV_AGUIX = 2, EV_SAL = 3, EV_ENXOFRE = 4,
            EV_MERCURIO = 5, EV_CRITICO = 6, EV_RUNA_PERDIDA = 7;

    public static final int EV_RUNA = 8;

    public static final int EV_SALTO = 9;

    public static final int EV_RESSONANCIA = 10;

    /**
     * 11-bit counter (masked with 0x7FF) bumped by each efeito. Sent as serial << 4 | tipo, so the
     * 15-bit value changes even when the same kind repeats, which lets lerDesenho notice each new
     * event.
     */
    private int eventoSerial = 0;
    private int eventoTipo = 0;
    /**
     * Set by sincronizar and consumed by getUpdatePacket to decide whether the next packet
     * includes the inventory.
     */
    private boolean sincCompleta = false;

    // tick da última injeção manual; limita a cadência de cliques.
    private long injecaoEm = Long.MIN_VALUE;

    /**
     * Client-side copies written by lerDesenho from the sync tag; -1 means the tag carried no
     * Perfil.
     */
    int perfilVisto = -1;
    int pedidoVisto = 0;

    int compassoVisto = 0;
    int eventoTipoVisto = AtanorBlockEntity.EV_NENHUM;

    /**
     * Holds the rune that was pending when the synced pedido dropped from nonzero to zero.
     */
    int runaApagada = 0;

    boolean congeladoVisto, impulsoVisto, pausadaVista;

    long compassoEm = 0, eventoEm = Long.MIN_VALUE / 2;
    /**
     * Sentinel that makes lerDesenho only record the first event value it receives, without
     * treating it as a new event.
     */
    private int eventoVisto = Integer.MIN_VALUE;

    float tempSuave = -1f, instabSuave = 0f, progSuave = 0f;

    float anguloOvo = 0f;

    float giroSuave = 0.25f;

    float anelSuave = 0f;

    double ultimoQuadro = Double.NaN;

    /**
     * Progress toward the next sal (reset at 32) and the next enxofre or mercurio (reset at 10).
     * pontosTransmutar accumulates transmutation units toward the 144 that cost one mercurio.
     */
    public int pontosSal = 0;
    public int pontosEnxofre = 0;
    public int pontosMercurio = 0;
    public int pontosTransmutar = 0;

    /**
     * Server tick counter, not saved. All periodic work is scheduled with modulo on it.
     */
    private int contador = 0;

    /**
     * Refreshed every 20 ticks from ObeliscoNucleoBlockEntity.acelera. It shortens the idle and
     * calcining periods and sets the ritual progress multiplier to 1.25.
     */
    boolean acelerado = false;

    /**
     * Position of the linked network block, stored immutable. A null value means no link.
     */
    @Nullable private BlockPos observadorPos = null;

    /**
     * Cache of network counts per filtered Item, rebuilt by puxarDaRede at most every 100 ticks.
     * Setting contagemEm to Long.MIN_VALUE forces a rebuild on the next pull.
     */
    private final Map<Item, Long> contagemRede = new HashMap<>();
    private long contagemEm = Long.MIN_VALUE;

    public AtanorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ATANOR_BE.get(), pos, state);
    }

    @Override
    public int foguxVisual() {
        return fogux;
    }

    @Override
    public int aguixVisual() {
        return aguix;
    }

    /**
     * Items of the work itself. They are barred from the CALCINAR slot and are skipped as network
     * filters.
     */
    public static boolean ehDaObra(ItemStack s) {
        return s.getItem() instanceof MateriaObraItem || s.getItem() instanceof ItemAlquimico;
    }

    /**
     * Main storage. isItemValid restricts each slot, and RESULTADO accepts nothing through it, so
     * only porNoResultado, which calls setStackInSlot, can fill that slot.
     */
    public final ItemStackHandler inventario = new ItemStackHandler(ESPACOS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            // A change in MATERIA changes the vessel color from corDoOvo, so it triggers a full
            // sync that carries the inventory to clients.
            if (slot == MATERIA) sincronizar();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack s) {
            return switch (slot) {
                case CALCINAR -> !ehDaObra(s);
                case SAL -> s.is(ModItems.SAL.get());
                case ENXOFRE -> s.is(ModItems.ENXOFRE.get());
                case MERCURIO -> s.is(ModItems.MERCURIO.get());
                case MATERIA -> s.getItem() instanceof MateriaObraItem;
                default -> false;
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            // MATERIA holds a single item, matching porNoVaso, which places exactly one.
            return slot == MATERIA ? 1 : 64;
        }
    };

    /**
     * View exposed to automation. Inserts are refused for RESULTADO and for invalid stacks.
     * Extracts are allowed from RESULTADO, and from the three reagent slots only while idle.
     * CALCINAR and MATERIA cannot be emptied through this view.
     */
    public final IItemHandler automacao = new IItemHandler() {
        @Override
        public int getSlots() {
            return ESPACOS;
        }

        @Override
        @NotNull
        public ItemStack getStackInSlot(int slot) {
            return inventario.getStackInSlot(slot);
        }

        @Override
        @NotNull
        public ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simular) {
            if (slot == RESULTADO || !inventario.isItemValid(slot, stack)) return stack;
            return inventario.insertItem(slot, stack, simular);
        }

        @Override
        @NotNull
        public ItemStack extractItem(int slot, int amount, boolean simular) {
            // While a phase runs, reagents stay in their slots, where the catalyst buttons in
            // botao consume them.
            boolean podeTirar = slot == RESULTADO
                    || (fase == 0 && (slot == SAL || slot == ENXOFRE || slot == MERCURIO));
            if (!podeTirar) return ItemStack.EMPTY;
            return inventario.extractItem(slot, amount, simular);
        }

        @Override
        public int getSlotLimit(int slot) {
            return inventario.getSlotLimit(slot);
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot != RESULTADO && inventario.isItemValid(slot, stack);
        }
    };

    /**
     * Items used as filters for network pulling. Any change resets contagemEm so the next pull
     * recounts the network.
     */
    public final ItemStackHandler filtros = new ItemStackHandler(ESPACOS) {
        @Override
        protected void onContentsChanged(int slot) {
            contagemEm = Long.MIN_VALUE;
            setChanged();
        }
    };

    /**
     * Server-only driver. The ritual multiplier is set on every tick from the cached acceleration
     * flag. A running phase checks for pausing every 20 ticks and steps every 5 unless paused.
     * Idle cooling and reagent making run on the accelerated 20-tick period. Calcining runs in
     * both states, and network pulling every 40 ticks.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AtanorBlockEntity be) {
        if (level.isClientSide) return;

        EnergiaVisual.tick(be);
        be.contador++;

        if (be.contador % 20 == 0) be.acelerado = ObeliscoNucleoBlockEntity.acelera(level, pos);
        be.ritual.multProgresso = be.acelerado ? 1.25f : 1f;

        if (be.fase > 0) {
            if (be.contador % 20 == 0) be.conferirAlquimista();
            if (!be.pausada && be.contador % 5 == 0) be.passoDaObra();
        } else {
            // periodoAcelerado shortens the base period when acelerado is true, so idle work and
            // calcining run more often near an accelerating obelisk.
            if (be.contador % ObeliscoLogica.periodoAcelerado(20, be.acelerado) == 0) {
                be.esfriar();
                be.condensarEDestilar();
            }
        }
        // Calcining also runs during a phase; calcinarOuTransmutar itself limits transmutation to
        // the idle state.
        if (be.contador % ObeliscoLogica.periodoAcelerado(5, be.acelerado) == 0) be.calcinarOuTransmutar();

        if (be.contador % 40 == 0) be.puxarDaRede();

        boolean aceso = be.fase > 0;
        BlockState atual = level.getBlockState(pos);
        // The instanceof check skips the update if another block has replaced this one. setBlock
        // is called only on a mismatch, so the lit state is not rewritten every tick.
        if (atual.getBlock() instanceof AtanorBlock && atual.getValue(AtanorBlock.ACESO) != aceso) {
            level.setBlock(pos, atual.setValue(AtanorBlock.ACESO, aceso), 3);
        }
    }

    /**
     * Position within the 5-tick step cycle (0..4). It is passed to injetar and marcador and added
     * to ticks for the synced Compasso.
     */
    int subPasso() {
        return contador % 5;
    }

    /**
     * Pauses the work when it has an operator who is not within 32 blocks (see operador()) and no
     * player is within 16 blocks of the block center. Work started without a player (operador
     * null) never pauses. It writes and syncs only when the state flips.
     */
    private void conferirAlquimista() {
        if (level == null) return;
        boolean espera = operador != null && operador() == null
                && level.getNearestPlayer(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5, 16.0, false) == null;
        if (espera == pausada) return;
        pausada = espera;
        setChanged();
        sincronizarLeve();
    }

    public boolean pausada() {
        return pausada;
    }

    /**
     * A null player stands for automation and is allowed. Otherwise the player must be the owner
     * or hold permission level 2.
     */
    public boolean podeOperar(@Nullable Player p) {
        return p == null || DonoMaquina.mesmoDono(dono, p.getUUID()) || p.hasPermissions(2);
    }

    /** Máscara dos reagentes presentes: 1 = sal, 2 = enxofre, 4 = mercúrio. */
    private int atendiveis() {
        int m = 0;
        if (!inventario.getStackInSlot(SAL).isEmpty()) m |= 1;
        if (!inventario.getStackInSlot(ENXOFRE).isEmpty()) m |= 2;
        if (!inventario.getStackInSlot(MERCURIO).isEmpty()) m |= 4;
        return m;
    }

    /**
     * Decays 5% per call with rounding, for example 100 to 95, then 95 to 90. Values below 2 are
     * set to 0 directly, since 1 × 0.95 would round back to 1.
     */
    private void esfriar() {
        if (temperatura <= 0) return;
        temperatura = temperatura < 2 ? 0 : Math.round(temperatura * 0.95f);
        setChanged();
    }

    /**
     * Maps the MATERIA grade to the phase that follows it. Grade 0 gives phase 1 and grade 2 gives
     * phase 3. Grade 4 or higher returns 0, meaning nothing is left to do.
     */
    public static int proximaFase(ItemStack materia) {
        int g = GrauObra.deItem(materia);
        return g >= 4 ? 0 : g + 1;
    }

    /**
     * Lists one stack per missing reagent, with the shortfall as its count. For phase 2 (4 sal, 0
     * enxofre, 8 mercurio), a holding of 4 sal and 3 mercurio returns [5 mercurio]. An
     * out-of-range phase also returns an empty list, so callers must reject phase 0 first.
     */
    public static List<ItemStack> faltas(IItemHandler inv, int numFase) {
        var l = new ArrayList<ItemStack>();
        if (numFase < 1 || numFase > 4) return l;
        Fase f = FASES[numFase];
        faltaDe(l, inv.getStackInSlot(SAL), ModItems.SAL.get(), f.sal());
        faltaDe(l, inv.getStackInSlot(ENXOFRE), ModItems.ENXOFRE.get(), f.enxofre());
        faltaDe(l, inv.getStackInSlot(MERCURIO), ModItems.MERCURIO.get(), f.mercurio());
        return l;
    }

    /**
     * A slot holding some other item counts as 0. A requirement of 0 never adds an entry.
     */
    private static void faltaDe(List<ItemStack> l, ItemStack tem, Item item, int precisa) {
        int n = tem.is(item) ? tem.getCount() : 0;
        if (n < precisa) l.add(new ItemStack(item, precisa - n));
    }

    /**
     * Requires room for a doubled (critical) yield. Phase 1 yields 2, so an existing matching
     * stack needs 4 free. An empty slot always passes, and a different item fails.
     */
    public static boolean resultadoCabe(IItemHandler inv, int numFase) {
        if (numFase < 1 || numFase > 4) return false;
        ItemStack r = GrauObra.item(FASES[numFase].grau());
        ItemStack ja = inv.getStackInSlot(RESULTADO);
        return ja.isEmpty() || (ItemStack.isSameItemSameComponents(ja, r)
                && ja.getCount() + FASES[numFase].rende() * 2 <= ja.getMaxStackSize());
    }

    /**
     * Converts phase 1..4 to array index 0..3, clamped, so phase 0 and the value returned for
     * grade 4 both map to index 0.
     */
    public static int grau(int numFase) {
        return Math.max(0, Math.min(3, numFase - 1));
    }

    /**
     * Refuses if already running, if there is no level, if there is nothing to advance, if
     * reagents are missing, or if the result might not fit. It then consumes the reagents, records
     * the operator, and seeds the ritual with the grau's failure count, the carried temperature
     * and a fresh Random drawn from the level. The MATERIA item is not taken here.
     */
    public boolean iniciar(@Nullable Player quem) {
        if (fase > 0 || level == null) return false;
        int f = proximaFase(inventario.getStackInSlot(MATERIA));
        if (f == 0) return false;
        if (!faltas(inventario, f).isEmpty() || !resultadoCabe(inventario, f)) return false;

        Fase def = FASES[f];
        inventario.extractItem(SAL, def.sal(), false);
        inventario.extractItem(ENXOFRE, def.enxofre(), false);
        inventario.extractItem(MERCURIO, def.mercurio(), false);

        fase = f;
        operador = quem != null ? quem.getUUID() : null;
        pausada = false;

        // The stored failures for this grau reach the ritual, where largura also reads them.
        AtanorAlquimiaLogica.comecar(ritual, grau(f), falhas[grau(f)], temperatura,
                new Random(level.random.nextLong()));
        naJanela = false;
        chanceVista = Math.round(chanceAgora() * 10f);

        level.playSound(null, worldPosition, SoundEvents.BLAZE_SHOOT, SoundSource.BLOCKS, 0.6f, 0.6f);
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1f, 0.7f);

        if (quem != null) {
            quem.displayClientMessage(Component.translatable("selrivio.atanor.perfil."
                    + AtanorAlquimiaLogica.ID_PERFIL[ritual.perfil]).withStyle(ChatFormatting.GOLD), true);
        }
        // Runs the pause check at once, so pausada is right from the first step instead of after
        // up to 20 ticks.
        conferirAlquimista();
        setChanged();
        sincronizar();
        return true;
    }

    /**
     * Stops the work without counting a failure. It returns reagents through devolverMetade and
     * keeps the ritual's temperature as the idle temperature.
     */
    public void interromper() {
        if (fase == 0) return;
        devolverMetade(FASES[fase]);
        temperatura = ritual.temperatura;
        fase = 0;
        pausada = false;
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH,
                    SoundSource.BLOCKS, 0.7f, 0.8f);
        }
        setChanged();
        sincronizar();
    }

    /**
     * Same reset as interromper but without sound or sync. Reagents go back into the inventory
     * slots, or pop above the block when they don't fit.
     */
    public void devolverAoQuebrar() {
        if (fase == 0) return;
        devolverMetade(FASES[fase]);
        temperatura = ritual.temperatura;
        fase = 0;
        pausada = false;
    }

    /**
     * One ritual step. The reagent mask is stored before calling passo, and pedido is remembered
     * beforehand so a lost-rune effect is colored by the rune that was pending. Codes 3 and 4 hand
     * off to falhar and concluir, which reset the state and sync, so they return at once.
     */
    private void passoDaObra() {
        if (level == null) return;
        Fase f = FASES[fase];

        // Bit mask from atendiveis: 1 sal, 2 enxofre, 4 mercurio, each set when its slot is not
        // empty.
        ritual.atendiveis = atendiveis();
        int pedidoAntes = ritual.pedido;

        int r = AtanorAlquimiaLogica.passo(ritual, new Random(level.random.nextLong()));
        temperatura = ritual.temperatura;

        naJanela = ritual.dentro;
        // Only progress values whose remainder mod 20 is below 5 emit the glow, which thins the
        // particles while in the window.
        if (naJanela && ritual.progresso % 20 < 5) brilhoNaJanela();

        switch (r) {
            // Code 5 is reported with pedidoAntes, because the step may already have changed
            // ritual.pedido.
            case 5 -> efeito(EV_RUNA_PERDIDA, false, pedidoAntes);
            case 3 -> {
                falhar(f, true);
                return;
            }
            case 4 -> {
                concluir(f);
                return;
            }
            case 2 -> {
                level.playSound(null, worldPosition, SoundEvents.BLAZE_SHOOT,
                        SoundSource.BLOCKS, 0.4f, 1.5f);
                efeito(EV_SALTO, false);
            }
            case 1 -> efeito(EV_RUNA, false);
            default -> {
            }
        }

        // Above 750 instability a warning sounds once a second, getting louder: at 1000 the volume
        // is 0.5 + 0.5 = 1.0.
        if (ritual.instabilidade > 750 && contador % 20 == 0) {
            level.playSound(null, worldPosition, SonsAtanor.INSTAVEL.get(), SoundSource.BLOCKS,
                    0.5f + ritual.instabilidade / 2000f, 1f);
        }
        if (contador % 20 == 0) chanceVista = Math.round(chanceAgora() * 10f);

        // A light sync per step carries the visual state without the inventory.
        sincronizarLeve();
        setChanged();
    }

    /**
     * Returns the operator only if that player is in this server level and within 32 blocks (1024
     * = 32²); otherwise null.
     */
    @Nullable
    private Player operador() {
        if (operador == null || !(level instanceof ServerLevel sl)) return null;
        Player p = sl.getPlayerByUUID(operador);
        return p != null && p.distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 1024.0
                ? p : null;
    }

    /**
     * Luck attribute of the player, or 0 without one.
     */
    private static double sorte(@Nullable Player p) {
        return p == null ? 0 : p.getAttributeValue(Attributes.LUCK);
    }

    /**
     * Robe bonus from the player's worn set level, or 0 when there is no player or no set.
     */
    private static float bonusRoupao(@Nullable Player p) {
        if (p == null) return 0f;
        EventosRoupao.Conjunto c = EventosRoupao.conjunto(p);
        return c == null ? 0f : AtanorAlquimiaLogica.bonusRoupao(c.nivel());
    }

    /**
     * Gives 10 if any companion dragon within 8 blocks has both fogux and aguix above zero and is
     * awake; the first match returns.
     */
    private float bonusDragao() {
        if (!(level instanceof ServerLevel sl)) return 0f;
        for (DragaoCompanheiroEntity d : sl.getEntitiesOfClass(DragaoCompanheiroEntity.class,
                new AABB(worldPosition).inflate(8))) {
            DadosDragao dados = d.dados();
            if (dados != null && dados.fogux > 0 && dados.aguix > 0 && dados.acordado()) return 10f;
        }
        return 0f;
    }

    /**
     * Uses the running phase's grau, or when idle the grau of the phase MATERIA would start.
     * Instability counts only while running, and the player's luck, robe and nearby dragons add
     * their bonuses.
     */
    public float chancePara(@Nullable Player p) {
        int g = fase > 0 ? grau(fase) : grau(proximaFase(inventario.getStackInSlot(MATERIA)));
        int instab = fase > 0 ? ritual.instabilidade : 0;
        return AtanorAlquimiaLogica.chanceFinal(g, instab, falhas[g], sorte(p), bonusRoupao(p), bonusDragao());
    }

    /**
     * Based on the in-range operator, so an operator who walks away loses their luck and robe
     * bonuses.
     */
    public float chanceAgora() {
        return chancePara(operador());
    }

    /**
     * Rolls 0..100 against the chance: at 72.5, a roll of 40 succeeds and 80 fails. A failure here
     * goes to falhar without an explosion. On success it may double the yield through critico and
     * consumes MATERIA only above grade 1. It delivers the result, resets the failures and
     * advances mastery.
     */
    private void concluir(Fase f) {
        if (level == null) return;

        float chance = chanceAgora();
        float rolagem = rolagemDeTeste != null ? rolagemDeTeste : level.random.nextFloat() * 100f;
        if (rolagem >= chance) {
            falhar(f, false);
            return;
        }

        int g = grau(fase);
        double sorte = sorte(operador());
        boolean dobro = AtanorAlquimiaLogica.critico(chance, sorte,
                criticoDeTeste != null ? criticoDeTeste : level.random.nextFloat());

        if (f.grau() > 1) {
            inventario.extractItem(MATERIA, 1, false);
        }

        ItemStack r = GrauObra.item(f.grau());
        r.setCount(f.rende() * (dobro ? 2 : 1));

        // r is copied so its count survives for the message below. Inventory.add shrinks sobra by
        // what fit, so only the remainder is dropped above the block.
        ItemStack sobra = porNoResultado(r.copy());
        if (!sobra.isEmpty()) {
            Player op = operador();
            if (op != null) op.getInventory().add(sobra);
            if (!sobra.isEmpty()) Block.popResource(level, worldPosition.above(), sobra);
        }

        falhas[g] = 0;
        maestria[g] = AtanorAlquimiaLogica.maestria(maestria[g]);
        temperatura = ritual.temperatura;
        fase = 0;
        pausada = false;

        if (level instanceof ServerLevel sl) {
            double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.9, z = worldPosition.getZ() + 0.5;
            // Splits the packed 0xRRGGBB color into channels from 0 to 1 for the dust particle.
            int c = GrauObra.COR[f.grau()];
            var po = new DustParticleOptions(new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f,
                    (c & 0xFF) / 255f), 1.4f);
            sl.sendParticles(po, x, y, z, 40, 0.5, 0.5, 0.5, 0);
            sl.sendParticles(ParticleTypes.END_ROD, x, y, z, 24, 0.1, 0.1, 0.1, 0.12);
            sl.sendParticles(ParticleTypes.ENCHANT, x, y + 0.5, z, 30, 0.6, 0.6, 0.6, 1);
            if (dobro) {
                sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.85f, 0.2f), 1.6f),
                        x, y, z, 40, 0.6, 0.6, 0.6, 0);
                level.playSound(null, worldPosition, SoundEvents.AMETHYST_CLUSTER_BREAK,
                        SoundSource.BLOCKS, 1.2f, 1.6f);
            }
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.4f, 0.6f);
            level.playSound(null, worldPosition, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 0.8f,
                    f.grau() == 4 ? 0.5f : 0.9f);
            if (f.grau() == 4) {
                level.playSound(null, worldPosition, SoundEvents.END_PORTAL_SPAWN,
                        SoundSource.BLOCKS, 0.5f, 1.2f);
            }

            Component msg = Component.translatable("selrivio.atanor.concluida."
                            + GrauObra.ID[f.grau()], r.getCount(), r.getHoverName());
            List<Component> usos = usosDaMateria(f.grau());
            // Only players within 24 blocks (576 = 24²) get the completion message, the critical
            // notice and the usage hints.
            for (ServerPlayer p : sl.players()) {
                if (p.distanceToSqr(x, y, z) >= 576.0) continue;
                p.displayClientMessage(msg, false);
                if (dobro) {
                    p.displayClientMessage(Component.translatable("selrivio.atanor.dobro")
                            .withStyle(ChatFormatting.GOLD), false);
                }
                for (Component u : usos) p.displayClientMessage(u, false);
            }
        }
        setChanged();
        sincronizar();
    }

    /**
     * estourou is true when a step failed and false for a lost final roll. g must be read before
     * fase is cleared. Half the reagents come back, and falhaConta decides from progress whether
     * the failure counts. The message shows the chance of the next try, computed with instability
     * 0.
     */
    private void falhar(Fase f, boolean estourou) {
        if (level == null) return;
        int g = grau(fase);
        devolverMetade(f);

        boolean conta = AtanorAlquimiaLogica.falhaConta(estourou, ritual.progresso);
        if (conta) falhas[g]++;

        temperatura = ritual.temperatura;
        fase = 0;
        pausada = false;

        if (level instanceof ServerLevel sl) {
            double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.9, z = worldPosition.getZ() + 0.5;
            sl.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 20, 0.4, 0.3, 0.4, 0.02);
            level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 1f, 0.6f);
            // Only burst failures at grade 3 or higher explode. Players within 4 blocks take 4
            // fire damage and are pushed away horizontally, since Y is zeroed. The length guard
            // avoids normalizing a zero vector for a player at the center. hurtMarked makes the
            // new velocity reach the client.
            if (estourou && f.grau() >= 3) {
                sl.sendParticles(ParticleTypes.EXPLOSION, x, y, z, 2, 0.3, 0.3, 0.3, 0);
                level.playSound(null, worldPosition, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS,
                        0.7f, 1.3f);
                for (LivingEntity v : sl.getEntitiesOfClass(LivingEntity.class,
                        new AABB(worldPosition).inflate(4))) {
                    if (!(v instanceof Player)) continue;
                    v.hurt(level.damageSources().inFire(), 4f);
                    Vec3 d = v.position().subtract(x, y, z).multiply(1, 0, 1);
                    if (d.lengthSqr() > 1.0E-4) v.push(d.normalize().x * 0.8, 0.3, d.normalize().z * 0.8);
                    v.hurtMarked = true;
                }
            }

            Player op = operador();
            float proxima = AtanorAlquimiaLogica.chanceFinal(g, 0, falhas[g],
                    sorte(op), bonusRoupao(op), bonusDragao());
            Component msg = (conta
                    ? Component.translatable(estourou ? "selrivio.atanor.falha.estourou"
                    : "selrivio.atanor.falha.condensacao", falhas[g], Math.round(proxima))
                    : Component.translatable("selrivio.atanor.falha.cedo",
                    30, Math.round(proxima)))
                    .withStyle(ChatFormatting.RED);
            for (ServerPlayer p : sl.players()) {
                if (p.distanceToSqr(x, y, z) < 576.0) p.displayClientMessage(msg, false);
            }
        }
        setChanged();
        sincronizar();
    }

    /**
     * Gives each reagent back in the amount from devolvidos, into its own slot through SAL + i. A
     * reagent with zero return is skipped, and anything that doesn't fit pops above the block.
     */
    private void devolverMetade(Fase f) {
        int[] n = {AtanorAlquimiaLogica.devolvidos(f.sal()),
                AtanorAlquimiaLogica.devolvidos(f.enxofre()),
                AtanorAlquimiaLogica.devolvidos(f.mercurio())};
        var it = new Item[]{ModItems.SAL.get(), ModItems.ENXOFRE.get(), ModItems.MERCURIO.get()};
        for (int i = 0; i < 3; i++) {
            if (n[i] <= 0) continue;
            ItemStack sobra = inventario.insertItem(SAL + i, new ItemStack(it[i], n[i]), false);
            if (!sobra.isEmpty() && level != null) {
                Block.popResource(level, worldPosition.above(), sobra);
            }
        }
    }

    private void brilhoNaJanela() {
        if (!(level instanceof ServerLevel sl)) return;
        // GrauObra.COR is indexed here by the phase number, while concluir indexes it by f.grau();
        // the two are equal in FASES.
        int c = GrauObra.COR[fase];
        var po = new DustParticleOptions(new Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f,
                (c & 0xFF) / 255f), 0.9f);
        double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.8, z = worldPosition.getZ() + 0.5;
        sl.sendParticles(po, x, y, z, 5, 0.25, 0.15, 0.25, 0);
        sl.sendParticles(ParticleTypes.ENCHANT, x, y + 0.3, z, 4, 0.4, 0.3, 0.4, 0.4);
    }

    /**
     * Builds two chat lines. The first gives the interface size and inputs, with a furnace speed
     * clause only when the grade overheats. The second pairs the next-vessel hint, or the stone
     * line for grade 4, with a clickable guide link that runs a command.
     */
    public static List<Component> usosDaMateria(int g) {
        int lado = GrauObra.lado(g);
        Component fornalhas = GrauObra.superaquece(g)
                ? Component.translatable("selrivio.atanor.usar.fornalhas", GrauObra.velocidade(g))
                : Component.empty();
        Component interf = Component.translatable("selrivio.atanor.usar.interface",
                lado, GrauObra.maxEntradas(g), fornalhas).withStyle(ChatFormatting.GRAY);
        Component vaso = (g == 4
                ? Component.translatable("selrivio.atanor.usar.pedra")
                : Component.translatable("selrivio.atanor.usar.vaso",
                GrauObra.nome(g + 1))).withStyle(ChatFormatting.GRAY);
        Component guia = Component.translatable("selrivio.atanor.usar.guia").withStyle(s -> s
                .withColor(ChatFormatting.AQUA).withUnderlined(true)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/selrivio guia grande_obra/graus"))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        Component.translatable("selrivio.atanor.usar.guia.dica"))));
        return List.of(interf, Component.empty().append(vaso).append(" ").append(guia));
    }

    /**
     * Places one work item into the vessel while idle. It refuses non-work items (grade 0),
     * players without rights, and an identical item, compared by Item only. The previous item goes
     * to the player, or is dropped if the inventory is full. Creative players keep the held stack.
     */
    public boolean porNoVaso(ItemStack naMao, Player jogador) {
        int g = GrauObra.deItem(naMao);
        if (g == 0 || fase != 0 || level == null || !podeOperar(jogador)) return false;
        ItemStack antes = inventario.getStackInSlot(MATERIA);
        if (antes.getItem() == naMao.getItem()) return false;
        // setStackInSlot triggers onContentsChanged, which makes a full sync so clients see the
        // new vessel.
        inventario.setStackInSlot(MATERIA, naMao.copyWithCount(1));
        if (!jogador.getAbilities().instabuild) naMao.shrink(1);
        if (!antes.isEmpty() && !jogador.getInventory().add(antes)) jogador.drop(antes, false);

        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1f, 1.3f);
        jogador.displayClientMessage(g == 4
                        ? Component.translatable("selrivio.atanor.status.pedra")
                        : Component.translatable("selrivio.atanor.no_vaso",
                        GrauObra.item(g).getHoverName(), GrauObra.nome(g + 1)),
                true);
        return true;
    }

    /**
     * Called while idle. Each enabled conversion spends 100 energy for one point when its slot has
     * room, and 10 points insert one item. The room check comes before spending, so a full slot
     * stops the drain.
     */
    private void condensarEDestilar() {
        boolean mudou = false;
        if ((modos & M_CONDENSAR) != 0 && fogux >= 100 && cabe(ENXOFRE, ModItems.ENXOFRE.get())) {
            fogux -= 100;
            if (++pontosEnxofre >= FOGUX_POR_ENXOFRE / 100) {
                pontosEnxofre = 0;
                inventario.insertItem(ENXOFRE, new ItemStack(ModItems.ENXOFRE.get()), false);
            }
            mudou = true;
        }
        if ((modos & M_DESTILAR) != 0 && aguix >= 100 && cabe(MERCURIO, ModItems.MERCURIO.get())) {
            aguix -= 100;
            if (++pontosMercurio >= AGUIX_POR_MERCURIO / 100) {
                pontosMercurio = 0;
                inventario.insertItem(MERCURIO, new ItemStack(ModItems.MERCURIO.get()), false);
            }
            mudou = true;
        }
        if (mudou) setChanged();
    }

    /**
     * Writes with setStackInSlot, since isItemValid rejects RESULTADO, and returns what didn't
     * fit. A slot with 60 of 64 plus 8 more becomes 64 and returns 4. A different item returns the
     * whole stack.
     */
    private ItemStack porNoResultado(ItemStack s) {
        ItemStack ja = inventario.getStackInSlot(RESULTADO);
        if (ja.isEmpty()) {
            int n = Math.min(s.getCount(), s.getMaxStackSize());
            inventario.setStackInSlot(RESULTADO, s.copyWithCount(n));
            return n >= s.getCount() ? ItemStack.EMPTY : s.copyWithCount(s.getCount() - n);
        }
        if (!ItemStack.isSameItemSameComponents(ja, s)) return s;
        int cabe = Math.min(s.getCount(), ja.getMaxStackSize() - ja.getCount());
        if (cabe <= 0) return s;
        inventario.setStackInSlot(RESULTADO, ja.copyWithCount(ja.getCount() + cabe));
        return s.copyWithCount(s.getCount() - cabe);
    }

    /**
     * True when the slot is empty, or holds this item with room for at least one more.
     */
    private boolean cabe(int slot, Item item) {
        ItemStack s = inventario.getStackInSlot(slot);
        return s.isEmpty() || (s.is(item) && s.getCount() < s.getMaxStackSize());
    }

    /**
     * Transmutation takes priority when idle with a grade-4 MATERIA and a known recipe. If the
     * transmutation is blocked, the pass still ends without calcining.
     */
    private void calcinarOuTransmutar() {
        ItemStack s = inventario.getStackInSlot(CALCINAR);
        if (s.isEmpty()) return;
        if (fase == 0 && GrauObra.deItem(inventario.getStackInSlot(MATERIA)) == 4) {
            Transmutacao tr = transmutacao(s);
            if (tr != null) {
                transmutar(tr);
                return;
            }
        }
        if ((modos & M_CALCINAR) == 0) return;
        if (fogux < FOGUX_POR_ITEM) return;
        // Room is checked only when this item completes a sal. With pontosSal at 30 the burn goes
        // ahead even if SAL is full; at 31 (31 + 1 = 32) it needs a free space.
        if (pontosSal + 1 >= ITENS_POR_SAL && !cabe(SAL, ModItems.SAL.get())) return;

        inventario.extractItem(CALCINAR, 1, false);
        fogux -= FOGUX_POR_ITEM;
        if (++pontosSal >= ITENS_POR_SAL) {
            pontosSal = 0;
            inventario.insertItem(SAL, new ItemStack(ModItems.SAL.get()), false);
        }

        // Smoke only on ticks that are multiples of 20, which without acceleration is every fourth
        // pass.
        if (contador % 20 == 0 && level instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, worldPosition.getX() + 0.5, worldPosition.getY() + 1.05,
                    worldPosition.getZ() + 0.5, 2, 0.1, 0.05, 0.1, 0.01);
        }
        setChanged();
    }

    /**
     * One output item, the fogux and aguix it costs, and the units added to pontosTransmutar.
     */
    public record Transmutacao(ItemStack para, int fogux, int aguix, int unidades) {}

    /**
     * Lead is matched through common c: tags, since the base game has no lead items.
     */
    private static final TagKey<Item> BARRAS_CHUMBO =
            TagKey.create(Registries.ITEM, ResourceLocation.parse("c:ingots/lead"));
    private static final TagKey<Item> PEPITAS_CHUMBO =
            TagKey.create(Registries.ITEM, ResourceLocation.parse("c:nuggets/lead"));
    private static final TagKey<Item> BLOCOS_CHUMBO =
            TagKey.create(Registries.ITEM, ResourceLocation.parse("c:storage_blocks/lead"));

    /**
     * Button ids sent from the menu to botao.
     */
    public static final int B_INJETAR_FOGUX = 0, B_INJETAR_AGUIX = 1, B_SAL = 2, B_ENXOFRE = 3, B_MERCURIO = 4,
            B_FOGUX_FINO = 5, B_AGUIX_FINO = 6, B_COMECAR = 8, B_CALCINAR = 9, B_CONDENSAR = 10,
            B_DESTILAR = 11, B_REDE = 12, B_LIMITE = 13, B_INTERROMPER = 14;

    /**
     * Minimum ritual.ticks before B_INTERROMPER is accepted.
     */
    public static final int PARAR_DEPOIS_DE = 20;

    /**
     * Exact items are checked before the lead tags. Units are 1 per nugget, 9 per ingot or raw
     * piece and 81 per block, and the costs follow the same ratio, for example copper block 360 =
     * 9 × 40.
     */
    @Nullable
    public static Transmutacao transmutacao(ItemStack s) {
        if (s.is(Items.COPPER_INGOT)) return new Transmutacao(new ItemStack(Items.IRON_INGOT), 40, 40, 9);
        if (s.is(Items.RAW_COPPER)) return new Transmutacao(new ItemStack(Items.RAW_IRON), 40, 40, 9);
        if (s.is(Items.COPPER_BLOCK)) return new Transmutacao(new ItemStack(Items.IRON_BLOCK), 360, 360, 81);

        if (s.is(Items.IRON_NUGGET)) return new Transmutacao(new ItemStack(Items.GOLD_NUGGET), 9, 9, 1);
        if (s.is(Items.IRON_INGOT)) return new Transmutacao(new ItemStack(Items.GOLD_INGOT), 80, 80, 9);
        if (s.is(Items.RAW_IRON)) return new Transmutacao(new ItemStack(Items.RAW_GOLD), 80, 80, 9);
        if (s.is(Items.IRON_BLOCK)) return new Transmutacao(new ItemStack(Items.GOLD_BLOCK), 720, 720, 81);

        if (s.is(BARRAS_CHUMBO)) return new Transmutacao(new ItemStack(Items.GOLD_INGOT), 60, 60, 9);
        if (s.is(PEPITAS_CHUMBO)) return new Transmutacao(new ItemStack(Items.GOLD_NUGGET), 7, 7, 1);
        if (s.is(BLOCOS_CHUMBO)) return new Transmutacao(new ItemStack(Items.GOLD_BLOCK), 540, 540, 81);
        return null;
    }

    /**
     * Returns the first blocking reason as a short key, or null when the transmutation can run.
     * Mercurio is needed only when this item pushes the units past 144: 140 + 9 = 149 requires
     * mercurio in the slot, while 135 + 9 = 144 does not.
     */
    @Nullable
    public static String bloqueioTransmutacao(Transmutacao tr, int fogux, int aguix, int pontos, IItemHandler inv) {
        if (fogux < tr.fogux()) return "fogux";
        if (aguix < tr.aguix()) return "aguix";
        ItemStack r = inv.getStackInSlot(RESULTADO);
        if (!r.isEmpty() && (!ItemStack.isSameItemSameComponents(r, tr.para()) || r.getCount() >= r.getMaxStackSize())) {
            return "resultado";
        }

        if (pontos + tr.unidades() > UNIDADES_POR_MERCURIO && !inv.getStackInSlot(MERCURIO).is(ModItems.MERCURIO.get())) {
            return "mercurio";
        }
        return null;
    }

    /**
     * Checks the blocks again before spending. The leftover from porNoResultado is ignored because
     * the check required one free unit and each output is a single item. The loop consumes one
     * mercurio per 144 units: 140 + 9 = 149 uses one and leaves 5. It stops early if the slot runs
     * dry, keeping the excess for later.
     */
    private void transmutar(Transmutacao tr) {
        if (bloqueioTransmutacao(tr, fogux, aguix, pontosTransmutar, inventario) != null) return;

        inventario.extractItem(CALCINAR, 1, false);
        fogux -= tr.fogux();
        aguix -= tr.aguix();
        porNoResultado(tr.para().copy());

        pontosTransmutar += tr.unidades();
        while (pontosTransmutar >= UNIDADES_POR_MERCURIO
                && !inventario.extractItem(MERCURIO, 1, false).isEmpty()) {
            pontosTransmutar -= UNIDADES_POR_MERCURIO;
        }

        if (level instanceof ServerLevel sl) {
            double x = worldPosition.getX() + 0.5, y = worldPosition.getY() + 0.9, z = worldPosition.getZ() + 0.5;
            sl.sendParticles(new DustParticleOptions(new Vector3f(1f, 0.78f, 0.2f), 0.8f),
                    x, y, z, 6, 0.2, 0.2, 0.2, 0);
            if (contador % 20 == 0) {
                level.playSound(null, worldPosition, SoundEvents.AMETHYST_CLUSTER_HIT,
                        SoundSource.BLOCKS, 0.5f, 1.6f);
            }
        }
        setChanged();
    }

    /**
     * A null position unlinks. The count cache is reset so the next pull recounts through the new
     * link.
     */
    public void ligarObservador(@Nullable BlockPos pos) {
        observadorPos = pos == null ? null : pos.immutable();
        contagemEm = Long.MIN_VALUE;
        setChanged();
    }

    @Nullable
    public BlockPos observadorPos() {
        return observadorPos;
    }

    /**
     * Returns the linked block entity only when its chunk is loaded and it is of the expected
     * type.
     */
    @Nullable
    public ObservadorAstraBlockEntity observador() {
        return level != null && observadorPos != null && level.isLoaded(observadorPos)
                && level.getBlockEntity(observadorPos) instanceof ObservadorAstraBlockEntity o ? o : null;
    }

    /**
     * Needs both network and calcining modes, a level, at least one filter, a linked and loaded
     * observer, and fewer than 32 items in CALCINAR. Counts are rebuilt every 100 ticks, or when
     * game time runs backwards. It pulls only the excess over the kept stock and stops after the
     * first filter that yields items.
     */
    private void puxarDaRede() {
        if ((modos & M_REDE) == 0 || (modos & M_CALCINAR) == 0 || level == null) return;

        ItemStack atual = inventario.getStackInSlot(CALCINAR);
        if (atual.getCount() >= 32) return;

        boolean temFiltro = false;
        for (int i = 0; i < filtros.getSlots(); i++) {
            if (!filtros.getStackInSlot(i).isEmpty()) temFiltro = true;
        }
        if (!temFiltro) return;

        ObservadorAstraBlockEntity obs = observador();
        if (obs == null) return;

        long agora = level.getGameTime();
        if (contagemEm == Long.MIN_VALUE || agora - contagemEm >= 100 || agora < contagemEm) {
            contagemRede.clear();
            for (ItemStack s : obs.obterAgrupamento().itens()) {
                for (int i = 0; i < filtros.getSlots(); i++) {
                    ItemStack f = filtros.getStackInSlot(i);
                    if (!f.isEmpty() && ItemStack.isSameItemSameComponents(f, s)) {
                        contagemRede.merge(f.getItem(), (long) s.getCount(), Long::sum);
                    }
                }
            }
            contagemEm = agora;
        }

        for (int i = 0; i < filtros.getSlots(); i++) {
            ItemStack f = filtros.getStackInSlot(i);
            if (f.isEmpty() || ehDaObra(f)) continue;
            if (!atual.isEmpty() && !ItemStack.isSameItemSameComponents(atual, f)) continue;

            long n = contagemRede.getOrDefault(f.getItem(), 0L);
            // Keeps the larger of the selected LIMITES entry and the observer's own target. With
            // 1100 in the network and limite 2 (1024), 76 are surplus. With 10 already in the
            // slot, quer = min(54, min(32, 76)) = 32.
            long manter = Math.max(LIMITES[Math.max(0, Math.min(LIMITES.length - 1, limite))],
                    obs.alvoDeEstoque(f));
            if (n <= manter) continue;

            int quer = (int) Math.min(64 - atual.getCount(), Math.min(32L, n - manter));
            if (quer <= 0) continue;

            ItemStack tirado = obs.extrairDaRede(c -> ItemStack.isSameItemSameComponents(c, f), quer);
            if (tirado.isEmpty()) continue;

            ItemStack sobra = inventario.insertItem(CALCINAR, tirado, false);
            // Anything CALCINAR refuses goes back to the network, and the cached count drops only
            // by what was kept.
            if (!sobra.isEmpty()) obs.inserirNaRede(sobra, false);
            contagemRede.put(f.getItem(), n - (tirado.getCount() - sobra.getCount()));
            setChanged();
            return;
        }
    }

    /**
     * Applies a menu press and returns whether it was accepted. Injections work only during a
     * phase: normal presses cost 100 and shift heat by 45, fine ones cost 35 and shift by 15, and
     * aguix shifts negatively. The rate limit applies only to player presses. A catalyst consumes
     * one reagent only when its catalisar call returns nonzero, and 2 adds a resonance effect.
     */
    public boolean botao(int id, @Nullable Player quem) {
        if (!podeOperar(quem)) {
            if (quem != null) quem.displayClientMessage(Component.translatable("selrivio.atanor.de_outro")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        switch (id) {
            case B_INJETAR_FOGUX, B_INJETAR_AGUIX, B_FOGUX_FINO, B_AGUIX_FINO -> {
                boolean calor = id == B_INJETAR_FOGUX || id == B_FOGUX_FINO;
                boolean fino = id == B_FOGUX_FINO || id == B_AGUIX_FINO;
                int custo = fino ? 35 : 100;
                if (fase == 0 || (calor ? fogux : aguix) < custo) return false;
                long agora = level != null ? level.getGameTime() : 0;
                if (quem != null && !AtanorAlquimiaLogica.podeInjetar(agora, injecaoEm)) return false;
                if (quem != null) injecaoEm = agora;
                if (calor) fogux -= custo; else aguix -= custo;
                int delta = fino ? 15 : 45;
                boolean critico = AtanorAlquimiaLogica.injetar(ritual, calor ? delta : -delta, subPasso());
                efeito(calor ? EV_FOGUX : EV_AGUIX, fino);
                if (critico) efeito(EV_CRITICO, false);
            }
            case B_SAL, B_ENXOFRE, B_MERCURIO -> {
                int slot = id == B_SAL ? SAL
                        : id == B_ENXOFRE ? ENXOFRE : MERCURIO;
                if (fase == 0 || inventario.getStackInSlot(slot).isEmpty()) return false;
                int r = id == B_SAL ? AtanorAlquimiaLogica.catalisarSal(ritual)
                        : id == B_ENXOFRE ? AtanorAlquimiaLogica.catalisarEnxofre(ritual)
                        : AtanorAlquimiaLogica.catalisarMercurio(ritual);
                if (r == 0) return false;
                inventario.extractItem(slot, 1, false);
                efeito(id == B_SAL ? EV_SAL : id == B_ENXOFRE ? EV_ENXOFRE : EV_MERCURIO, false);
                if (r == 2) {
                    efeito(EV_RESSONANCIA, false, id == B_SAL ? SAL : id == B_ENXOFRE ? ENXOFRE : MERCURIO);
                }
            }
            case B_COMECAR -> {
                if (!iniciar(quem)) return false;
            }
            // Mode toggles and the limit cycle work in any state; limite wraps from 4 to 0.
            case B_CALCINAR -> modos ^= M_CALCINAR;
            case B_CONDENSAR -> modos ^= M_CONDENSAR;
            case B_DESTILAR -> modos ^= M_DESTILAR;
            case B_REDE -> modos ^= M_REDE;
            case B_LIMITE -> limite = (limite + 1) % LIMITES.length;
            case B_INTERROMPER -> {
                if (fase == 0 || ritual.ticks < PARAR_DEPOIS_DE) return false;
                interromper();
            }
            default -> {
                return false;
            }
        }
        // Copies the ritual temperature after any accepted action during a phase.
        temperatura = fase > 0 ? ritual.temperatura : temperatura;
        setChanged();
        return true;
    }

    /**
     * Indexed by the reagent value clamped to 0..3. Entries 1..3 follow the slot order SAL,
     * ENXOFRE, MERCURIO, which the resonance effect relies on.
     */
    public static final int[] COR_REAGENTE = {0xB89CFF, 0xF4F2FF, 0xFFCF3A, 0xB8D6FF};

    /**
     * Indexes into the ContainerData below; D_TOTAL is the count reported to the menu.
     */
    public static final int D_FOGUX = 0, D_AGUIX = 1, D_TEMPERATURA = 2, D_CENTRO = 3, D_LARGURA = 4,
            D_FANTASMA = 5, D_FASE = 6, D_PROGRESSO = 7, D_MODOS = 8, D_INSTABILIDADE = 9,
            D_PERFIL = 10, D_PONTOS_SAL = 11, D_LIMITE = 12, D_PONTOS_ENX = 13, D_PONTOS_MERC = 14,
            D_LIGADO = 15;

    public static final int D_PEDIDO = 16, D_PONTOS_TRANS = 17, D_PEDIDO_TEMPO = 18,
            D_CONGELADO = 19, D_IMPULSO = 20, D_SAL_RECARGA = 21, D_MARCADOR = 22, D_CHANCE = 23,
            D_FALHAS = 24, D_MAESTRIA = 25, D_EVENTO = 26, D_RESTANTE = 27, D_TRAVADO = 28, D_MERC_RECARGA = 29, D_TOTAL = 30;

    private void efeito(int tipo, boolean fino) {
        efeito(tipo, fino, ritual.pedido);
    }

    /**
     * Bumps the serial, which wraps at 2048, and stores the kind before a light sync. A resonance
     * is stored as 10 + reagent, clamped to 1..3, so a sal resonance becomes 11, while the switch
     * below still branches on the raw tipo. The particles and sounds play on the server only.
     */
    private void efeito(int tipo, boolean fino, int reagente) {
        eventoSerial = (eventoSerial + 1) & 0x7FF;
        eventoTipo = tipo == EV_RESSONANCIA ? EV_RESSONANCIA + Math.max(1, Math.min(3, reagente)) : tipo;
        sincronizarLeve();
        if (!(level instanceof ServerLevel sl)) return;
        double x = worldPosition.getX() + 0.5, z = worldPosition.getZ() + 0.5;
        double ovo = worldPosition.getY() + 0.82, topo = worldPosition.getY() + 1.0;
        int n = fino ? 1 : 2;
        switch (tipo) {
            case EV_FOGUX -> {
                // Flames appear 0.48 blocks toward the block's facing, or toward north if the
                // state lacks that property.
                Direction frente = getBlockState().hasProperty(AtanorBlock.FACING)
                        ? getBlockState().getValue(AtanorBlock.FACING) : Direction.NORTH;
                double bx = x + frente.getStepX() * 0.48, bz = z + frente.getStepZ() * 0.48;
                sl.sendParticles(ParticleTypes.FLAME, bx, worldPosition.getY() + 0.3, bz,
                        3 * n, 0.1, 0.05, 0.1, 0.02);
                sl.sendParticles(ModParticulas.AURA_BRASA.get(), x, ovo - 0.15, z,
                        3 * n, 0.18, 0.08, 0.18, 0.01);
                sl.sendParticles(ParticleTypes.SMALL_FLAME, x, ovo - 0.2, z,
                        2 * n, 0.1, 0.03, 0.1, 0.01);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.FOGUX, SonsAtanor.FOGUX_CAMADA,
                        fino ? 0.35f : 0.6f, fino ? 1.3f : 1.0f);
            }
            case EV_AGUIX -> {
                sl.sendParticles(ParticleTypes.CLOUD, x, topo, z, 2 * n, 0.12, 0.04, 0.12, 0.012);
                sl.sendParticles(ModParticulas.AURA_GOTA.get(), x, ovo, z, 3 * n, 0.2, 0.1, 0.2, 0);
                sl.sendParticles(ParticleTypes.SPLASH, x, ovo + 0.1, z, 3 * n, 0.15, 0.05, 0.15, 0.05);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.AGUIX, SonsAtanor.AGUIX_CAMADA,
                        fino ? 0.35f : 0.6f, fino ? 1.3f : 1.0f);
            }
            case EV_SAL -> {
                anel(sl, x, ovo, z, 0.38, 14, COR_REAGENTE[1], 1.0f);
                sl.sendParticles(ParticleTypes.WHITE_ASH, x, ovo + 0.1, z, 12, 0.3, 0.2, 0.3, 0.02);
                sl.sendParticles(ParticleTypes.END_ROD, x, ovo, z, 3, 0.1, 0.1, 0.1, 0.03);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.SAL, SonsAtanor.SAL_CAMADA, 0.8f, 1.0f);
            }
            case EV_ENXOFRE -> {
                sl.sendParticles(dust(COR_REAGENTE[2], 1.1f), x, ovo, z, 14, 0.22, 0.18, 0.22, 0);
                sl.sendParticles(ParticleTypes.LAVA, x, ovo, z, 3, 0.1, 0.05, 0.1, 0);
                sl.sendParticles(ParticleTypes.SMALL_FLAME, x, ovo - 0.1, z, 4, 0.15, 0.1, 0.15, 0.01);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.ENXOFRE, SonsAtanor.ENXOFRE_CAMADA, 0.8f, 1.0f);
            }
            case EV_MERCURIO -> {
                sl.sendParticles(dust(COR_REAGENTE[3], 1.0f), x, ovo, z, 14, 0.25, 0.2, 0.25, 0);
                sl.sendParticles(ParticleTypes.SNOWFLAKE, x, topo + 0.1, z, 12, 0.3, 0.1, 0.3, 0.01);
                anel(sl, x, ovo - 0.15, z, 0.34, 10, COR_REAGENTE[3], 0.8f);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.MERCURIO, SonsAtanor.MERCURIO_CAMADA, 0.8f, 1.0f);
            }
            case EV_CRITICO -> {
                sl.sendParticles(ParticleTypes.FLASH, x, ovo, z, 1, 0, 0, 0, 0);
                sl.sendParticles(ParticleTypes.END_ROD, x, ovo, z, 16, 0.05, 0.05, 0.05, 0.12);
                sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, ovo, z, 8, 0.25, 0.2, 0.25, 0.2);
                anel(sl, x, ovo, z, 0.48, 16, 0xE8D8FF, 1.2f);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.CRITICO, SonsAtanor.CRITICO_CAMADA, 1.0f, 1.0f);
            }
            case EV_RUNA_PERDIDA -> {
                int cor = misturar(COR_REAGENTE[Math.max(0, Math.min(3, reagente))], 0x6A6478, 0.6f);
                sl.sendParticles(dust(cor, 1.0f), x, topo + 0.2, z, 8, 0.1, 0.06, 0.1, 0);
                sl.sendParticles(ParticleTypes.SMOKE, x, topo + 0.25, z, 6, 0.08, 0.05, 0.08, 0.01);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.RUNA_PERDIDA, SonsAtanor.RUNA_PERDIDA_CAMADA, 0.8f, 1.0f);
            }
            case EV_RUNA -> {
                int cor = COR_REAGENTE[Math.max(0, Math.min(3, reagente))];
                sl.sendParticles(dust(cor, 1.2f), x, topo + 0.2, z, 10, 0.12, 0.08, 0.12, 0);
                sl.sendParticles(ParticleTypes.ENCHANT, x, topo + 0.5, z, 12, 0.4, 0.3, 0.4, 0.6);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.RUNA, SonsAtanor.RUNA_CAMADA, 1.0f, 1.0f);
            }
            case EV_RESSONANCIA -> {
                int cor = COR_REAGENTE[Math.max(0, Math.min(3, reagente))];
                anel(sl, x, ovo, z, 0.55, 18, cor, 1.3f);
                anel(sl, x, ovo + 0.25, z, 0.30, 10, cor, 0.9f);
                sl.sendParticles(ParticleTypes.ENCHANT, x, ovo + 0.4, z, 30, 0.6, 0.5, 0.6, 1.0);
                sl.sendParticles(ParticleTypes.END_ROD, x, ovo, z, 8, 0.05, 0.05, 0.05, 0.08);
                SonsAtanor.tocar(level, worldPosition, SonsAtanor.RESSONANCIA, SonsAtanor.RESSONANCIA_CAMADA, 1.0f, 1.0f);
            }
            default -> {
            }
        }
    }

    /**
     * Splits a packed 0xRRGGBB color into channels from 0 to 1.
     */
    private static DustParticleOptions dust(int cor, float tamanho) {
        return new DustParticleOptions(new Vector3f(((cor >> 16) & 0xFF) / 255f,
                ((cor >> 8) & 0xFF) / 255f, (cor & 0xFF) / 255f), tamanho);
    }

    /**
     * Spaces pontos particles evenly on a horizontal circle. With 14 points, each is 2π/14 radians
     * after the previous one.
     */
    private static void anel(ServerLevel sl, double x, double y, double z, double raio,
                             int pontos, int cor, float tamanho) {
        var p = dust(cor, tamanho);
        for (int i = 0; i < pontos; i++) {
            double a = i * Math.PI * 2 / pontos;
            sl.sendParticles(p, x + Math.cos(a) * raio, y, z + Math.sin(a) * raio, 1, 0, 0, 0, 0);
        }
    }

    /**
     * While running, blends from the previous grade's color to this phase's color by
     * progress/1000, capped at 1, so progress 500 sits halfway. Idle uses the color of the MATERIA
     * grade.
     */
    public int corDoOvo() {
        if (fase > 0) {
            float t = Math.min(1f, ritual.progresso / 1000f);
            return misturar(GrauObra.COR_OVO[fase - 1], GrauObra.COR_OVO[fase], t);
        }
        return GrauObra.COR_OVO[GrauObra.deItem(inventario.getStackInSlot(MATERIA))];
    }

    /**
     * Linear blend per channel, truncated to int: t = 0 gives a and t = 1 gives b. A red channel
     * of 200 to 100 at t = 0.25 gives 175.
     */
    public static int misturar(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }

    public boolean naJanela() {
        return naJanela;
    }

    /** 0 parado; 1..15 conforme o progresso da obra. */
    public int sinalComparador() {
        if (fase == 0) return 0;
        // Progress 500 gives 1 + 500 × 14 / 1000 = 8, and 1000 or more gives 15.
        return 1 + Math.min(14, ritual.progresso * 14 / 1000);
    }

    /**
     * Values are computed on each read from the live fields, so the menu always reflects the
     * current state; set does nothing.
     */
    public final ContainerData dados = new ContainerData() {
        @Override
        public int get(int i) {
            // Picks the grau the same way as chancePara, so idle readouts describe the phase
            // MATERIA would start.
            int g = fase > 0 ? grau(fase) : grau(proximaFase(inventario.getStackInSlot(MATERIA)));
            return switch (i) {
                case D_FOGUX -> fogux;
                case D_AGUIX -> aguix;
                case D_TEMPERATURA -> fase > 0 ? ritual.temperatura : temperatura;
                case D_CENTRO -> fase > 0 ? ritual.centro : AtanorAlquimiaLogica.CENTRO_BASE[g];
                case D_LARGURA -> AtanorAlquimiaLogica.largura(g, fase > 0 ? ritual.falhas : falhas[g]);
                case D_FANTASMA -> fase > 0 ? ritual.fantasma : -1;
                case D_FASE -> fase;
                case D_PROGRESSO -> fase > 0 ? ritual.progresso : 0;
                case D_MODOS -> modos;
                case D_INSTABILIDADE -> fase > 0 ? ritual.instabilidade : 0;
                case D_PERFIL -> fase > 0 ? ritual.perfil : -1;
                case D_PONTOS_SAL -> pontosSal;
                case D_LIMITE -> limite;
                case D_PONTOS_ENX -> pontosEnxofre;
                case D_PONTOS_MERC -> pontosMercurio;
                // 2 when linked and loaded, 1 when a position is stored but not available, and 0
                // when unlinked.
                case D_LIGADO -> observador() != null ? 2 : observadorPos != null ? 1 : 0;

                case D_PEDIDO -> fase > 0 ? ritual.pedido : 0;
                case D_PONTOS_TRANS -> pontosTransmutar;

                case D_PEDIDO_TEMPO -> fase > 0 ? ritual.pedidoTempo : 0;
                case D_CONGELADO -> fase > 0 ? ritual.congelado : 0;
                case D_IMPULSO -> fase > 0 ? ritual.impulso : 0;
                case D_SAL_RECARGA -> fase > 0 ? ritual.salRecarga : 0;

                case D_MERC_RECARGA -> fase > 0 ? ritual.mercurioRecarga : 0;
                // Only profile 4 has a marker, scaled by 1000 to fit an int; otherwise -1.
                case D_MARCADOR -> fase > 0 && ritual.perfil == 4
                        ? Math.round(AtanorAlquimiaLogica.marcador(ritual,
                        subPasso()) * 1000f) : -1;
                case D_CHANCE -> chanceVista;
                case D_FALHAS -> falhas[g];
                case D_MAESTRIA -> maestria[g];
                case D_EVENTO -> (eventoSerial << 4) | eventoTipo;

                // Always 0 here; dadosPara answers this index for each viewer.
                case D_TRAVADO -> 0;
                case D_RESTANTE -> fase > 0 ? AtanorAlquimiaLogica.segundosRestantes(ritual) : 0;
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
        }

        @Override
        public int getCount() {
            return D_TOTAL;
        }
    };

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.selrivio.atanor");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new AtanorMenu(id, inv, this, dadosPara(player));
    }

    /**
     * Per-viewer wrapper. It locks the menu for players without rights, and while idle it shows
     * the chance for this viewer's own luck and robe. That value is cached per menu for 20 ticks,
     * so the dragon search in bonusDragao runs at most once a second; during a phase it falls
     * through to chanceVista.
     */
    private ContainerData dadosPara(Player p) {
        return new ContainerData() {
            private long em = Long.MIN_VALUE;
            private int chance;

            @Override
            public int get(int i) {
                if (i == D_TRAVADO) return podeOperar(p) ? 0 : 1;
                if (i == D_CHANCE && fase <= 0) {
                    long t = level == null ? 0 : level.getGameTime();
                    if (em == Long.MIN_VALUE || t - em >= 20L || t < em) {
                        em = t;
                        chance = Math.round(chancePara(p) * 10f);
                    }
                    return chance;
                }
                return dados.get(i);
            }

            @Override
            public void set(int i, int v) {
            }

            @Override
            public int getCount() {
                return D_TOTAL;
            }
        };
    }

    /**
     * Marks the next packet as full, then requests it.
     */
    void sincronizar() {
        sincCompleta = true;
        sincronizarLeve();
    }

    void sincronizarLeve() {
        // sendBlockUpdated makes the server call getUpdatePacket; on a client, or with no level,
        // nothing is sent.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public int temperaturaVista() {
        return fase > 0 ? ritual.temperatura : temperatura;
    }

    public int instabilidadeVista() {
        return fase > 0 ? ritual.instabilidade : 0;
    }

    /**
     * Light visual state. Keys that belong to a running ritual are written only while fase > 0, so
     * lerDesenho reads a missing Perfil as -1. Compasso is (ticks + subPasso) % 40 as a byte,
     * giving clients a beat position inside the 5-tick step.
     */
    private CompoundTag tagDoDesenho() {
        var tag = new CompoundTag();
        tag.putInt("Fase", fase);
        tag.putInt("Progresso", ritual.progresso);
        tag.putInt("Temperatura", temperaturaVista());
        tag.putInt("Instabilidade", instabilidadeVista());
        tag.putBoolean("NaJanela", naJanela);
        if (fase > 0) {
            tag.putByte("Perfil", (byte) ritual.perfil);
            tag.putByte("Pedido", (byte) ritual.pedido);
            tag.putBoolean("Congelado", ritual.congelado > 0);
            tag.putBoolean("Impulso", ritual.impulso > 0);
            tag.putByte("Compasso", (byte) ((ritual.ticks + subPasso()) % 40));
            tag.putBoolean("Pausada", pausada);
        }
        tag.putInt("Evento", (eventoSerial << 4) | eventoTipo);
        return tag;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
        var tag = tagDoDesenho();
        tag.put("Inventario", inventario.serializeNBT(registos));
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Reads and clears the flag first; the lambda captures completa, so a later sincronizar
        // does not change this packet.
        boolean completa = sincCompleta;
        sincCompleta = false;
        return ClientboundBlockEntityDataPacket.create(this,
                (be, registos) -> completa ? getUpdateTag(registos) : tagDoDesenho());
    }

    /**
     * Applies a light tag on the client. Temperature and instability go into both the ritual and
     * the idle field, so the view getters work in either state. A change in the event value stamps
     * the kind and the time; the first value received is only recorded.
     */
    private void lerDesenho(CompoundTag tag) {
        ritual.temperatura = tag.getInt("Temperatura");
        temperatura = ritual.temperatura;
        ritual.instabilidade = tag.getInt("Instabilidade");
        perfilVisto = tag.contains("Perfil") ? tag.getByte("Perfil") : -1;
        int pedido = tag.getByte("Pedido");
        // When the pending rune disappears, the last one seen is kept in runaApagada.
        if (pedidoVisto > 0 && pedido == 0) {
            runaApagada = pedidoVisto;
        }
        pedidoVisto = pedido;
        congeladoVisto = tag.getBoolean("Congelado");
        impulsoVisto = tag.getBoolean("Impulso");
        pausadaVista = tag.getBoolean("Pausada");
        long agora = level != null ? level.getGameTime() : 0;
        if (tag.contains("Compasso")) {
            compassoVisto = tag.getByte("Compasso");
            compassoEm = agora;
        }
        int ev = tag.getInt("Evento");
        if (eventoVisto != Integer.MIN_VALUE && ev != eventoVisto) {
            eventoTipoVisto = ev & 0xF;
            eventoEm = agora;
        }
        eventoVisto = ev;
    }

    @Nullable
    public CompoundTag memoria() {
        boolean tem = false;
        for (int i = 0; i < 4; i++) if (falhas[i] > 0 || maestria[i] > 0) tem = true;
        if (!tem) return null;
        var t = new CompoundTag();
        t.putIntArray("Falhas", falhas.clone());
        t.putIntArray("Maestria", maestria.clone());
        return t;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        tag.put("Inventario", inventario.serializeNBT(registos));
        tag.put("Filtros", filtros.serializeNBT(registos));
        tag.putInt("Fogux", fogux);
        tag.putInt("Aguix", aguix);
        tag.putInt("Modos", modos);
        tag.putInt("Limite", limite);
        tag.putInt("Fase", fase);
        tag.putInt("Temperatura", temperatura);
        tag.putIntArray("Falhas", falhas.clone());
        tag.putIntArray("Maestria", maestria.clone());
        if (operador != null) tag.putUUID("Operador", operador);
        DonoMaquina.salvar(tag, dono);
        tag.putBoolean("NaJanela", naJanela);
        tag.putBoolean("Pausada", pausada);
        tag.putInt("Evento", eventoSerial);

        if (fase > 0) tag.put("Ritual", salvarRitual());
        tag.putInt("PontosSal", pontosSal);
        tag.putInt("PontosEnxofre", pontosEnxofre);
        tag.putInt("PontosMercurio", pontosMercurio);
        tag.putInt("PontosTransmutar", pontosTransmutar);
        if (observadorPos != null) tag.put("Observador", NbtPos.escrever(observadorPos));
    }

    /**
     * Key set mirrored by carregarRitual; a field added to the ritual state must be added to both
     * methods.
     */
    private CompoundTag salvarRitual() {
        var e = ritual;
        var t = new CompoundTag();
        t.putInt("grau", e.grau);
        t.putInt("temperatura", e.temperatura);
        t.putInt("centro", e.centro);
        t.putInt("fantasma", e.fantasma);
        t.putInt("instabilidade", e.instabilidade);
        t.putInt("progresso", e.progresso);
        t.putInt("perfil", e.perfil);
        t.putLong("semente", e.semente);
        t.putInt("pedido", e.pedido);
        t.putInt("pedidoTempo", e.pedidoTempo);
        t.putInt("congelado", e.congelado);
        t.putInt("impulso", e.impulso);
        t.putInt("salRecarga", e.salRecarga);
        t.putInt("mercurioRecarga", e.mercurioRecarga);
        t.putInt("ticks", e.ticks);
        t.putInt("onda", e.onda);
        t.putInt("ultimoCompasso", e.ultimoCompasso);
        t.putFloat("resto", e.restoProgresso);
        t.putInt("falhas", e.falhas);
        t.putInt("saltoAlvo", e.saltoAlvo);
        t.putInt("saltoProximo", e.saltoProximo);
        return t;
    }

    private void carregarRitual(CompoundTag t) {
        var e = ritual;
        e.grau = t.getInt("grau");
        e.temperatura = t.getInt("temperatura");
        e.centro = t.getInt("centro");
        e.fantasma = t.getInt("fantasma");
        e.instabilidade = t.getInt("instabilidade");
        e.progresso = t.getInt("progresso");
        e.perfil = t.getInt("perfil");
        e.semente = t.getLong("semente");
        e.pedido = t.getInt("pedido");
        e.pedidoTempo = t.getInt("pedidoTempo");
        e.congelado = t.getInt("congelado");
        e.impulso = t.getInt("impulso");
        e.salRecarga = t.getInt("salRecarga");
        e.mercurioRecarga = t.getInt("mercurioRecarga");
        e.ticks = t.getInt("ticks");
        // Older data without onda or ultimoCompasso gets derived defaults: ticks / 5 and -1.
        e.onda = t.contains("onda") ? t.getInt("onda") : e.ticks / 5;
        e.ultimoCompasso = t.contains("ultimoCompasso") ? t.getInt("ultimoCompasso") : -1;
        e.restoProgresso = t.getFloat("resto");
        e.falhas = t.getInt("falhas");
        e.saltoAlvo = t.getInt("saltoAlvo");
        e.saltoProximo = t.getInt("saltoProximo");
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        if (tag.contains("Inventario")) inventario.deserializeNBT(registos, tag.getCompound("Inventario"));
        if (tag.contains("Filtros")) filtros.deserializeNBT(registos, tag.getCompound("Filtros"));
        fase = tag.getInt("Fase");
        ritual.progresso = tag.getInt("Progresso");
        naJanela = tag.getBoolean("NaJanela");

        if (!tag.contains("Fogux")) {
            lerDesenho(tag);
            return;
        }
        fogux = tag.getInt("Fogux");
        aguix = tag.getInt("Aguix");
        modos = tag.getInt("Modos");
        limite = tag.getInt("Limite");
        temperatura = tag.getInt("Temperatura");
        copiar(tag.getIntArray("Falhas"), falhas);
        copiar(tag.getIntArray("Maestria"), maestria);
        operador = tag.hasUUID("Operador") ? tag.getUUID("Operador") : null;
        dono = DonoMaquina.ler(tag);
        pausada = tag.getBoolean("Pausada");
        eventoSerial = tag.getInt("Evento") & 0x7FF;
        if (tag.contains("Ritual")) {
            carregarRitual(tag.getCompound("Ritual"));
        } else if (fase > 0) {
            fase = 0;
        }
        pontosSal = tag.getInt("PontosSal");
        pontosEnxofre = tag.getInt("PontosEnxofre");
        pontosMercurio = tag.getInt("PontosMercurio");
        pontosTransmutar = tag.getInt("PontosTransmutar");
        observadorPos = tag.contains("Observador") ? NbtPos.ler(tag.getCompound("Observador")) : null;
    }

    /**
     * Copies the overlapping entries and zero-fills the rest, so a shorter or missing array yields
     * zeros.
     */
    private static void copiar(int[] de, int[] para) {
        for (int i = 0; i < para.length; i++) para[i] = i < de.length ? de[i] : 0;
    }
}
