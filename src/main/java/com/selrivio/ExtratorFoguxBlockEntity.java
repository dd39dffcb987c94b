/*
 * Server-side block entity that gathers fogux from adjacent lava sources, adjacent magma blocks
 * and nearby crystals, and holds it up to MAX_FOGUX. It pushes the stored fogux to the machine
 * positions in maquinasLigadas. The static tick drives everything: the energy visual runs every
 * tick, and laser particles run every 10 ticks. Every 20 ticks it takes in lava, then crystal
 * fogux, then distributes. Every 640 ticks it adds a magma bonus. The stored amount and the linked
 * positions are saved and loaded as NBT, and foguxVisual reports the stored amount to
 * EnergiaVisual.
 */
package com.selrivio;

import java.util.ArrayList;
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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class ExtratorFoguxBlockEntity extends BlockEntity implements EnergiaVisual.Energizavel {

    @Override
    public int foguxVisual() { return foguxArmazenado; }

    @Override
    public int aguixVisual() { return 0; }

    /**
     * Public and mutable, so other code can change it directly. The intake paths in this class
     * keep it at or below MAX_FOGUX by their own checks rather than by a setter.
     */
    public int foguxArmazenado = 0;
    public final int MAX_FOGUX = 16000;
    /**
     * List order is delivery priority: each second, earlier positions are served first and can
     * drain the buffer before later ones. Entries whose loaded block entity is not a known
     * receiver are dropped by distribuirFogux.
     */
    public List<BlockPos> maquinasLigadas = new ArrayList<>();
    
    /**
     * Neither counter is saved, so after a reload both restart from zero and the second and
     * 640-tick phases shift.
     */
    private int tickCounter = 0;
    private int magmaTickCounter = 0;

    public ExtratorFoguxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EXTRATOR_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ExtratorFoguxBlockEntity entity) {
        // All energy logic and particle sending run only on the server.
        if (level.isClientSide()) return;

        EnergiaVisual.tick(entity);
        entity.tickCounter++;
        entity.magmaTickCounter++;

        // tickCounter is incremented before this check and reset at 20, so this fires when it
        // reaches 10 and 20, twice per second.
        if (entity.tickCounter % 10 == 0) {
            BlocoCristalBlockEntity.laserVisao(level, pos, true);
        }

        // Visão Astral (capacete): as conexões de energia são desenhadas com FLAME.
        if (entity.tickCounter % 10 == 0 && level instanceof ServerLevel serverLevel) {
            for (Player player : level.players()) {
                int modoVisao = VisaoAstral.modoDoCapacete(player);
                // 1024 is 32 squared, so players within 32 blocks of the block corner qualify.
                // Only helmet modes 0 and 1 draw FLAME links here; other non-negative modes draw
                // nothing.
                if (modoVisao >= 0 && player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) <= 1024) {
                    for (BlockPos destino : entity.maquinasLigadas) {
                        if (modoVisao == 0 || modoVisao == 1) {
                            if (player instanceof ServerPlayer sp)
                                VisaoAstral.desenharLaserPara(sp, pos, destino, ParticleTypes.FLAME);
                        }
                    }
                }
            }
        }

        // --- O CORAÇÃO DO SISTEMA (1 Segundo) ---
        if (entity.tickCounter >= 20) {
            // This reset is what makes the 10-tick checks above land on 10 and 20 only.
            entity.tickCounter = 0;
            
            // 1. SUGA LAVA SE PRECISAR DE FOGUX
            if (entity.foguxArmazenado <= entity.MAX_FOGUX - ModCristais.foguxPorLava()) {
                entity.sugarLava(level, pos);
            }

            // 2. Puxa fogux dos cristais até encher
            entity.foguxArmazenado += BlocoCristalBlockEntity.alimentar(level, pos, true, entity.MAX_FOGUX - entity.foguxArmazenado);

            // 3. BOMBEIA FOGUX para as máquinas conectadas!
            entity.distribuirFogux(level);
        }

        // --- PRODUÇÃO PASSIVA DE MAGMA (a cada 640 ticks) ---
        if (entity.magmaTickCounter >= 640) {
            entity.magmaTickCounter = 0;
            // The clamp inside gerarMagmaPassivo still matters. With 15500 stored and 3 magma
            // neighbours, 900 is added and the total is cut from 16400 to 16000.
            if (entity.foguxArmazenado < entity.MAX_FOGUX) {
                entity.gerarMagmaPassivo(level, pos);
            }
        }
    }

    private void sugarLava(Level level, BlockPos pos) {
        // Direction.values() has a fixed order, so when several sources touch the block, the first
        // in that order is the one drained.
        for (Direction direcao : Direction.values()) {
            BlockPos posVizinha = pos.relative(direcao);
            BlockState blocoVizinho = level.getBlockState(posVizinha);

            // Flowing lava is ignored; only source blocks count. Flag 3 updates neighbours and
            // sends the change to clients. The break limits intake to one source per call.
            if (blocoVizinho.is(Blocks.LAVA) && blocoVizinho.getFluidState().isSource()) {
                level.setBlock(posVizinha, Blocks.AIR.defaultBlockState(), 3);
                foguxArmazenado += ModCristais.foguxPorLava();
                setChanged();
                break; // Suga uma por segundo
            }
        }
    }
    
    private void gerarMagmaPassivo(Level level, BlockPos pos) {
        int blocosDeMagma = 0;
        for (Direction direcao : Direction.values()) {
            // Up to five sides count, so one pass adds at most 1500.
            if (direcao == Direction.UP) continue; // Ignora o bloco de cima
            
            BlockPos posVizinha = pos.relative(direcao);
            if (level.getBlockState(posVizinha).is(Blocks.MAGMA_BLOCK)) {
                blocosDeMagma++;
            }
        }

        if (blocosDeMagma > 0) {
            this.foguxArmazenado += (300 * blocosDeMagma);
            if (this.foguxArmazenado > MAX_FOGUX) this.foguxArmazenado = MAX_FOGUX;
            setChanged();
        }
    }

    // --- SISTEMA DE DISTRIBUIÇÃO AUTOMATIZADO ---
    private void distribuirFogux(Level level) {
        // Nothing stored or nothing linked ends the pass early.
        if (foguxArmazenado <= 0 || maquinasLigadas.isEmpty()) return;

        // Coletores recebem pacotes fixos de 50 FOGUX; as demais máquinas até 500.
        int pacoteEnvio = 50;
        
        var it = maquinasLigadas.iterator();
        while (it.hasNext()) {
            BlockPos destino = it.next();
            // Unloaded positions are skipped but kept, because their block entity cannot be
            // checked yet.
            if (!level.isLoaded(destino)) continue;
            
            BlockEntity be = level.getBlockEntity(destino);
            if (be instanceof ColetorMagicoBlockEntity coletor) {
                // Manda pro coletor se ele tiver espaço
                if (foguxArmazenado >= pacoteEnvio && coletor.foguxArmazenado + pacoteEnvio <= 8000) {
                    foguxArmazenado -= pacoteEnvio;
                    coletor.foguxArmazenado += pacoteEnvio;
                    coletor.setChanged();
                    setChanged();
                }
            } else if (be instanceof PrisaoDanoBlockEntity prisao) {
                // Manda pra prisão se ela tiver espaço
                int espacoLivre = 10000 - prisao.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) {
                    prisao.foguxArmazenado += quantidade;
                    foguxArmazenado -= quantidade;
                    prisao.setChanged();
                    setChanged();
                }
            } else if (be instanceof DuplicadorLivrosBlockEntity dupLivros) {
                // Manda pro Duplicador de Livros
                int q = Math.min(16000 - dupLivros.foguxArmazenado, 500);
                q = Math.min(q, foguxArmazenado);
                if (q > 0) { dupLivros.foguxArmazenado += q; foguxArmazenado -= q; dupLivros.setChanged(); setChanged(); }
            } else if (be instanceof ColocadorBlocosBlockEntity colocador) {
                int espacoLivre = 8000 - colocador.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) { colocador.foguxArmazenado += quantidade; foguxArmazenado -= quantidade; colocador.setChanged(); setChanged(); }
            } else if (be instanceof DuplicadorBlocosBlockEntity dupBlocos) {
                int espacoLivre = 16000 - dupBlocos.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) { dupBlocos.foguxArmazenado += quantidade; foguxArmazenado -= quantidade; dupBlocos.setChanged(); setChanged(); }
            } else if (be instanceof ForjaAlquimicaBlockEntity forja) {
                int espacoLivre = 8000 - forja.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) { forja.foguxArmazenado += quantidade; foguxArmazenado -= quantidade; forja.setChanged(); setChanged(); }
            } else if (be instanceof TransmutadorBlockEntity transmutador) {
                int espacoLivre = 16000 - transmutador.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) { transmutador.foguxArmazenado += quantidade; foguxArmazenado -= quantidade; transmutador.setChanged(); setChanged(); }
            } else if (be instanceof InterfaceArcanaBlockEntity interfaceArcana) {
                int espacoLivre = 8000 - interfaceArcana.foguxArmazenado;
                int quantidade = Math.min(espacoLivre, 500);
                quantidade = Math.min(quantidade, foguxArmazenado);
                if (quantidade > 0) { interfaceArcana.foguxArmazenado += quantidade; foguxArmazenado -= quantidade; interfaceArcana.setChanged(); setChanged(); }
            } else if (be instanceof AtanorBlockEntity atanor) {
                int quantidade = Math.min(Math.min(16000 - atanor.fogux, 500), foguxArmazenado);
                if (quantidade > 0) { atanor.fogux += quantidade; foguxArmazenado -= quantidade; atanor.setChanged(); setChanged(); }
            } else if (be instanceof ReceptorEnergiaAstra receptor) {
                // O receptor aceita até 500 e devolve quanto de fato recebeu.
                int quantidade = receptor.receberFogux(Math.min(500, foguxArmazenado));
                if (quantidade > 0) { foguxArmazenado -= quantidade; setChanged(); }
            } else {
                // Any loaded position that is not one of the known receivers is removed. The
                // iterator's own remove is used so the list can shrink during the loop without a
                // concurrent modification error.
                it.remove(); // A máquina morreu ou quebrou o link, limpa a memória
                setChanged();
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // The keys "fogux" and "conexoes" must match the ones read in loadAdditional.
        tag.putInt("fogux", foguxArmazenado);
        ListTag lista = new ListTag();
        for (BlockPos p : maquinasLigadas) lista.add(NbtPos.escrever(p));
        tag.put("conexoes", lista);
        super.saveAdditional(tag, registries);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        foguxArmazenado = tag.getInt("fogux");
        // Clearing first keeps a reload from appending duplicate positions to an existing list.
        maquinasLigadas.clear();
        // 9 and 10 are the standard NBT type ids for list and compound tags, so only a list of
        // compounds is read.
        if (tag.contains("conexoes", 9)) {
            ListTag lista = tag.getList("conexoes", 10);
            for (int i = 0; i < lista.size(); i++) maquinasLigadas.add(NbtPos.ler(lista.getCompound(i)));
        }
    }

    /**
     * Sends particles on a straight line from 0.8 above the origin's base to the destination's
     * centre. The line is sampled about four times per block: a distance of 3 gives 12 steps and
     * 13 particles, because both ends are included.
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
            double x = startX + (endX - startX) * t;
            double y = startY + (endY - startY) * t;
            double z = startZ + (endZ - startZ) * t;
            level.sendParticles(particula, x, y, z, 1, 0, 0, 0, 0);
        }
    }
}
