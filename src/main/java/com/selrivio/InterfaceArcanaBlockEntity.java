package com.selrivio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A interface da rede: grava padrões de processamento e, com o Fogux guardado,
 * alimenta os fornos e máquinas ao redor. A interface faz de cérebro; quem trabalha
 * é o que já está no mundo.
 */
public class InterfaceArcanaBlockEntity extends BlockEntity implements MenuProvider, EnergiaVisual.Energizavel {

    /** O visual (EnergiaVisual) lê o buffer através destes. */
    @Override
    public int foguxVisual() {
        return foguxArmazenado;
    }

    @Override
    public int aguixVisual() {
        return 0;
    }
    /** Quanto Fogux ela guarda. */
    public static final int MAX_FOGUX = 8000;
    public static final int MAX_PADROES = 120;
    public static final int TICKS_POR_FOGUX = 20;
    /** Combustível que a rede entrega aos fornos quando nenhum foi escolhido. */
    public static final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> COMBUSTIVEL =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                    SelriVio.id("combustivel_interface"));
    /** Fogux guardado. */
    public int foguxArmazenado = 0;
    /** Aquecer as fornalhas da rede com o Fogux guardado (liga/desliga). */
    public boolean aquecerComFogux = true;
    /** Abastecer os fornos da rede com combustível da rede. */
    public boolean combustivelDaRede = true;
    /** Mandar FE para as máquinas da rede. */
    public boolean enviarEnergia = true;
    /** Puxar o que os fornos cozinharam e guardar na rede. */
    public boolean devolverResultados = true;
    /** Procurar máquinas no raio do grau, sem estarem encostadas. */
    public boolean usarArea = true;
    /** O combustível escolhido; vazio usa a tag {@link #COMBUSTIVEL}. */
    public ItemStack combustivelEscolhido = ItemStack.EMPTY;
    /** Tag com os blocos que, por padrão, fazem uma receita de cada vez. */
    public static final net.minecraft.tags.TagKey<Block> UMA_DE_CADA_VEZ =
            net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.BLOCK,
                    SelriVio.id("uma_receita_de_cada_vez"));
    /**
     * Só os blocos a que o jogador mexeu. Por FAMÍLIA, não por bloco: ligar uma forja
     * liga todas as outras da mesma família.
     */
    public final Map<net.minecraft.resources.ResourceLocation, Boolean> umaDeCadaVez = new HashMap<>();

    /** As entradas arcanas ligadas à interface. */
    public final List<BlockPos> entradasArcanas = new ArrayList<>();
    /** O coração: o item dele diz o grau desta rede. */
    public ItemStack coracao = ItemStack.EMPTY;
    /** Acelerar os fornos além do normal, gastando Fogux bem mais rápido (sob o grau). */
    public boolean superaquecer = true;
    /** Acumulador em décimos de Fogux — o superaquecimento não precisa queimar um Fogux por tick. */
    private int decimosSuper = 0;
    /** Dono das máquinas: só as que ele pode usar entram na rede. Sem dono, todas servem. */
    @Nullable
    public UUID dono;
    /** Os padrões gravados, um por slot. */
    public final List<PadraoProcessamento> padroes = new ArrayList<>();
    /** Sobe a cada mudança nos padrões. */
    public int versaoPadroes = 0;

    /** A posição do Observador ligado. */
    @Nullable
    private BlockPos observadorPos = null;

    /** Último tick em que o Observador se ligou; sem novo aviso em 600 ticks, ele é dado como perdido. */
    private long observadorVistoEm = Long.MIN_VALUE;

    /** Resto de FE entre um tick e outro (Fogux não se divide no meio). */
    private int feGuardado = 0;

    private int contador = 0;

    public InterfaceArcanaBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.INTERFACE_ARCANA_BE.get(), pos, state);
    }

    /** O grau dado pelo coração. */
    public int grau() {
        return GrauObra.deItem(coracao);
    }

    public int raioArea() {
        return GrauObra.raio(grau());
    }

    /** Quantas entradas arcanas este grau aguenta. */
    public int maxEntradas() {
        return GrauObra.maxEntradas(grau());
    }

    /**
     * Troca o coração pelo novo (só matéria de obra) e devolve o antigo; o scan refaz
     * a área.
     */
    public ItemStack trocarCoracao(ItemStack novo) {
        if (!novo.isEmpty() && !(novo.getItem() instanceof MateriaObraItem)) return novo;
        ItemStack saiu = coracao;
        // Only matter-of-work items or an empty stack are accepted. The heart keeps one copy and
        // returns the old one.
        coracao = novo.isEmpty() ? ItemStack.EMPTY : novo.copyWithCount(1);
        esquecerArea();
        setChanged();
        sincronizar();
        return saiu;
    }

    public enum Tipo {FORNO, CORTADOR, MAQUINA}

    /**
     * Uma máquina da rede. Encostada: {@code lado} é a face, {@code pos} é o bloco.
     * Vinda de entrada arcana: {@code lado} é {@code null}, {@code pos} é a máquina e
     * {@code entrada} aponta para a entrada de onde veio. Da área: os dois nulos.
     */
    public record Maquina(@Nullable Direction lado, BlockPos pos, Tipo tipo,
                          @Nullable net.minecraft.world.item.crafting.RecipeType<?> tipoReceita,
                          @Nullable BlockPos entrada) {
        public Maquina(@Nullable Direction lado, BlockPos pos, Tipo tipo,
                       @Nullable net.minecraft.world.item.crafting.RecipeType<?> tipoReceita) {
            this(lado, pos, tipo, tipoReceita, null);
        }

        /** Encostada fisicamente na interface? */
        public boolean encostada() {
            return lado != null;
        }

        /** Vinda de uma entrada arcana? */
        public boolean daEntrada() {
            return entrada != null;
        }
    }

    /** Os blocos da própria rede, que nunca contam como máquina. */
    public static boolean ehBlocoDaRede(@Nullable BlockEntity be) {
        if (be instanceof ReservatorioAstraBlockEntity) return true;
        return be instanceof EntradaArcanaBlockEntity
                || be instanceof CofreAstraBlockEntity
                || be instanceof ObservadorAstraBlockEntity
                || be instanceof InterfaceArcanaBlockEntity
                || be instanceof VisionTransmissorBlockEntity
                || be instanceof StorageVisualizerBlockEntity;
    }

    /**
         * O que é o bloco numa posição: forno, cortador, máquina com itens ou energia,
         * ou nada.
         */
        @Nullable
        private Maquina classificarEncostada(@Nullable Direction lado, BlockPos p,
                                             Direction daMaquinaPara, @Nullable BlockPos entrada) {
            if (level == null || !level.isLoaded(p)) return null;
            BlockState st = level.getBlockState(p);
            if (st.isAir() || FamiliaMaquina.nuncaMaquina(st)) return null;
            // Cortador não tem BlockEntity: reconhecido pelo bloco.
            if (st.is(net.minecraft.world.level.block.Blocks.STONECUTTER)) {
                return new Maquina(lado, p, Tipo.CORTADOR, RecipeType.STONECUTTING, entrada);
            }
            BlockEntity be = level.getBlockEntity(p);
            if (be == null || ehBlocoDaRede(be)) return null;
            RecipeType<?> forno = Fornalha.tipoEm(level, p, st, be);
            if (forno != null) return new Maquina(lado, p, Tipo.FORNO, forno, entrada);
            // Checks the face toward the interface and the faceless capability. Either one makes
            // it a machine.
            boolean temItens = level.getCapability(Capabilities.ItemHandler.BLOCK, p, daMaquinaPara) != null
                    || level.getCapability(Capabilities.ItemHandler.BLOCK, p, null) != null;
            boolean temEnergia = level.getCapability(Capabilities.EnergyStorage.BLOCK, p, daMaquinaPara) != null
                    || level.getCapability(Capabilities.EnergyStorage.BLOCK, p, null) != null;
            return temItens || temEnergia ? new Maquina(lado, p, Tipo.MAQUINA, null, entrada) : null;
        }

        /**
         * As máquinas da rede: as encostadas nas seis faces, em ordem fixa de direção,
         * depois as das entradas arcanas e as da área.
         */
    public List<Maquina> maquinas() {
        List<Maquina> lista = new ArrayList<>();
        if (level == null) return lista;
        Set<BlockPos> vistas = new HashSet<>();
        for (Direction d : Direction.values()) {
            Maquina m = classificarEncostada(d, worldPosition.relative(d), d.getOpposite(), null);
            if (m != null && vistas.add(m.pos())) lista.add(m);
        }
        if (!entradasArcanas.isEmpty())
            for (Maquina m : maquinasDasEntradas()) if (vistas.add(m.pos())) lista.add(m);
        if (usarArea)
            for (Maquina m : maquinasDaArea()) if (vistas.add(m.pos())) lista.add(m);
        return lista;
    }

    /** Cache das máquinas das entradas arcanas, refeito a cada 20 ticks. */
        private List<Maquina> cacheEntradas = List.of();
        private long cacheEntradasEm = Long.MIN_VALUE;

        public List<Maquina> maquinasDasEntradas() {
            if (level == null || entradasArcanas.isEmpty()) return List.of();
            long agora = level.getGameTime();
            // The cache is reused for under 20 ticks. The check agora >= cacheEntradasEm makes it
            // rescan if game time ever goes backwards.
            if (cacheEntradasEm != Long.MIN_VALUE && agora >= cacheEntradasEm && agora - cacheEntradasEm < 20) {
                return cacheEntradas;
            }
            List<Maquina> l = new ArrayList<>();
            // Duas entradas encostadas na mesma máquina não a contam duas vezes.
            Set<BlockPos> vistas = new HashSet<>();
            ServerLevel sl = level instanceof ServerLevel s ? s : null;
            net.neoforged.neoforge.common.util.FakePlayer quem = sl == null ? null : DonoMaquina.jogadorFalso(sl, dono);
            // Só as entradas que o grau aguenta.
            int limite = maxEntradas();
            // Only the first maxEntradas() inputs in the list count. Extra ones stay saved but
            // give no machines until the grade goes up.
            for (int k = 0; k < entradasArcanas.size() && k < limite; k++) {
                BlockPos g = entradasArcanas.get(k);
                if (!level.isLoaded(g)) continue;
                if (!(level.getBlockEntity(g) instanceof EntradaArcanaBlockEntity)) continue;
                for (Direction d : Direction.values()) {
                    BlockPos p = g.relative(d);
                    // Skips the interface itself and any position already seen from another input.
                    // A machine touching two inputs keeps the direction of the first.
                    if (p.equals(worldPosition) || !vistas.add(p)) continue;
                    Maquina m = classificarEncostada(null, p, d.getOpposite(), g);
                    // Só máquinas que o dono pode usar.
                    if (m != null && (quem == null || DonoMaquina.podeUsar(sl, p, quem))) l.add(m);
                }
            }
            cacheEntradas = l;
            cacheEntradasEm = agora;
            return l;
        }

        /** Liga ou desliga esta entrada: 1 ligou, 0 desligou, -1 o grau não deixa mais entradas. */
        public int alternarEntrada(EntradaArcanaBlockEntity entrada) {
            BlockPos p = entrada.getBlockPos().immutable();
            int r;
            // If the input was already linked, remove() finds it and the call unlinks it. The
            // grade limit only applies when linking.
            if (entradasArcanas.remove(p)) {
                entrada.ligar(null); r = 0;
            } else {
                if (entradasArcanas.size() >= maxEntradas()) return -1; // grau não dá
                // Entrada ligada a outra interface sai da lista dela.
                BlockPos antes = entrada.interfacePos();
                // An input can only belong to one interface, so it is taken out of the old
                // interface's list before being linked here.
                if (antes != null && level != null && level.isLoaded(antes)
                        && level.getBlockEntity(antes) instanceof InterfaceArcanaBlockEntity outra
                        && outra != this) {
                    outra.entradasArcanas.remove(p);
                    outra.esquecerArea(); outra.setChanged(); outra.sincronizar();
                }
                entradasArcanas.add(p);
                entrada.ligar(worldPosition);
                r = 1;
            }
            esquecerArea(); // as máquinas das entradas mudaram
            setChanged(); sincronizar();
            return r;
        }

        /** Tira as entradas que sumiram ou se ligaram a outra interface. */
        private void verificarEntradas() {
            if (level == null || entradasArcanas.isEmpty()) return;
            // Inputs in unloaded chunks are kept, because their state can't be checked. Only
            // loaded ones that vanished or point elsewhere are removed.
            boolean mudou = entradasArcanas.removeIf(g -> {
                if (!level.isLoaded(g)) return false;
                BlockEntity existente = level.getBlockEntity(g);
                return !(existente instanceof EntradaArcanaBlockEntity pa)
                        || !worldPosition.equals(pa.interfacePos());
            });
            if (mudou) { esquecerArea(); setChanged(); sincronizar(); }
        }

    /** Cache das máquinas da área, refeito a cada 40 ticks ou quando esquecido. */
        private List<Maquina> cacheArea = List.of();
        private long cacheAreaEm = Long.MIN_VALUE;

        /** Força novo scan das máquinas da área e das entradas. */
        public void esquecerArea() {
            cacheAreaEm = Long.MIN_VALUE;
            cacheEntradasEm = Long.MIN_VALUE;
        }

        public List<Maquina> maquinasDaArea() {
            if (level == null) return List.of();
            long agora = level.getGameTime();
            // The same rule as the inputs cache but with 40 ticks. Long.MIN_VALUE means the cache
            // was forgotten or never filled.
            if (cacheAreaEm == Long.MIN_VALUE || agora < cacheAreaEm || agora - cacheAreaEm >= 40) {
                cacheArea = escanearArea();
                cacheAreaEm = agora;
            }
            return cacheArea;
        }

        private List<Maquina> escanearArea() {
            List<Maquina> l = new ArrayList<>();
            // Famílias de máquina que os padrões pedem.
            Set<net.minecraft.resources.ResourceLocation> familias = familiasDosPadroes();
            // Decide uma vez por tipo de bloco se é máquina.
            Map<Block, Boolean> ehMaquina = new HashMap<>();
            ServerLevel sl = level instanceof ServerLevel s ? s : null;
            net.neoforged.neoforge.common.util.FakePlayer quem =
                    sl == null ? null : DonoMaquina.jogadorFalso(sl, dono);
            int r = raioArea();
            int x0 = worldPosition.getX() - r, x1 = worldPosition.getX() + r;
            int y0 = worldPosition.getY() - r, y1 = worldPosition.getY() + r;
            int z0 = worldPosition.getZ() - r, z1 = worldPosition.getZ() + r;
            // Shifting right by 4 turns block coordinates into chunk coordinates, also for
            // negatives. Only chunks that are already loaded are read, so the scan never loads
            // terrain.
            for (int cx = x0 >> 4; cx <= x1 >> 4; cx++)
                for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) {
                    if (!level.hasChunk(cx, cz)) continue;
                    net.minecraft.world.level.chunk.LevelChunk ch = level.getChunk(cx, cz);
                    // Fornos e máquinas têm BlockEntity: basta a lista do chunk.
                    for (BlockEntity be : ch.getBlockEntities().values()) {
                        BlockPos p = be.getBlockPos();
                        if (p.getX() < x0 || p.getX() > x1 || p.getY() < y0 || p.getY() > y1
                                || p.getZ() < z0 || p.getZ() > z1) continue;
                        // Positions within one step of the interface are skipped, since the
                        // six-face pass already covers touching machines.
                        if (p.distManhattan(worldPosition) <= 1) continue;
                        if (be.isRemoved() || ehBlocoDaRede(be)) continue;
                        BlockState st = be.getBlockState();
                        Maquina m = null;
                        RecipeType<?> forno = Fornalha.tipoEm(level, p, st, be);
                        if (forno != null) m = new Maquina(null, p.immutable(), Tipo.FORNO, forno);
                        else if (ehMaquina.computeIfAbsent(st.getBlock(),
                                b -> ehMaquinaDeMod(b, familias)) && temInventario(p))
                            m = new Maquina(null, p.immutable(), Tipo.MAQUINA, null);
                        if (m != null && (quem == null || DonoMaquina.podeUsar(sl, m.pos(), quem)))
                            l.add(m);
                    }
                    // Cortador não tem BlockEntity: só as seções que podem tê-lo são varridas.
                    net.minecraft.world.level.chunk.LevelChunkSection[] secoes = ch.getSections();
                    for (int si = 0; si < secoes.length; si++) {
                        net.minecraft.world.level.chunk.LevelChunkSection sec = secoes[si];
                        // maybeHas can give a false positive, so each block is still checked one
                        // by one. Sections with no chance of a stonecutter are skipped whole.
                        if (sec.hasOnlyAir() || !sec.maybeHas(st -> st.is(net.minecraft.world.level.block.Blocks.STONECUTTER)))
                            continue;
                        int baseY = net.minecraft.core.SectionPos.sectionToBlockCoord(ch.getSectionYFromSectionIndex(si));
                        // Clamps the loop to where the section and the scan cube overlap. Example:
                        // section base 64 with y0 = 70 walks y from 70 to 79 at most.
                        int ya = Math.max(y0, baseY), yb = Math.min(y1, baseY + 15);
                        int xa = Math.max(x0, cx << 4), xb = Math.min(x1, (cx << 4) + 15);
                        int za = Math.max(z0, cz << 4), zb = Math.min(z1, (cz << 4) + 15);
                        for (int y = ya; y <= yb; y++)
                            for (int x = xa; x <= xb; x++)
                                for (int z = za; z <= zb; z++) {
                                    if (!sec.getBlockState(x & 15, y & 15, z & 15)
                                            .is(net.minecraft.world.level.block.Blocks.STONECUTTER)) continue;
                                    BlockPos p = new BlockPos(x, y, z);
                                    if (p.distManhattan(worldPosition) > 1 && (quem == null || DonoMaquina.podeUsar(sl, p, quem)))
                                        l.add(new Maquina(null, p, Tipo.CORTADOR,
                                                net.minecraft.world.item.crafting.RecipeType.STONECUTTING));
                                }
                    }
                }
            // The sort gives a fixed X, Y, Z order, so machines are served in a stable order
            // whatever order the chunks return them in.
            l.sort(java.util.Comparator.comparingInt((Maquina m) -> m.pos().getX())
                    .thenComparingInt(m -> m.pos().getY())
                    .thenComparingInt(m -> m.pos().getZ()));
            return l;
    }

    /** Tem inventário sem face ou em alguma das faces? */
        public static boolean temInventario(Level level, BlockPos p) {
            if (level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                    p, null) != null) return true;
            for (Direction d : Direction.values())
                if (level.getCapability(net.neoforged.neoforge.capabilities.Capabilities.ItemHandler.BLOCK,
                        p, d) != null) return true;
            return false;
    }
    private boolean temInventario(BlockPos p) {
        return level != null && temInventario(level, p);
    }



    /** As famílias de máquina pedidas pelos padrões válidos que não fixam receita. */
        private Set<net.minecraft.resources.ResourceLocation> familiasDosPadroes() {
        Set<net.minecraft.resources.ResourceLocation> s = new HashSet<>();
        for (PadraoProcessamento p : padroes) {
            if (!p.valido() || p.fixaReceita()) continue;
            Block b = p.blocoMaquina();
            if (b != null) s.add(FamiliaMaquina.de(level, b));
        }
        return s;
    }

    /** É máquina para a área? Da família de um padrão, ou com receitas aprendidas. */
        private boolean ehMaquinaDeMod(Block b, Set<net.minecraft.resources.ResourceLocation> familiasDosPadroes) {
            if (level == null || FamiliaMaquina.nuncaMaquina(b.defaultBlockState())) return false;
            if (familiasDosPadroes.contains(FamiliaMaquina.de(level, b))) return true;
            return ReceitasAprendidas.temReceitas(level, b);
    }


    /** As máquinas da rede menos as que o Observador dá como de outra interface. */
    public List<Maquina> maquinasProprias() {
        List<Maquina> todas = maquinas();
        // With no Observer nobody claims machines, so all of them count as this interface's own.
        ObservadorAstraBlockEntity obs = observador();
        if (obs == null) return todas;
        List<Maquina> l = new ArrayList<>();
        for (Maquina m : todas) {
            InterfaceArcanaBlockEntity dona = obs.donaDaMaquina(m.pos());
            if (dona != null && dona != this) continue; // de outra interface
            l.add(m);
        }
        return l;
    }

    /**
     * A máquina serve para este padrão? Só máquinas genéricas, e nunca para padrão que
     * fixa receita; com bloco pedido, só da mesma família.
     */
    public boolean serveParaPadrao(Maquina m, PadraoProcessamento p) {
        if (m.tipo() != Tipo.MAQUINA || level == null) return false;
        if (p.fixaReceita()) return false;
        Block bloco = p.blocoMaquina();
        // A pattern with no block only uses a touching machine, and only if it asks for no
        // machine.
        if (bloco == null)
            // Sem bloco pedido: só máquina encostada, e só se o padrão não pede máquina.
            return p.maquina == null && m.encostada();
        // Família, não bloco.
        return FamiliaMaquina.mesma(level, level.getBlockState(m.pos()).getBlock(), bloco);
    }

    /** Alguma máquina da rede serve para o padrão? */
    public boolean temMaquinaPara(PadraoProcessamento p) {
        // Types 1 to 3 are crafting table, furnace and stonecutter. Anything else needs a generic
        // machine that has items.
        if (p.tipo == 1) return true; // bancada da interface é autossuficiente
        if (p.tipo == 2) {
            for (Maquina m : maquinas()) if (m.tipo() == Tipo.FORNO) return true;
            return false;
        }
        if (p.tipo == 3) { // cortador
            for (Maquina m : maquinas()) if (m.tipo() == Tipo.CORTADOR) return true;
            return false;
        }
        for (Maquina m : maquinas())
            if (serveParaPadrao(m, p) && itensDaMaquina(m) != null) return true;
        return false;
    }

    /** Há alguma máquina genérica na rede? */
    public boolean temMaquinaParaPadroes() {
        for (Maquina m : maquinas()) if (m.tipo() == Tipo.MAQUINA) return true;
        return false;
    }

    /** A face do bloco da máquina virada para a interface ou para a entrada. */
    @Nullable
    public static Direction faceDaMaquina(Maquina m) {
        // A touching machine's face is the opposite of the interface's side. An area machine has
        // no face.
        if (m.lado() != null) return m.lado().getOpposite();
        if (m.entrada() != null) {
            // A face da máquina virada para a entrada.
            for (Direction d : Direction.values())
                if (m.pos().relative(d).equals(m.entrada())) return d;
        }
        return null; // da área: sem face
    }

    /** O acesso de uma máquina desta rede, pela face que ela tem. */
    public AcessoMaquina acesso(Maquina m) {
        return AcessoMaquina.de(level, m.pos(), faceDaMaquina(m));
    }

    @Nullable
    public IItemHandler itensDaMaquina(Maquina m) {
        if (level == null) return null;
        if (m.lado() != null) return itensDaMaquina(m.lado());
        // Sem lado: a capacidade sem face primeiro, depois qualquer face.
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, m.pos(), null);
        if (h != null) return h;
        for (Direction d : Direction.values()) {
            h = level.getCapability(Capabilities.ItemHandler.BLOCK, m.pos(), d);
            if (h != null) return h;
        }
        return null;
    }

    @Nullable
    public IEnergyStorage energiaDaMaquina(Maquina m) {
        if (level == null) return null;
        if (m.lado() != null) return energiaDaMaquina(m.lado());
        IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, m.pos(), null);
        if (e != null) return e;
        for (Direction d : Direction.values()) {
            e = level.getCapability(Capabilities.EnergyStorage.BLOCK, m.pos(), d);
            if (e != null) return e;
        }
        return null;
    }

    /** Máquina encostada no lado dado: a face virada para a interface, ou a sem face. */
    @Nullable
    public IItemHandler itensDaMaquina(Direction lado) {
        if (level == null) return null;
        BlockPos p = worldPosition.relative(lado);
        IItemHandler h = level.getCapability(Capabilities.ItemHandler.BLOCK, p, lado.getOpposite());
        if (h == null) h = level.getCapability(Capabilities.ItemHandler.BLOCK, p, null);
        return h;
    }

    @Nullable
    public IEnergyStorage energiaDaMaquina(Direction lado) {
        if (level == null) return null;
        BlockPos p = worldPosition.relative(lado);
        IEnergyStorage e = level.getCapability(Capabilities.EnergyStorage.BLOCK, p, lado.getOpposite());
        // Mesma regra dos itens.
        if (e == null) e = level.getCapability(Capabilities.EnergyStorage.BLOCK, p, null);
        return e;
    }

    public void ligarObservador(ObservadorAstraBlockEntity obs) {
        observadorPos = obs.getBlockPos().immutable();
        // Acabou de ligar um Observador: ele está vivo AGORA, não no passado.
        observadorVistoEm = level == null ? 0 : level.getGameTime();
    }

    /** O Observador ligado, se existir: a chave do estoque. Some ele, some o fornecimento. */
    @Nullable
    public ObservadorAstraBlockEntity observador() {
        if (level == null || observadorPos == null) return null;
        // Sem novo aviso em 600 ticks o Observador é dado como perdido.
        if (level.getGameTime() - observadorVistoEm > 600) return null;
        if (!level.isLoaded(observadorPos)) return null; // chunk fechou: o Observador dorme junto
        return level.getBlockEntity(observadorPos) instanceof ObservadorAstraBlockEntity obs ? obs : null;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, InterfaceArcanaBlockEntity be) {
        if (level.isClientSide) return;
        EnergiaVisual.tick(be);
        be.contador++;
        // Only sends if there is Fogux or leftover FE. The 5 matches the quota in enviarFE.
        if (be.contador % 5 == 0 && be.enviarEnergia && (be.foguxArmazenado > 0 || be.feGuardado > 0)) {
            be.enviarFE(5); // a cada 5 ticks
        }
        if (be.contador % 4 == 0) {
            be.superaquecerFornos(); // a cada 4 ticks
        }
        if (be.contador % 20 == 0) {
            be.aquecerFornos();
            be.mostrarAreaAoCapacete();
        }
        if (be.contador % 40 == 0) { // a cada 2s
            be.verificarEntradas();
            be.abastecerCombustivel();
            AbastecimentoFluidos.abastecer(be);
            be.devolverResultados();
        }
    }

    /**
     * Mostra a área, as máquinas da área e as entradas ligadas a quem usa o capacete
     * no modo 0, a até 32 blocos da interface.
     */
    private void mostrarAreaAoCapacete() {
        if (!(level instanceof ServerLevel)) return;
        List<BlockPos> ligadas = null;
        for (Player p : level.players()) {
            if (!(p instanceof ServerPlayer sp)) continue;
            if (VisaoAstral.modoDoCapacete(sp) != 0) continue;
            // 1024 is 32 squared, so this is a 32-block radius. The list is built once per call,
            // and only if someone can see it.
            if (sp.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                    worldPosition.getZ() + 0.5) > 1024.0) continue;
            if (ligadas == null) {
                ligadas = new ArrayList<>();
                // As máquinas da área, uma linha cada.
                for (Maquina m : maquinasProprias())
                    if (!m.encostada() && !m.daEntrada()) ligadas.add(m.pos());
                // E as entradas ligadas a até 48 blocos.
                for (BlockPos g : entradasArcanas)
                    if (g.distSqr(worldPosition) <= 48 * 48) ligadas.add(g);
            }
            VisaoAstral.desenharAreaInterface(sp, worldPosition,
                    usarArea ? raioArea() : -1, ligadas, level.getGameTime());
        }
    }

    /** Acende com Fogux os fornos da rede que podem cozinhar e estão com pouca chama. */
    private void aquecerFornos() {
        if (!aquecerComFogux || foguxArmazenado <= 0 || level == null) return;
        boolean mudou = false;
        for (Maquina m : maquinasProprias()) {
            if (m.tipo() != Tipo.FORNO || foguxArmazenado <= 0) continue;
            Fornalha f = Fornalha.em(level, m.pos());
            // A negative flame means the furnace doesn't report flame and is skipped. It is only
            // lit below 25 and only when it can cook, so Fogux is never spent on an idle furnace.
            if (f == null || f.chama() < 0 || f.chama() >= 25 || !f.podeCozinhar(level)) continue;
            if (f.acender(25)) {
                foguxArmazenado--;
                mudou = true;
                // Partícula de fluxo no máximo a cada 80 ticks por forno, saindo da
                // entrada arcana quando a máquina veio de uma.
                long agora = level.getGameTime();
                Long antes = fluxoFoguxEm.get(m.pos());
                if (antes == null || agora - antes >= 80) {
                    fluxoFoguxEm.put(m.pos().immutable(), agora);
                    FluxoArcanoPacket.enviar(level,
                            m.entrada() != null ? m.entrada() : worldPosition, m.pos(), 2);
                }
            }
        }
        if (mudou) setChanged();
        // Clearing past 256 entries just lets some particles appear early again, which is
        // harmless.
        if (fluxoFoguxEm.size() > 256) fluxoFoguxEm.clear(); // o mapa não cresce sem fim
    }

    /**
     * Acelera os fornos além do nativo conforme o grau; o bônus é cobrado em décimos
     * de Fogux.
     */
    private void superaquecerFornos() {
        if (!superaquecer || !aquecerComFogux || foguxArmazenado <= 0 || level == null) return;
        int q = GrauObra.superQuartos(grau());
        if (q <= 4) return; // sem bônus neste grau
        boolean gastou = false;
        long agora = level.getGameTime();
        for (Maquina m : maquinasProprias()) {
            if (m.tipo() != Tipo.FORNO
                    || foguxArmazenado <= 0) continue;
            Fornalha f = Fornalha.em(level, m.pos());
            if (f == null || !f.acelerar(q - 4)) continue;
            // A bonus of q - 4 tenths is charged per furnace each time it speeds up, and the
            // native speed is free. Example: with q = 7 each furnace costs 3 tenths, so one Fogux
            // covers a bit over three accelerations.
            decimosSuper += q - 4; // nativo = grátis; só o bônus cobra
            // The accumulator keeps the fractions between calls. It only drops below 10 while
            // there is Fogux left to burn.
            while (decimosSuper >= 10 && foguxArmazenado > 0) {
                decimosSuper -= 10;
                foguxArmazenado--;
                gastou = true;
            }
            // Particles appear only in the first 4 ticks of every 40. This runs every 4 ticks, so
            // that is about one burst every 2 s.
            if (agora % 40 < 4 && level instanceof ServerLevel sl) {
                int c = GrauObra.COR[grau()];
                net.minecraft.core.particles.DustParticleOptions po = new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f,
                                (c & 0xff) / 255f), 0.7f);
                sl.sendParticles(po, m.pos().getX() + 0.5, m.pos().getY() + 1.05, m.pos().getZ() + 0.5,
                        2, 0.25, 0.05, 0.25, 0.0);
            }
        }
        if (gastou) setChanged();
    }

    /** Último tick em que cada forno recebeu a partícula de fluxo. */
    private final Map<BlockPos, Long> fluxoFoguxEm = new HashMap<>();

    /** O forno pode cozinhar, segundo a Fornalha? */
    public static boolean podeCozinhar(AbstractFurnaceBlockEntity forno) {
        Level nivel = forno.getLevel();
        Fornalha f = nivel == null ? null : Fornalha.em(nivel, forno.getBlockPos());
        return f != null && f.podeCozinhar(nivel);
    }

    /**
     * Uma receita de cada vez? Escolha do jogador manda; o padrão é a tag
     * {@link #UMA_DE_CADA_VEZ}.
     */
    public boolean umaDeCadaVez(Block b) {
        // Família primeiro; depois a chave antiga, por id de bloco.
        Boolean escolha = umaDeCadaVez.get(FamiliaMaquina.de(level, b));
        // Falls back to the old per-block id key, so older saves keep their choice.
        if (escolha == null) escolha = umaDeCadaVez.get(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(b));
        return escolha != null ? escolha : b.defaultBlockState().is(UMA_DE_CADA_VEZ);
    }

    /** Alterna uma-de-cada-vez para a família do bloco. */
    public void alternarUmaDeCadaVez(net.minecraft.resources.ResourceLocation id) {
        Block b = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(id);
        if (b == net.minecraft.world.level.block.Blocks.AIR) return;
        boolean novo = !umaDeCadaVez(b);
        net.minecraft.resources.ResourceLocation familia = FamiliaMaquina.de(level, b);
        // A chave antiga por bloco sai; a da família só fica se diferir do padrão da tag.
        umaDeCadaVez.remove(id);
        // A family choice equal to the tag default is not saved, so the map only holds real
        // differences.
        if (novo == b.defaultBlockState().is(UMA_DE_CADA_VEZ)) umaDeCadaVez.remove(familia);
        else umaDeCadaVez.put(familia, novo);
        setChanged();
        sincronizar();
    }

    /** Serve de combustível? O escolhido, ou a tag {@link #COMBUSTIVEL} se nenhum foi escolhido. */
    public boolean serveDeCombustivel(ItemStack s) {
        return combustivelEscolhido.isEmpty()
                ? s.is(COMBUSTIVEL)
                : ItemStack.isSameItem(s, combustivelEscolhido);
    }

    /** Escolhe o combustível; vazio volta à tag, e o que não queima é recusado. */
    public void escolherCombustivel(ItemStack s) {
        // An item that doesn't burn is ignored without changing anything. An empty stack goes back
        // to the tag.
        if (!s.isEmpty() && s.getBurnTime(RecipeType.SMELTING) <= 0) return;
        combustivelEscolhido = s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1);
        setChanged();
        sincronizar();
    }

    /** Abastece os fornos da rede com combustível da rede quando o Fogux não está na chama. */
    private void abastecerCombustivel() {
        if (!combustivelDaRede || level == null) return;
        ObservadorAstraBlockEntity obs = observador();
        if (obs == null) return;
        for (Maquina m : maquinasProprias()) {
            if (m.tipo() != Tipo.FORNO) continue;
            Fornalha f = Fornalha.em(level, m.pos());
            // Fuel from the network only goes where the Fogux isn't already keeping the flame,
            // that is when heating is off, Fogux is gone, or the furnace has no flame reading.
            if (f == null || !f.temCombustivel()
                    || (aquecerComFogux && foguxArmazenado > 0 && f.chama() >= 0)) continue;
            RecipeType<?> tipo = f.tipo();
            ItemStack comb = f.combustivel();
            // O que está no slot de combustível e não queima volta para a rede.
            if (!comb.isEmpty() && comb.getBurnTime(tipo) <= 0) {
                ItemStack sobra = obs.inserirNaRede(f.tirarCombustivel(), false);
                if (!sobra.isEmpty()) f.porCombustivel(sobra); // a rede não coube: fica no forno
                f.mudou();
                if (!sobra.isEmpty()) continue;
                comb = f.combustivel();
            }
            if (f.entrada().isEmpty()) continue;
            // Completa até 4, só com o mesmo combustível que já está lá.
            if (!comb.isEmpty() && comb.getCount() >= 4) continue;
            ItemStack atual = comb;
            ItemStack tirado = obs.extrairDaRede(
                    s -> serveDeCombustivel(s) && s.getBurnTime(tipo) > 0
                            && (atual.isEmpty() || ItemStack.isSameItemSameComponents(s, atual)),
                    4 - comb.getCount());
            if (tirado.isEmpty()) continue;
            ItemStack sobra = f.porCombustivel(tirado);
            // Whatever the furnace wouldn't take goes back to the network, so no items are lost.
            if (!sobra.isEmpty()) obs.inserirNaRede(sobra, false);
            f.mudou();
        }
    }

    /**
     * Tira dos fornos os resultados que cabem na rede; o que a rede recusar depois de
     * tirado cai no chão.
     */
    private void devolverResultados() {
        if (!devolverResultados || level == null) return;
        ObservadorAstraBlockEntity obs = observador();
        if (obs == null) return;
        for (Maquina m : maquinasProprias()) {
            // Furnaces the Observer has reserved keep their output.
            if (m.tipo() != Tipo.FORNO || obs.maquinaReservada(m.pos())) continue;
            Fornalha f = Fornalha.em(level, m.pos());
            if (f == null) continue;
            // Se a saída pode ter outras coisas, só os resultados das receitas do tipo saem.
            Set<Item> resultados = f.saidaSoTemResultados() ? null : Fornalha.resultados(level, f.tipo());
            boolean mexeu = false;
            for (int k = 0; k < f.quantasSaidas(); k++) {
                ItemStack s = f.saida(k);
                if (s.isEmpty() || (resultados != null && !resultados.contains(s.getItem()))) continue;
                // A simulated insert measures how much fits, so only that much is taken out of the
                // furnace. Anything the real insert still refuses is dropped above the interface.
                int cabe = s.getCount() - obs.inserirNaRede(s.copy(), true).getCount();
                if (cabe <= 0) continue;
                ItemStack sobra = obs.inserirNaRede(f.tirarSaida(k, cabe), false);
                if (!sobra.isEmpty()) Block.popResource(level, worldPosition.above(), sobra);
                mexeu = true;
            }
            if (mexeu) f.mudou();
        }
    }

    /** Manda FE para as máquinas da rede e, do Fogux acima de 2000, para as entradas arcanas. */
    private void enviarFE(int ticks) {
        if (level == null) return;
        int fePorFogux = Math.max(1, Config.FE_POR_FOGUX.get());
        // Cota de FE deste envio, que vale pelos ticks desde o último.
        int limite = Config.FE_MAX_POR_TICK.get() * ticks;
        boolean mudou = false;
        for (Maquina m : maquinasProprias()) {
            if (limite <= 0) break;
            // A long is used because Fogux times FE per Fogux can pass the int range. The offer is
            // capped by the send quota before it is cast back to int.
            long disponivel = (long) foguxArmazenado * fePorFogux + feGuardado;
            int oferta = (int) Math.min(limite, disponivel);
            if (oferta <= 0) break;
            int aceito = acesso(m).darEnergia(oferta, false);
            if (aceito <= 0) continue;
            limite -= aceito;
            pagarFE(aceito, fePorFogux);
            mudou = true;
        }
        for (BlockPos g : entradasArcanas) {
            // As entradas só recebem o Fogux acima de 2000.
            if (limite <= 0 || foguxArmazenado <= 2000) break;
            if (!level.isLoaded(g)) continue;
            if (!(level.getBlockEntity(g) instanceof EntradaArcanaBlockEntity e)) continue;
            // Example with 2500 Fogux and 10 FE per Fogux: 5000 FE can go to the inputs.
            long disponivel = (long) (foguxArmazenado - 2000) * fePorFogux;
            int oferta = (int) Math.min(limite, disponivel);
            if (oferta <= 0) break;
            int aceito = e.encher(oferta);
            if (aceito <= 0) continue;
            limite -= aceito;
            pagarFE(aceito, fePorFogux);
            mudou = true;
        }
        if (mudou) setChanged();
    }

    /** Desconta o FE do buffer: resto primeiro, Fogux queimado só quando não cobre. */
    private void pagarFE(int aceito, int fePorFogux) {
        // The leftover FE from earlier payments is spent before any Fogux is burned, so feGuardado
        // never goes negative and never reaches fePorFogux.
        int falta = aceito - feGuardado;
        if (falta <= 0) feGuardado -= aceito;
        else {
            // Rounds up so the Fogux burned always covers the FE still owed. Example with 100 FE
            // per Fogux, 30 FE held and 250 accepted: 220 is owed, 3 Fogux are burned and 80 FE is
            // left over.
            int foguxGasto = (falta + fePorFogux - 1) / fePorFogux;
            foguxArmazenado -= foguxGasto;
            feGuardado = foguxGasto * fePorFogux - falta;
        }
    }

    /** Grava o padrão no slot e sincroniza. */
    public void gravarPadrao(int indice, PadraoProcessamento p) {
        if (indice < 0 || indice >= MAX_PADROES) return;
        // Clamps the index to the list size, so writing to a slot far ahead fills in just one
        // slot. Example: with 3 patterns, index 10 becomes 3.
        indice = Math.min(indice, padroes.size());
        while (padroes.size() <= indice) padroes.add(new PadraoProcessamento());
        // Marca os catalisadores da receita, só no servidor.
        if (level != null && !level.isClientSide) CatalisadoresReceita.marcar(level, p);
        padroes.set(indice, p);
        limparPadroesVazios();
        versaoPadroes++;
        esquecerArea(); // os padrões mudam as famílias da área
        setChanged();
        sincronizar();
    }

    public void apagarPadrao(int indice) {
        if (indice < 0 || indice >= padroes.size()) return;
        padroes.remove(indice);
        limparPadroesVazios();
        versaoPadroes++;
        esquecerArea();
        setChanged();
        sincronizar();
    }

    /** Tira os padrões inválidos do fim da lista. */
    private void limparPadroesVazios() {
        // Only invalid patterns at the end are removed, so the indices of the ones in the middle
        // stay the same.
        while (!padroes.isEmpty() && !padroes.get(padroes.size() - 1).valido())
            padroes.remove(padroes.size() - 1);
    }

    /** O padrão do slot, se existe e é válido. */
    @Nullable
    public PadraoProcessamento padrao(int indice) {
        return indice >= 0 && indice < padroes.size() && padroes.get(indice).valido()
                ? padroes.get(indice) : null;
    }

    // -------- identidade da tela --------

    /** Ícone da rede: o item da primeira máquina genérica, ou a própria interface. */
    public ItemStack iconeMaquinas() {
        if (level != null) {
            for (Maquina m : maquinas()) {
                if (m.tipo() != Tipo.MAQUINA) continue;
                net.minecraft.world.item.Item item = level.getBlockState(m.pos()).getBlock().asItem();
                if (item != net.minecraft.world.item.Items.AIR) return new ItemStack(item);
            }
        }
        return new ItemStack(ModBlocks.INTERFACE_ARCANA.get());
    }

    /** O ícone do padrão: o do método, ou a máquina que ele pede. */
    public ItemStack iconeDoPadrao(PadraoProcessamento p) {
        return switch (p.tipo) {
            case 1 -> new ItemStack(net.minecraft.world.item.Items.CRAFTING_TABLE);
            case 2 -> new ItemStack(net.minecraft.world.item.Items.FURNACE);
            case 3 -> new ItemStack(net.minecraft.world.item.Items.STONECUTTER);
            default -> {
                ItemStack m = p.iconeMaquina();
                yield m.isEmpty() ? iconeMaquinas() : m;
            }
        };
    }

    public void alternar(int opcao) {
        switch (opcao) {
            case 0 -> { // superaquecer → só aquecer → desligado → superaquecer
                // Below a grade that can overheat, this only toggles heating. Otherwise it cycles
                // through three states.
                if (!GrauObra.superaquece(grau()))
                    aquecerComFogux = !aquecerComFogux;
                else if (aquecerComFogux && superaquecer) superaquecer = false;
                else if (aquecerComFogux) aquecerComFogux = false;
                else { aquecerComFogux = true; superaquecer = true; }
            }
            case 1 -> combustivelDaRede = !combustivelDaRede;
            case 2 -> enviarEnergia = !enviarEnergia;
            case 3 -> devolverResultados = !devolverResultados;
            case 4 -> { usarArea = !usarArea; esquecerArea(); }
            default -> { return; }
        }
        setChanged();
        sincronizar();
    }

    void sincronizar() {
        if (level != null && !level.isClientSide)
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    public final ContainerData dados = new ContainerData() {
        @Override
        public int get(int i) {
            return switch (i) {
                case 0 -> foguxArmazenado;
                // Six flags packed into one int for ContainerData. The bits must match set() and
                // the menu.
                case 1 -> (aquecerComFogux ? 1 : 0) | (combustivelDaRede ? 2 : 0)
                        | (enviarEnergia ? 4 : 0) | (devolverResultados ? 8 : 0)
                        | (usarArea ? 16 : 0) | (superaquecer ? 32 : 0);
                default -> 0;
            };
        }

        @Override
        public void set(int i, int v) {
            // Sync on the client side. This value is written straight into the buffer.
            if (i == 0) foguxArmazenado = v;
            else if (i == 1) {
                aquecerComFogux = (v & 1) != 0;
                combustivelDaRede = (v & 2) != 0;
                enviarEnergia = (v & 4) != 0;
                devolverResultados = (v & 8) != 0;
                usarArea = (v & 16) != 0;
                superaquecer = (v & 32) != 0;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.selrivio.interface_arcana");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new InterfaceArcanaMenu(id, inv, this, dados);
    }

    // -------- Sincronização --------

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(
            net.minecraft.core.HolderLookup.Provider registos) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        salvarConfig(tag, registos);
        salvarEntradas(tag);
        return tag;
    }

    /** As entradas ligadas, como lista de posições. */
    private void salvarEntradas(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.ListTag l = new net.minecraft.nbt.ListTag();
        for (BlockPos p : entradasArcanas) l.add(NbtPos.escrever(p));
        tag.put("EntradasArcanas", l);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** A configuração da rede, que também vai para o item. */
    private void salvarConfig(net.minecraft.nbt.CompoundTag tag,
                              net.minecraft.core.HolderLookup.Provider registos) {
        tag.putBoolean("Aquecer", aquecerComFogux);
        tag.putBoolean("Combustivel", combustivelDaRede);
        tag.putBoolean("Energia", enviarEnergia);
        tag.putBoolean("Devolver", devolverResultados);
        tag.putBoolean("Area", usarArea);
        tag.putBoolean("Superaquecer", superaquecer);
        tag.putInt("GrauV", 1); // marca de que o coração é salvo
        if (!coracao.isEmpty()) tag.put("Coracao", coracao.save(registos));
        if (!combustivelEscolhido.isEmpty()) tag.put("CombustivelEscolhido", combustivelEscolhido.save(registos));
        net.minecraft.nbt.ListTag umaVez = new net.minecraft.nbt.ListTag();
        for (Map.Entry<net.minecraft.resources.ResourceLocation, Boolean> e : umaDeCadaVez.entrySet()) {
            net.minecraft.nbt.CompoundTag t = new net.minecraft.nbt.CompoundTag();
            t.putString("Bloco", e.getKey().toString());
            t.putBoolean("Ligado", e.getValue());
            umaVez.add(t);
        }
        tag.put("UmaDeCadaVez", umaVez);
        net.minecraft.nbt.ListTag lista = new net.minecraft.nbt.ListTag();
        for (PadraoProcessamento p : padroes) lista.add(p.salvar(registos));
        tag.put("Padroes", lista);
    }

    /** Lê a configuração; os padrões só são trocados se mudaram. */
    private void carregarConfig(net.minecraft.nbt.CompoundTag tag,
                                net.minecraft.core.HolderLookup.Provider registos) {
        if (tag.contains("Aquecer")) aquecerComFogux = tag.getBoolean("Aquecer");
        if (tag.contains("Combustivel")) combustivelDaRede = tag.getBoolean("Combustivel");
        if (tag.contains("Energia")) enviarEnergia = tag.getBoolean("Energia");
        if (tag.contains("Devolver")) devolverResultados = tag.getBoolean("Devolver");
        if (tag.contains("Area") && tag.getBoolean("Area") != usarArea) {
            usarArea = tag.getBoolean("Area"); esquecerArea();
        }
        if (tag.contains("Superaquecer")) superaquecer = tag.getBoolean("Superaquecer");
        // GrauV marks data where a missing Coracao means an empty heart and not an old save. The
        // scan is only reset when the grade changes.
        if (tag.contains("GrauV")) { // grau novo invalida o scan
            ItemStack novo = tag.contains("Coracao")
                    ? ItemStack.parseOptional(registos, tag.getCompound("Coracao")) : ItemStack.EMPTY;
            if (GrauObra.deItem(novo) != GrauObra.deItem(coracao)) esquecerArea();
            coracao = novo;
        }
        combustivelEscolhido = tag.contains("CombustivelEscolhido")
                ? ItemStack.parseOptional(registos, tag.getCompound("CombustivelEscolhido"))
                : ItemStack.EMPTY;
        if (tag.contains("UmaDeCadaVez")) {
            umaDeCadaVez.clear();
            net.minecraft.nbt.ListTag l = tag.getList("UmaDeCadaVez", 10);
            for (int i = 0; i < l.size(); i++) {
                net.minecraft.resources.ResourceLocation id =
                        net.minecraft.resources.ResourceLocation.tryParse(l.getCompound(i).getString("Bloco"));
                if (id != null) umaDeCadaVez.put(id, l.getCompound(i).getBoolean("Ligado"));
            }
        }
        if (tag.contains("Padroes")) {
            net.minecraft.nbt.ListTag lista = tag.getList("Padroes", 10);
            net.minecraft.nbt.ListTag atual = new net.minecraft.nbt.ListTag();
            for (PadraoProcessamento p : padroes) atual.add(p.salvar(registos));
            // Unchanged patterns are not replaced, so versaoPadroes and the area cache stay put.
            // This is the last step, so nothing may follow it.
            if (atual.equals(lista)) return; // padrões iguais: nada a trocar
            padroes.clear();
            // Loads no more than MAX_PADROES patterns.
            for (int i = 0; i < lista.size() && i < MAX_PADROES; i++)
                padroes.add(PadraoProcessamento.carregar(lista.getCompound(i), registos));
            versaoPadroes++;
            esquecerArea();
        }
    }

    @Override
    protected void saveAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registos) {
        super.saveAdditional(tag, registos);
        tag.putInt("Fogux", foguxArmazenado);
        tag.putInt("FeGuardado", feGuardado);
        DonoMaquina.salvar(tag, dono);
        salvarConfig(tag, registos);
        salvarEntradas(tag);
    }

    @Override
    protected void loadAdditional(net.minecraft.nbt.CompoundTag tag, HolderLookup.Provider registos) {
        super.loadAdditional(tag, registos);
        foguxArmazenado = tag.getInt("Fogux");
        feGuardado = tag.getInt("FeGuardado");
        // Salvo antes da opção de área: a área fica desligada.
        if (!tag.contains("Area")) usarArea = false;
        // Only block saves carry Fogux, so the owner is never read from item data.
        if (tag.contains("Fogux")) dono = DonoMaquina.ler(tag); // o dono só no bloco, nunca no item
        carregarConfig(tag, registos);
        // Block data without GrauV comes from before the heart existed and gets black matter.
        if (tag.contains("Fogux") && !tag.contains("GrauV") && coracao.isEmpty())
            // Salvo antes do coração: vale a matéria negra.
            coracao = new ItemStack(ModItems.MATERIA_NEGRA.get());
        if (tag.contains("EntradasArcanas")) {
            entradasArcanas.clear();
            net.minecraft.nbt.ListTag l = tag.getList("EntradasArcanas", 10);
            // No more than 24 inputs are loaded, whatever the list holds.
            for (int i = 0; i < l.size() && entradasArcanas.size() < 24; i++)
                entradasArcanas.add(NbtPos.ler(l.getCompound(i)));
            esquecerArea(); // as máquinas das entradas mudaram
        }
    }

    // -------- componente que sobrevive ao item --------

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder componentes) {
        super.collectImplicitComponents(componentes);
        // Sem mundo não há registos para salvar a configuração.
        if (level == null) return;
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        salvarConfig(tag, level.registryAccess());
        componentes.set(ModDataComponents.CONFIG_INTERFACE.get(),
                net.minecraft.world.item.component.CustomData.of(tag));
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput entrada) {
        super.applyImplicitComponents(entrada);
        net.minecraft.world.item.component.CustomData dadosItem =
                entrada.get(ModDataComponents.CONFIG_INTERFACE.get());
        if (dadosItem == null) return;
        if (level != null) carregarConfig(dadosItem.copyTag(), level.registryAccess());
        else pendente = dadosItem.copyTag();
    }

    /** Configuração vinda do item antes de haver mundo; aplicada no onLoad. */
    @Nullable
    private net.minecraft.nbt.CompoundTag pendente = null;

    @Override
    public void onLoad() {
        super.onLoad();
        if (pendente != null && level != null) {
            carregarConfig(pendente, level.registryAccess());
            pendente = null;
        }
    }

    @Override
    public void removeComponentsFromTag(net.minecraft.nbt.CompoundTag tag) {
        // Patterns are dropped from the block tag because the item component already carries them.
        tag.remove("Padroes"); // os padrões já vão no componente do item
    }
}
