/*
 * Stores Aguix up to 16000 and, once per second on the server, gathers and hands it out. It
 * gathers by removing one adjacent water source block for 1000 and by drawing from a crystal block
 * up to the free space. It then pushes at most 500 to each linked machine in list order. Every 10
 * ticks it refreshes the crystal laser visual and draws connection particles for nearby players
 * whose helmet mode is 0 or 2. The stored amount and the linked positions persist in NBT.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ExtratorAguixBlockEntity extends BlockEntity implements EnergiaVisual.Energizavel {

    /**
     * Values read by EnergiaVisual.tick to show this block's energy: always zero Fogux, and the
     * current Aguix.
     */
    @Override public int foguxVisual() { return 0; }          // o extrator não guarda fogux
    @Override public int aguixVisual() { return aguixArmazenado; }

    /**
     * Public field that other code may change directly; gathering keeps it at or below MAX_AGUIX.
     */
    public int aguixArmazenado = 0;
    public final int MAX_AGUIX = 16000; // Tanque de 16 Bolhas

    /**
     * Linked machine positions; distribuirAguix drops any entry whose block entity is gone or is
     * of a type it does not feed.
     */
    public List<BlockPos> maquinasLigadas = new ArrayList<>();

    /**
     * Counts ticks from 0 to 20. On tick 20 both the every-10 visuals and the once-per-second work
     * run, and then the counter resets.
     */
    private int tickCounter = 0;

    public ExtratorAguixBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXTRATOR_AGUIX_BE.get(), pos, state);
    }

    /**
     * Returns at once on the client, so all transfers and world changes happen on the server only.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, ExtratorAguixBlockEntity entity) {
        if (level.isClientSide()) return;
        EnergiaVisual.tick(entity);
        entity.tickCounter++;

        if (entity.tickCounter % 10 == 0) {
            BlocoCristalBlockEntity.laserVisao(level, pos, false);
        }

        // Mostra as conexões ao jogador com o Capacete da Visão Astral
        if (entity.tickCounter % 10 == 0 && level instanceof ServerLevel serverLevel) {
            for (Player player : level.players()) {
                int modoVisao = VisaoAstral.modoDoCapacete(player);
                // 32 * 32 compares against the squared distance, so players within 32 blocks are
                // included. A negative mode excludes the player.
                if (modoVisao >= 0 && player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) <= 32 * 32) {
                    if (modoVisao == 0 || modoVisao == 2) {
                        for (BlockPos destino : entity.maquinasLigadas) {
                            if (player instanceof ServerPlayer sp) {
                                VisaoAstral.desenharLaserPara(sp, pos, destino, ParticleTypes.SOUL_FIRE_FLAME);
                            }
                        }
                    }
                }
            }
        }
        // The counter resets here, so gathering and distribution run once every 20 ticks.
        if (entity.tickCounter >= 20) { // Opera uma vez por segundo
            entity.tickCounter = 0;

            // 1. Se o tanque não estiver cheio, puxa a água de dentro do Mundo!
            if (entity.aguixArmazenado <= entity.MAX_AGUIX - 1000) {
                entity.sugarAgua(level, pos);
            }

            // 2. Recebe Aguix do Bloco de Cristal até encher o tanque
            entity.aguixArmazenado += BlocoCristalBlockEntity.alimentar(level, pos, false, entity.MAX_AGUIX - entity.aguixArmazenado);

            // 3. Distribui a água passivamente para as máquinas conectadas
            entity.distribuirAguix(level);
        }
    }

    /**
     * Checks the six neighbours in Direction.values() order and turns only the first water source
     * into air, with flag 3 so neighbours update and clients are told. Flowing water is ignored.
     */
    private void sugarAgua(Level level, BlockPos pos) {
        for (Direction direcao : Direction.values()) {
            BlockPos posVizinha = pos.relative(direcao);
            BlockState blocoVizinho = level.getBlockState(posVizinha);

            if (blocoVizinho.is(Blocks.WATER) && blocoVizinho.getFluidState().isSource()) {
                level.setBlock(posVizinha, Blocks.AIR.defaultBlockState(), 3);
                aguixArmazenado += 1000;
                setChanged();
                break;
            }
        }
    }

    private void distribuirAguix(Level level) {
        // Nothing to hand out, or no one to hand it to, so the walk is skipped.
        if (aguixArmazenado <= 0 || maquinasLigadas.isEmpty()) return;

        // An explicit iterator lets dead links be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<BlockPos> it = maquinasLigadas.iterator();
        while (it.hasNext()) {
            BlockPos destino = it.next();

            // Ignora destinos em chunks descarregados
            if (!level.isLoaded(destino)) continue;

            // Entries in unloaded chunks are kept for later; a loaded position without a block
            // entity is unlinked.
            BlockEntity be = level.getBlockEntity(destino);
            if (be == null) {
                it.remove();
                setChanged();
                continue;
            }

            // Each branch moves min(free space, 500, stored). For example, a breaker holding 7800
            // of 8000 takes 200; if the extractor holds only 120, it takes 120. Earlier list
            // entries are served first when stock is low.
            if (be instanceof QuebradorBlocosBlockEntity quebrador) {
                int espacoLivre = 8000 - quebrador.aguixArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, aguixArmazenado);

                if (quantidade > 0) {
                    quebrador.aguixArmazenado += quantidade;
                    this.aguixArmazenado -= quantidade;
                    quebrador.setChanged();
                    this.setChanged();
                }
            } else if (be instanceof GeradorLavaBlockEntity geradorLava) {
                int q = Math.min(16000 - geradorLava.aguixArmazenado, 500);
                q = Math.min(q, aguixArmazenado);
                if (q > 0) { geradorLava.aguixArmazenado += q; this.aguixArmazenado -= q; geradorLava.setChanged(); this.setChanged(); }
            } else if (be instanceof ArmazemXpBlockEntity armazem) {
                int espacoLivre = 16000 - armazem.aguixArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, aguixArmazenado);
                if (quantidade > 0) { armazem.aguixArmazenado += quantidade; this.aguixArmazenado -= quantidade; armazem.setChanged(); this.setChanged(); }

            } else if (be instanceof PrisaoDanoBlockEntity prisao) {
                // The prison's cap here is 10000; the breaker's is 8000, and the other
                // fixed-capacity types use 16000.
                int espacoLivre = 10000 - prisao.aguixArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, aguixArmazenado);
                if (quantidade > 0) { prisao.aguixArmazenado += quantidade; this.aguixArmazenado -= quantidade; prisao.setChanged(); this.setChanged(); }
            } else if (be instanceof DuplicadorLivrosBlockEntity dupLivros) {
                int q = Math.min(16000 - dupLivros.aguixArmazenado, 500);
                q = Math.min(q, aguixArmazenado);
                if (q > 0) { dupLivros.aguixArmazenado += q; this.aguixArmazenado -= q; dupLivros.setChanged(); this.setChanged(); }
            } else if (be instanceof DuplicadorBlocosBlockEntity dupBlocos) {
                int espacoLivre = 16000 - dupBlocos.aguixArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, aguixArmazenado);
                if (quantidade > 0) { dupBlocos.aguixArmazenado += quantidade; this.aguixArmazenado -= quantidade; dupBlocos.setChanged(); this.setChanged(); }
            } else if (be instanceof TransmutadorBlockEntity transmutador) {
                int espacoLivre = 16000 - transmutador.aguixArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, aguixArmazenado);
                if (quantidade > 0) { transmutador.aguixArmazenado += quantidade; this.aguixArmazenado -= quantidade; transmutador.setChanged(); this.setChanged(); }
            } else if (be instanceof AtanorBlockEntity atanor) { // Atanor recebe Aguix da rede
                int quantidade = Math.min(Math.min(16000 - atanor.aguix, 500), aguixArmazenado);
                if (quantidade > 0) { atanor.aguix += quantidade; this.aguixArmazenado -= quantidade; atanor.setChanged(); this.setChanged(); }
            } else if (be instanceof ReceptorEnergiaAstra receptor) {
                // Receptor genérico de energia sugando do extrator.
                int quantidade = receptor.receberAguix(Math.min(500, aguixArmazenado));
                // The receiver returns how much it accepted, and only that amount leaves this
                // tank.
                if (quantidade > 0) { this.aguixArmazenado -= quantidade; this.setChanged(); }
            } else {
                // A block entity of any other type cannot take Aguix from here, so the link is
                // removed.
                it.remove();
                setChanged();
            }
        }
    }

    /**
     * Stores the tank under "aguix" and each linked position under "conexoes", encoded by NbtPos.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("aguix", aguixArmazenado);

        ListTag lista = new ListTag();
        for (BlockPos p : maquinasLigadas) {
            lista.add(NbtPos.escrever(p));
        }
        tag.put("conexoes", lista);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        aguixArmazenado = tag.getInt("aguix");
        // Clears the list first so that loading again replaces the links instead of adding
        // duplicates. The ids 9 and 10 are the NBT list and compound tag types.
        maquinasLigadas.clear();
        if (tag.contains("conexoes", 9)) {
            ListTag lista = tag.getList("conexoes", 10);
            for (int i = 0; i < lista.size(); i++) {
                maquinasLigadas.add(NbtPos.ler(lista.getCompound(i)));
            }
        }
    }

    /**
     * Sends particles along the straight line from 0.8 above the origin block's centre base to the
     * target's centre, four per block of distance: 5 blocks give steps 20, so 21 particles
     * including both ends.
     */
    private static void desenharLaser(ServerLevel level, BlockPos origem, BlockPos destino, SimpleParticleType particula) {
        double startX = origem.getX() + 0.5;
        double startY = origem.getY() + 0.8;
        double startZ = origem.getZ() + 0.5;
        double endX = destino.getX() + 0.5;
        double endY = destino.getY() + 0.5;
        double endZ = destino.getZ() + 0.5;
        double distance = Math.sqrt(Math.pow(endX - startX, 2) + Math.pow(endY - startY, 2) + Math.pow(endZ - startZ, 2));
        int steps = (int) (distance * 4);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            level.sendParticles(particula, startX + (endX - startX) * t, startY + (endY - startY) * t, startZ + (endZ - startZ) * t, 1, 0, 0, 0, 0);
        }
    }
}
