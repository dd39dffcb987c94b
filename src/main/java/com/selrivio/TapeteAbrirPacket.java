package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Servidor -> cliente: abre a camera do tapete em qualquer um dos dois modos.
 *
 * <ul>
 *   <li>{@link #VIAGEM} - abre o mapa para escolher o destino da viagem;</li>
 *   <li>{@link #RENOMEAR} - abre so o editor do nome (Shift+clique).</li>
 * </ul>
 */
public class TapeteAbrirPacket implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<TapeteAbrirPacket> TYPE =
		new CustomPacketPayload.Type<>(SelriVio.id("tapete_abrir"));

	public static final StreamCodec<RegistryFriendlyByteBuf, TapeteAbrirPacket> STREAM_CODEC =
		StreamCodec.ofMember(TapeteAbrirPacket::toBytes, TapeteAbrirPacket::new);

	public static final int VIAGEM = 0;
	public static final int RENOMEAR = 1;

	/** Limite de destinos escritos/lidos no pacote. */
	private static final int MAX_DESTINOS = 512;

	public final int modo;
	/** Tapete de onde o jogador abriu. */
	public final BlockPos origem;
	/** Nome atual do tapete de origem (para o editor do RENOMEAR). */
	public final String nome;
	public final List<Destino> destinos;
	/** Recarga (cooldown) da viagem. */
	public final int recarga;

	/** Um destino do mapa: em que dimensao, onde, e o nome mostrado. */
	public record Destino(ResourceLocation dim, BlockPos pos, String nome) {}

	public TapeteAbrirPacket(int modo, BlockPos origem, String nome, List<Destino> destinos, int recarga) {
		this.modo = modo;
		this.origem = origem;
		this.nome = nome;
		this.destinos = destinos;
		this.recarga = recarga;
	}

	public TapeteAbrirPacket(RegistryFriendlyByteBuf buf) {
		// Read order must match toBytes field for field: modo, origem, nome, count, entries,
		// recarga.
		this.modo = buf.readVarInt();
		this.origem = buf.readBlockPos();
		// Names longer than 64 chars fail on write, so callers must keep nome and destination
		// names within that limit.
		this.nome = buf.readUtf(64);
		// The count is capped at MAX_DESTINOS, the same cap toBytes applies, so a well-formed
		// packet never holds more entries than are read here.
		int n = Math.min(buf.readVarInt(), MAX_DESTINOS);
		List<Destino> l = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			l.add(new Destino(buf.readResourceLocation(), buf.readBlockPos(), buf.readUtf(64)));
		}
		this.destinos = l;
		this.recarga = buf.readVarInt();
	}

	public void toBytes(RegistryFriendlyByteBuf buf) {
		buf.writeVarInt(this.modo);
		buf.writeBlockPos(this.origem);
		buf.writeUtf(this.nome, 64);
		// Only the first MAX_DESTINOS entries are sent; the reader's loop relies on this count
		// matching the entries that follow.
		int n = Math.min(this.destinos.size(), MAX_DESTINOS);
		buf.writeVarInt(n);
		for (int i = 0; i < n; i++) {
			Destino d = this.destinos.get(i);
			buf.writeResourceLocation(d.dim());
			buf.writeBlockPos(d.pos());
			buf.writeUtf(d.nome(), 64);
		}
		buf.writeVarInt(this.recarga);
	}

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public void handle(IPayloadContext ctx) {
		// Runs on the client main thread, since the camera touches game state that the network
		// thread must not.
		ctx.enqueueWork(() -> TapeteCameraCliente.receber(this));
	}
}
