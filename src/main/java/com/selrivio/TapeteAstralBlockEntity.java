package com.selrivio;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Entidade do tapete: guarda dono e nome, sincroniza com o cliente e garante
 * que o tapete consta na rede astral (ver {@link RedeTapetes}).
 */
public class TapeteAstralBlockEntity extends BlockEntity {

	/** Dono (quem colocou). */
	@Nullable
	public UUID dono;

	/** Nome do tapete. Vazio = ainda sem nome. */
	public String nome = "";

	/**
	 * Estado da animacao, calculado so no cliente (nao vai para o save).
	 */
	float ativacaoCliente;
	float giroCliente;
	double ultimoTCliente = -1; // <0: sem frame ainda (nada para integrar)
	long ultimoTickParticula;

	public TapeteAstralBlockEntity(BlockPos pos, BlockState state) {
		super(ModTapete.TAPETE_BE.get(), pos, state);
	}

	/** Avisa os clientes que este tapete tem dados novos (dono/nome). */
	void sincronizar() {
		setChanged();
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}

	/**
	 * Garante que ESTE tapete consta na rede: se tem dono e ainda nao esta
	 * registrado, adiciona-o (dando um nome padrao livre se nao tiver nome).
	 */
	void garantirNaRede() {
		if (!(level instanceof ServerLevel sl) || dono == null || sl.getServer() == null) {
			return;
		}
		// Se o bloco nao e' mais tapete, nao registra.
		if (!(getBlockState().getBlock() instanceof TapeteAstralBlock)) {
			return;
		}
		RedeTapetes rede = RedeTapetes.de(sl.getServer());
		// Already registered: returning here keeps repeated loads from adding duplicates.
		if (rede.achar(sl.dimension(), worldPosition) != null) {
			return;
		}
		// Sem nome: menor numero padrao livre do dono - e marca o chunk como
		// alterado para o nome ser salvo.
		if (nome.isEmpty()) {
			List<Integer> usados = new ArrayList<>();
			for (RedeTapetes.Entrada e : rede.doDono(dono)) {
				usados.add(TapeteCameraLogica.numeroPadrao(e.nome()));
			}
			nome = TapeteCameraLogica.nomePadrao(TapeteCameraLogica.menorNumeroLivre(usados));
			// Marks the chunk dirty only when it is loaded, so the chosen name is saved with it.
			if (sl.hasChunkAt(worldPosition)) {
				sl.blockEntityChanged(worldPosition);
			}
		}
		// The name chosen here is the same one later saved under "Nome", so network and block
		// agree.
		rede.adicionar(dono, sl.dimension(), worldPosition, nome);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		// Also covers placement: by then the owner from setPlacedBy may still be null, in which
		// case this does nothing.
		garantirNaRede(); // reboot/recarga de chunk: o tapete volta a 'existir' sozinho
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registos) {
		super.saveAdditional(tag, registos);
		DonoMaquina.salvar(tag, dono);
		tag.putString("Nome", nome);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registos) {
		super.loadAdditional(tag, registos);
		dono = DonoMaquina.ler(tag);

		// A missing tag reads as an empty name, which counts as "no name yet".
		nome = tag.getString("Nome");

		// No servidor: religa na rede se ainda nao estiver nela.
		if (level != null && !level.isClientSide) {
			garantirNaRede();
		}
	}

	// --------------------------------------------------------------------------
	// Componentes do item: o tapete leva e traz o nome
	// --------------------------------------------------------------------------

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder componentes) {
		super.collectImplicitComponents(componentes);
		// So nomes que nao sao o padrao numerado vao para o item.
		if (!nome.isEmpty() && TapeteCameraLogica.numeroPadrao(nome) < 0) {
			componentes.set(DataComponents.CUSTOM_NAME,
				Component.literal(nome));
		}
	}

	@Override
	protected void applyImplicitComponents(BlockEntity.DataComponentInput entrada) {
		super.applyImplicitComponents(entrada);
		// Colocar o item com nome: o nome volta ao tapete, se ele ainda nao tiver um.
		Component c = entrada.get(DataComponents.CUSTOM_NAME);
		// A name the block already has wins over the item's name.
		if (c != null && nome.isEmpty()) {
			nome = TapeteCameraLogica.nomeLimpo(c.getString(), "");
		}
	}

	// --------------------------------------------------------------------------
	// Sync servidor <-> cliente
	// --------------------------------------------------------------------------

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registos) {
		CompoundTag tag = new CompoundTag();
		// Sends the full save data, owner included, so the client sees the same name as the
		// server.
		saveAdditional(tag, registos);
		return tag;
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
