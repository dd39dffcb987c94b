package com.selrivio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Emissor de sinal redstone: guarda uma lista de receptores e envia a eles o sinal
 * de um "modo", que pode ser um repetidor (espelha o vizinho), um botão (pulso), uma alavanca
 * (liga/desliga) ou um timer (ciclo automático).
 */
public class TransmissorRedstoneBlockEntity extends BlockEntity implements MenuProvider {
    /** Modos de sinal. {@link #REPETIDOR} reproduz o redstone do vizinho. */
    public static final int REPETIDOR = 0;
    /**
     * Mode values are saved in NBT and sent through ContainerData, so they must not be renumbered.
     */
    public static final int BOTAO = 1;
    public static final int ALAVANCA = 2;
    public static final int TIMER = 3;

    /**
     * Pulse and interval limits are in ticks, and the setters and load clamp to them.
     * MIN_INTERVALO 4 always leaves room for a pulse and an off tick.
     */
    public static final int MIN_PULSO = 2;
    public static final int MAX_PULSO = 1200;
    public static final int MIN_INTERVALO = 4;
    public static final int MAX_INTERVALO = 30000;

    //Eventos do clique (animação clientSide)
    public static final int EVENTO_BOTAO = 1;
    public static final int EVENTO_ALAVANCA = 2;

    /** Receptores conectados. */
    public List<BlockPos> receptoresLigados = new ArrayList<>();

    // --- Configuração persistida -------------------------------------------------------------
    /** Modo de sinal (padrão REPETIDOR). */
    public int modo = REPETIDOR;
    /**
     * Signal strength is kept in 1..15; zero would leave the button and lever unable to emit.
     */
    public int forca = 15;
    public int duracaoPulso = 10;
    /** Período do timer em ticks (4–30000). */
    public int intervalo = 40;
    public boolean alavancaLigada = false;
    public boolean timerLigado = true;
    /** Tick de referência do ciclo do timer. */
    public long timerOrigem = 0L;

    // --- Estado de tempo de execução ---------------------------------------------------------
    private int sinalAtual = -1;
    private int pulsoRestante = 0;
    private int tickCounter = 0;
    /** Algum receptor estava em chunk descarregado no último empurrão; tentar de novo. */
    private boolean receptoresPendentes = false;

    /** Cliente: tick do último aperto do botão (animação). */
    public long tempoBotao = Long.MIN_VALUE;
    /** Cliente: último tick em que a alavanca foi alternada (animação). */
    public long tempoAlavanca = Long.MIN_VALUE;

    public TransmissorRedstoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TRANSMISSOR_REDSTONE_BE.get(), pos, state);
    }

    /**
     * Server-only tick: counts the pulse down, draws the links for nearby helmet wearers, and
     * pushes the signal only when it changes.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TransmissorRedstoneBlockEntity entity) {
        if (level.isClientSide()) return;

        entity.tickCounter++;

        // O pulso do botão acaba sozinho depois de duracaoPulso ticks.
        if (entity.pulsoRestante > 0 && --entity.pulsoRestante == 0 && entity.modo == BOTAO) {
            level.playSound(null, pos, SoundEvents.STONE_BUTTON_CLICK_OFF, SoundSource.BLOCKS, 0.3F, 0.5F);
        }

        // Desenha as ligações aos receptores para jogadores próximos com o capacete de visão astral.
        boolean desenharFio = entity.tickCounter % 10 == 0;
        // The moving pulses are drawn only while a signal is out; the max hides the -1 start
        // value.
        boolean desenharPulsos = entity.tickCounter % 2 == 0 && Math.max(entity.sinalAtual, 0) > 0;
        if ((desenharFio || desenharPulsos) && level instanceof ServerLevel) {
            for (Player player : level.players()) {
                if (!(player instanceof ServerPlayer sp)) continue;
                int modoVisao = VisaoAstral.modoDoCapacete(sp);
                if (modoVisao != 0 && modoVisao != 3) continue;
                // 1024 is 32 blocks squared; players farther away get no drawing.
                if (sp.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) > 1024.0D) continue;

                for (BlockPos destino : entity.receptoresLigados) {
                    VisaoAstral.desenharRedstonePara(sp, pos, destino, Math.max(entity.sinalAtual, 0), level.getGameTime(), !desenharFio);
                }
            }
        }

        // Só empurra para os receptores quando o sinal muda (ou para reconectar destinos descarregados).
        int novoSinal = entity.sinalDoModo(level, pos);
        // Retries for receivers in unloaded chunks happen once every 20 ticks, even if the signal
        // has not changed.
        if (novoSinal != entity.sinalAtual || (entity.receptoresPendentes && entity.tickCounter % 20 == 0)) {
            entity.sinalAtual = novoSinal;
            entity.atualizarReceptores(level);

            // O estado ATIVO acompanha se há sinal sendo emitido.
            boolean ativo = novoSinal > 0;
            if (state.hasProperty(TransmissorRedstoneBlock.ATIVO)
                && state.getValue(TransmissorRedstoneBlock.ATIVO) != ativo) {
                // UPDATE_ALL notifies neighbours and clients; in repeater mode the change of ATIVO
                // can make the neighbours' signal change again.
                level.setBlock(pos, state.setValue(TransmissorRedstoneBlock.ATIVO, ativo), Block.UPDATE_ALL);
            }
        }
    }

    /** Sinal (0–15) atual conforme o modo. Repetidor espelha o maior sinal vizinho. */
    private int sinalDoModo(Level level, BlockPos pos) {
        return switch (modo) {
            case BOTAO -> pulsoRestante > 0 ? forca : 0;
            case ALAVANCA -> alavancaLigada ? forca : 0;
            // A redstone signal from a neighbour holds the timer in its off state.
            case TIMER -> timerLigado && !level.hasNeighborSignal(pos)
                && faseTimer(level.getGameTime()) < pulsoDoTimer() ? forca : 0;
            default -> level.getBestNeighborSignal(pos);
        };
    }

    /** Fase atual (0..período-1) do ciclo do timer. */
    public int faseTimer(long tempo) {
        // floorMod keeps the phase in 0..intervalo-1 even if the origin is ahead of the game time;
        // max(1, ...) avoids division by zero. Example: time 105, origin 20, interval 40 gives
        // phase 5.
        return (int) Math.floorMod(tempo - this.timerOrigem, (long) Math.max(1, this.intervalo));
    }

    /** Largura do pulso do timer, mantendo sempre um tempo desligado no ciclo. */
    public int pulsoDoTimer() {
        // Example: pulse 50 with interval 40 gives 39, so one tick of the cycle stays off;
        // interval 4 with pulse 10 gives 3.
        return Math.min(this.duracaoPulso, Math.max(1, this.intervalo - 1));
    }

    /** Sinal ativo agora, nunca negativo. */
    public int sinalAtual() { return Math.max(sinalAtual, 0); }

    public void apertar() {
        if (level == null || level.isClientSide()) return;
        // A press while a pulse is still running starts the full duration again.
        this.pulsoRestante = this.duracaoPulso;
        level.playSound(null, worldPosition, SoundEvents.STONE_BUTTON_CLICK_ON, SoundSource.BLOCKS, 0.3F, 0.6F);
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENTO_BOTAO, 0);
        faiscas(8);
    }

    public void alternarAlavanca() {
        if (level == null || level.isClientSide()) return;
        alavancaLigada = !alavancaLigada;
        level.playSound(null, worldPosition, SoundEvents.LEVER_CLICK, SoundSource.BLOCKS, 0.3F, alavancaLigada ? 0.6F : 0.5F);
        // The lever's new state goes out as param, so the client animation matches the server
        // state.
        level.blockEvent(worldPosition, getBlockState().getBlock(), EVENTO_ALAVANCA, alavancaLigada ? 1 : 0);
        if (alavancaLigada) faiscas(6);
        mudou();
    }

    /** Ação do clique: pulsa o botão, alterna a alavanca ou liga/desliga o timer. */
    public void acao() {
        switch (modo) {
            case BOTAO -> apertar();
            case ALAVANCA -> alternarAlavanca();
            case TIMER -> {
                this.timerLigado = !this.timerLigado;
                // Turning the timer on restarts the cycle, so the pulse begins at once (phase 0).
                if (this.timerLigado && level != null) this.timerOrigem = level.getGameTime();
                mudou();
            }
            default -> {}
        }
    }

    // --- Setters (servidor, vindos do menu) --------------------------------------------------

    public void mudarModo(int novo) {
        if (novo < REPETIDOR || novo > TIMER || novo == this.modo) return;
        this.modo = novo;
        // Cuts any running button pulse and restarts the timer cycle, so the new mode starts
        // clean.
        this.pulsoRestante = 0;
        // The origin is reset on every mode change, even when the new mode is not TIMER.
        if (level != null) this.timerOrigem = level.getGameTime();
        mudou();
    }

    public void mudarForca(int delta) {
        this.forca = Math.max(1, Math.min(15, this.forca + delta));
        mudou();
    }

    public void mudarPulso(int delta) {
        this.duracaoPulso = Math.max(MIN_PULSO, Math.min(MAX_PULSO, this.duracaoPulso + delta));
        mudou();
    }

    public void mudarIntervalo(int delta) {
        this.intervalo = Math.max(MIN_INTERVALO, Math.min(MAX_INTERVALO, this.intervalo + delta));
        // A new interval also restarts the cycle, so the phase doesn't jump partway into the new
        // period.
        if (level != null) this.timerOrigem = level.getGameTime();
        mudou();
    }

    // --- Internos ----------------------------------------------------------------------------

    private void faiscas(int n) {
        if (!(level instanceof ServerLevel sl)) return;
        sl.sendParticles(new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 0.9F),
            worldPosition.getX() + 0.5D, worldPosition.getY() + 0.75D, worldPosition.getZ() + 0.5D,
            n, 0.18D, 0.08D, 0.18D, 0.0D);
    }

    private void mudou() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            // Sends the update tag to clients, so the GUI and the animations see the new
            // configuration.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Evento de bloco: no cliente guarda o momento do clique para a animação do botão/alavanca. */
    public boolean receberEvento(int id, int param) {
        // On the server the event is only confirmed as known; returning true lets the block event
        // go out to clients.
        if (level == null || !level.isClientSide()) return id == EVENTO_BOTAO || id == EVENTO_ALAVANCA;
        if (id == EVENTO_BOTAO) {
            this.tempoBotao = level.getGameTime();
        } else if (id == EVENTO_ALAVANCA) {
            // The client learns the lever position from param, without waiting for the block
            // entity update.
            this.alavancaLigada = param == 1;
            this.tempoAlavanca = level.getGameTime();
        } else {
            return false;
        }
        return true;
    }

    /** Força a próxima varredura a reenviar o sinal aos receptores. */
    public void forcarAtualizacao() { this.sinalAtual = -1; }

    /** Desliga o sinal dos receptores conectados — chamado ao desinstalar o bloco. */
    public void desligarReceptores(Level level) {
        for (BlockPos destino : this.receptoresLigados) {
            // Receivers in unloaded chunks are skipped and keep their current power.
            if (!level.isLoaded(destino)) continue;
            BlockState estado = level.getBlockState(destino);
            if (estado.getBlock() instanceof ReceptorRedstoneBlock
                && estado.getValue(ReceptorRedstoneBlock.POWER) != 0) {
                level.setBlock(destino, estado.setValue(ReceptorRedstoneBlock.POWER, 0), Block.UPDATE_ALL);
            }
        }
    }

    /**
     * Empurra o sinal atual para cada receptor conectado.
     *
     * <p>Receptores em chunks não carregados ficam pendentes para uma nova tentativa. Destinos que
     * já não são receptores são removidos da lista.
     */
    private void atualizarReceptores(Level level) {
        receptoresPendentes = false;
        Iterator<BlockPos> it = receptoresLigados.iterator();
        while (it.hasNext()) {
            BlockPos destino = it.next();
            // A position that is not loaded stays in the list; only a loaded position whose block
            // is no longer a receiver is dropped.
            if (!level.isLoaded(destino)) { receptoresPendentes = true; continue; }

            BlockState estadoDestino = level.getBlockState(destino);
            if (estadoDestino.getBlock() instanceof ReceptorRedstoneBlock) {
                if (estadoDestino.getValue(ReceptorRedstoneBlock.POWER) != sinalAtual) {
                    level.setBlock(destino, estadoDestino.setValue(ReceptorRedstoneBlock.POWER, sinalAtual), Block.UPDATE_ALL);
                }
            } else {
                // Removed through the iterator so the loop can go on; setChanged saves the shorter
                // list.
                it.remove();
                setChanged();
            }
        }
    }

    // --- ContainerData servidor↔cliente (sincroniza a GUI) -----------------------------------

    /**
     * Índices: 0 modo, 1 força, 2 pulso, 3 intervalo, 4 sinal atual,
     * 5 flags (bit 0 = alavanca, bit 1 = timer), 6 número de receptores.
     */
    public final ContainerData dados = new ContainerData() {
        // The index order is a contract with TransmissorRedstoneMenu; a change must be made on
        // both sides.
        @Override public int get(int i) {
            return switch (i) {
                case 0 -> modo;
                case 1 -> forca;
                case 2 -> duracaoPulso;
                case 3 -> intervalo;
                case 4 -> sinalAtual();
                case 5 -> (alavancaLigada ? 1 : 0) | (timerLigado ? 2 : 0);
                case 6 -> receptoresLigados.size();
                default -> 0;
            };
        }

        // On the client it fills the fields from the synced values; index 4 and index 6 are only
        // read, never set, here.
        @Override public void set(int i, int v) {
            switch (i) {
                case 0 -> modo = v;
                case 1 -> forca = v;
                case 2 -> duracaoPulso = v;
                case 3 -> intervalo = v;
                case 5 -> {
                    alavancaLigada = (v & 1) != 0;
                    timerLigado = (v & 2) != 0;
                }
                default -> {}
            }
        }

        @Override public int getCount() { return 7; }
    };

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.selrivio.transmissor_redstone");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        return new TransmissorRedstoneMenu(id, inv, this, dados);
    }

    // --- Persistência ------------------------------------------------------------------------

    private void salvarConfig(CompoundTag tag) {
        tag.putInt("Modo", modo);
        tag.putInt("Forca", forca);
        tag.putInt("Pulso", duracaoPulso);
        tag.putInt("Intervalo", intervalo);
        tag.putBoolean("Alavanca", alavancaLigada);
        tag.putBoolean("TimerLigado", timerLigado);
        tag.putLong("TimerOrigem", timerOrigem);
    }

    private void carregarConfig(CompoundTag tag) {
        // A missing Modo falls back to REPETIDOR; the other fields keep their current values when
        // absent.
        this.modo = tag.contains("Modo") ? Math.max(REPETIDOR, Math.min(TIMER, tag.getInt("Modo"))) : REPETIDOR;
        if (tag.contains("Forca")) this.forca = Math.max(1, Math.min(15, tag.getInt("Forca")));
        if (tag.contains("Pulso")) this.duracaoPulso = Math.max(MIN_PULSO, Math.min(MAX_PULSO, tag.getInt("Pulso")));
        if (tag.contains("Intervalo")) this.intervalo = Math.max(MIN_INTERVALO, Math.min(MAX_INTERVALO, tag.getInt("Intervalo")));
        if (tag.contains("Alavanca")) this.alavancaLigada = tag.getBoolean("Alavanca");
        if (tag.contains("TimerLigado")) this.timerLigado = tag.getBoolean("TimerLigado");
        if (tag.contains("TimerOrigem")) this.timerOrigem = tag.getLong("TimerOrigem");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag lista = new ListTag();
        for (BlockPos p : this.receptoresLigados) lista.add(NbtPos.escrever(p));
        tag.put("conexoes", lista);
        salvarConfig(tag);
        tag.putInt("PulsoRestante", pulsoRestante);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        carregarConfig(tag);

        // The update tag carries no "conexoes", so on the client the receiver list and the
        // remaining pulse are left as they are.
        if (!tag.contains("conexoes", Tag.TAG_LIST)) return;
        this.receptoresLigados.clear();
        ListTag lista = tag.getList("conexoes", Tag.TAG_COMPOUND);
        for (int i = 0; i < lista.size(); i++) {
            this.receptoresLigados.add(NbtPos.ler(lista.getCompound(i)));
        }
        this.pulsoRestante = tag.getInt("PulsoRestante");
    }

    // --- Sincronização com o cliente ---------------------------------------------------------

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the configuration goes to clients; the receiver list and the pulse stay on the
        // server.
        CompoundTag tag = new CompoundTag();
        salvarConfig(tag);
        return tag;
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
