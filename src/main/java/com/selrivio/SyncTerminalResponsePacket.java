/*
 * Streams the terminal's item list from server to client in parts tagged with a list id and
 * first/last flags. Each entry holds a one-count model stack, the real count and whether it can be
 * withdrawn. On the client, handle gathers parts into static buffers. When the last part arrives
 * it publishes the list and slot counts into TerminalVisaoScreen's static fields and sets
 * recebeuNovaSincronizacao. A list sent in one part carries both flags.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncTerminalResponsePacket implements CustomPacketPayload {
	public static final Type<SyncTerminalResponsePacket> TYPE = new Type<>(SelriVio.id("sync_terminal_response_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTerminalResponsePacket> STREAM_CODEC =
            StreamCodec.ofMember(SyncTerminalResponsePacket::toBytes, SyncTerminalResponsePacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }

	/**
	 * Ties the parts together; a non-first part whose id differs from the one being assembled is
	 * ignored.
	 */
	private final int idLista;
	private final boolean primeiraParte;
	private final boolean ultimaParte;
	private final int slotsLivres;
	private final int slotsTotais;
	private final List<ItemStack> itens;
	/** Paralelo a itens: podeRetirar de cada modelo. */
	private final List<Boolean> retiravel;

    // Buffers de montagem (cliente) das partes de uma lista.
    private static int idEmMontagem = -1;
    /**
     * Static, so shared by every packet of this type. They are touched only inside enqueueWork, on
     * the main thread.
     */
    private static List<ItemStack> itensEmMontagem = new ArrayList<>();
    private static List<Boolean> retiravelEmMontagem = new ArrayList<>();

	public SyncTerminalResponsePacket(int idLista, boolean primeiraParte, boolean ultimaParte, int slotsLivres, int slotsTotais, List<ItemStack> itens, List<Boolean> retiravel) {
        this.idLista = idLista; this.primeiraParte = primeiraParte; this.ultimaParte = ultimaParte; this.slotsLivres = slotsLivres; this.slotsTotais = slotsTotais; this.itens = itens; this.retiravel = retiravel;
	}

    public SyncTerminalResponsePacket(RegistryFriendlyByteBuf buf) {
		this.idLista = buf.readVarInt(); this.primeiraParte = buf.readBoolean(); this.ultimaParte = buf.readBoolean(); this.slotsLivres = buf.readVarInt(); this.slotsTotais = buf.readVarInt();
		// The reader takes size as written.
		int size = buf.readVarInt(); this.itens = new ArrayList<>(size); this.retiravel = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
            ItemStack stack = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
			// Sets the real count sent after the model, replacing the 1 that was encoded, so
			// counts above the stack limit survive.
			stack.setCount(buf.readVarInt()); this.itens.add(stack);
			this.retiravel.add(buf.readBoolean());
		}
	}

    /** Escreve UMA entrada: o modelo com quantidade 1, a quantidade real e se pode ser retirado. */
    public static void escreverEntrada(RegistryFriendlyByteBuf buf, ItemStack stack, boolean podeTirar) {
        // Works on a copy so the caller's stack keeps its count.
        ItemStack copia = stack.copy(); copia.setCount(1);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, copia);
        buf.writeVarInt(stack.getCount());
        buf.writeBoolean(podeTirar);
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(idLista); buf.writeBoolean(primeiraParte); buf.writeBoolean(ultimaParte); buf.writeVarInt(slotsLivres); buf.writeVarInt(slotsTotais); buf.writeVarInt(itens.size());
		for (int i = 0; i < itens.size(); i++) {
            // retiravel must have at least as many entries as itens.
            escreverEntrada(buf, itens.get(i), retiravel.get(i));
		}
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() -> {
			// A first part always restarts assembly, dropping any unfinished list.
			if (this.primeiraParte) {
				idEmMontagem = this.idLista; itensEmMontagem = new ArrayList<>(); retiravelEmMontagem = new ArrayList<>();
			} else if (this.idLista != idEmMontagem) {
				// For example, while list 7 is being assembled, a middle part of list 6 lands here
				// and is dropped.
				return; // parte de uma lista cujo início não chegou — descarta
			}
			itensEmMontagem.addAll(this.itens); retiravelEmMontagem.addAll(this.retiravel);
			if (this.ultimaParte) {
				// The finished lists are handed over by reference, and the buffers are then
				// replaced rather than cleared, so later parts cannot change what the screen
				// holds.
				TerminalVisaoScreen.CACHE_ITENS_SERVIDOR = itensEmMontagem; TerminalVisaoScreen.CACHE_RETIRAVEL = retiravelEmMontagem;
				TerminalVisaoScreen.ID_LISTA_SERVIDOR = this.idLista;      TerminalVisaoScreen.SLOTS_LIVRES_SERVIDOR = this.slotsLivres;
				TerminalVisaoScreen.SLOTS_TOTAIS_SERVIDOR = this.slotsTotais;
				// Resetting to -1 makes any non-first part rejected until a new first part
				// arrives.
				itensEmMontagem = new ArrayList<>(); retiravelEmMontagem = new ArrayList<>(); idEmMontagem = -1;
				TerminalVisaoScreen.recebeuNovaSincronizacao = true;
			}
        });
	}
}
