/*
 * Carries a server-to-client snapshot of the fluid network: total capacity, reservoir count and up
 * to MAX_FLUIDOS fluid entries. Each entry travels as a one-unit model stack followed by its
 * amount in mB. On receipt the data is handed to PainelFluidosTerminal.receber on the main thread.
 * hash builds a signature over the same fields the packet carries.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Servidor → cliente: a vista de fluidos da rede inteira. */
public class SyncFluidosRedePacket implements CustomPacketPayload {

	public static final Type<SyncFluidosRedePacket> TYPE =
			new Type<>(SelriVio.id("sync_fluidos_rede_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFluidosRedePacket> STREAM_CODEC =
            StreamCodec.ofMember(SyncFluidosRedePacket::toBytes, SyncFluidosRedePacket::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	/** Limite de quantos modelos de fluido o pacote carrega. */
	private static final int MAX_FLUIDOS = 1024;

	final List<RedeFluidos.FluidoRede> fluidos;
	final long capacidade;
	final int reservatorios;

	public SyncFluidosRedePacket(List<RedeFluidos.FluidoRede> fluidos, long capacidade, int reservatorios) {
		// With 1500 entries only the first 1024 are kept, as a subList view of the caller's list.
		this.fluidos = fluidos.size() > MAX_FLUIDOS ? fluidos.subList(0, MAX_FLUIDOS) : fluidos;
		this.capacidade = capacidade;
		this.reservatorios = reservatorios;
	}

	public SyncFluidosRedePacket(RegistryFriendlyByteBuf buf) {
		this.capacidade = buf.readVarLong();
		this.reservatorios = buf.readVarInt();
		// The reader applies the same cap to the declared count.
		int n = Math.min(MAX_FLUIDOS, buf.readVarInt());
		this.fluidos = new ArrayList<>(n);
		for (int i = 0; i < n; i++) {
			FluidStack modelo = FluidStack.OPTIONAL_STREAM_CODEC.decode(buf);
			long mb = buf.readVarLong();
			// An entry with an empty model is dropped, but its mB is still read, so the following
			// entries stay aligned.
			if (!modelo.isEmpty()) fluidos.add(new RedeFluidos.FluidoRede(modelo, mb));
		}
	}

	public void toBytes(RegistryFriendlyByteBuf buf) {
		buf.writeVarLong(capacidade);
		buf.writeVarInt(reservatorios);
		buf.writeVarInt(fluidos.size());
		for (RedeFluidos.FluidoRede f : fluidos) {
			// The model is sent with amount 1 and the real amount goes as a varlong, so amounts
			// beyond int range survive.
			FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, f.modelo().copyWithAmount(1));
			buf.writeVarLong(f.mb());
		}
	}

	/** Assinatura da vista; nunca devolve 0. */
	public static int hash(List<RedeFluidos.FluidoRede> fluidos, long capacidade, int reservatorios) {
		// For an empty list with capacity 0 and 3 reservoirs this gives 17 + 0·31 + 3 = 20. Each
		// fluid then folds in its fluid-and-components hash and its amount.
		int h = 17 + Long.hashCode(capacidade) * 31 + reservatorios;
		for (RedeFluidos.FluidoRede f : fluidos) {
			h = h * 31 + FluidStack.hashFluidAndComponents(f.modelo());
			h = h * 31 + Long.hashCode(f.mb());
		}
		return h == 0 ? 1 : h;
	}

	public void handle(IPayloadContext context) {
		context.enqueueWork(() ->
				PainelFluidosTerminal.receber(fluidos, capacidade, reservatorios));
	}
}
