package com.selrivio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Cérebro da Rede de Armazenamento Frequencial.
 * Varre a vizinhança em busca de blocos com inventário.
 */
public class StorageVisualizerBlockEntity extends BlockEntity {

	/** Cofres descobertos pela última varredura, para a tela do terminal. */
	public final List<BlockPos> cofresConectados = new ArrayList<>();
	private int tickCounter = 0;

	/** Proprietário da máquina. */
	@Nullable public UUID dono;

    /** Orientação visual do bloco. */
	public float yawVisual;
	public float pitchVisual;

    /** Último tempo visual usado na animação; -1 enquanto não houver. */
	public float ultimoTempoVisual = -1f;

	public StorageVisualizerBlockEntity(BlockPos pos, BlockState state) {
		// Raw cast lets the registered type be passed to the generic super constructor.
		super((BlockEntityType) ModBlockEntities.STORAGE_VISUALIZER_BE.get(), pos, state);
	}

    // ── Serialização ───────────────────────────────────────────────────────────

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        DonoMaquina.salvar(tag, dono);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        dono = DonoMaquina.ler(tag);
    }

	// ── Tick ─────────────────────────────────────────────────────────────────

	public static void tick(Level level, BlockPos pos, BlockState state, StorageVisualizerBlockEntity entity) {
		// Scanning runs only server-side; the client list stays as last received.
		if (level.isClientSide) return;
		entity.tickCounter++;
		// 40 ticks at 20 ticks per second gives the 2-second interval.
		if (entity.tickCounter >= 40) {  // Atualiza a rede a cada 2 segundos
			entity.tickCounter = 0;
			entity.escanearSubRede();
		}
	}

	/** Localiza o inventário de um bloco de armazenamento suportado. */
	private IItemHandler obterInventario(BlockEntity be) {
		if (be == null) return null;
		// Tenta primeiro sem lado, depois cada uma das faces
		IItemHandler h = ModCapabilities.itens(be, null);
		if (h != null) return h;
		
		for (Direction dir : Direction.values()) {
			h = ModCapabilities.itens(be, dir);
			if (h != null) return h;
		}
		return null;
	}

	/** Varredura pela sub-rede de armazenamento frequencial. */
	public void escanearSubRede() {
		if (level == null || level.isClientSide) return;

		Set<BlockPos> visitados = new HashSet<>();
		List<BlockPos> paraVisitar = new ArrayList<>();
		paraVisitar.add(this.worldPosition);
		cofresConectados.clear();

		// Caps stop the flood fill at 512 storages or 4096 visited positions, so a large connected
		// build cannot stall a tick.
		while (!paraVisitar.isEmpty() && cofresConectados.size() < 512 && visitados.size() < 4096) {
			// remove(0) makes this breadth-first, so nearer inventories are found before the caps
			// hit.
			BlockPos atual = paraVisitar.remove(0);
			// A position can be queued several times; only the first visit counts.
			if (!visitados.add(atual)) continue;
			// Unloaded chunks are skipped rather than loaded, so the network may look smaller
			// until they load.
			if (!level.isLoaded(atual)) continue;
			boolean isPropagadorValido = false;
			// The origin has no inventory of its own but always spreads to its six neighbours.
			if (!atual.equals(worldPosition)) {
				BlockEntity be = level.getBlockEntity(atual);
                // ── Outros visualizadores, Observador e Atanor não entram na rede
                if (be instanceof StorageVisualizerBlockEntity) {
				} else if (be instanceof ObservadorAstraBlockEntity) {
				} else if (be instanceof AtanorBlockEntity) {
				} else {
					IItemHandler h = obterInventario(be);
					if (h != null) {
						// Skips positions already represented, such as the other half of a double
						// chest, but it still propagates.
						if (!RedeUtil.jaContado(level, atual, cofresConectados)) {
							cofresConectados.add(atual);
						}
						// Only blocks with an item inventory carry the scan onward; air and plain
						// blocks end a branch.
						isPropagadorValido = true;
					}
				}
			} else {
				isPropagadorValido = true;
			}
			if (isPropagadorValido) {
				for (Direction dir : Direction.values()) {
					BlockPos vizinho = atual.relative(dir);
					if (!visitados.contains(vizinho)) {
						paraVisitar.add(vizinho);
					}
				}
			}
		}
	}
}
