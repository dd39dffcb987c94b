/*
 * Carries a client's autocrafting order to the server: the item stack, a quantity, a block
 * position, an optional recipe string and a remember flag. The codec writes fields in toBytes and
 * reads them back in the buffer constructor in the same order. On the server, handle queues its
 * work on the main thread. There it requires a ServerPlayer, a positive quantity and a terminal
 * the player has open. It then updates or clears the remembered recipe for the item, places the
 * order, and reports success, an error or the missing materials in chat. Last, it returns the plan
 * and the remembered recipe in a PlanoRespostaPacket.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class AutocraftingPacket implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<AutocraftingPacket> TYPE = new CustomPacketPayload.Type<>(
			SelriVio.id("autocrafting_packet")
	);

	/**
	 * Encoding and decoding must keep one field order: stack, int quantity, block position, recipe
	 * string capped at 512 characters, boolean.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AutocraftingPacket> STREAM_CODEC = StreamCodec.ofMember(
			AutocraftingPacket::toBytes,
			AutocraftingPacket::new
	);

	private final ItemStack itemParaFabricar;
	private final int quantidade;
	private final BlockPos observadorPos;
	/** a receita escolhida; vazio = padrão */
	private final String receita;
	/**
	 * true: lembra a receita escolhida daquele item;
	 * false: esquece a receita lembrada.
	 */
	private final boolean lembrar;

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public AutocraftingPacket(ItemStack itemParaFabricar, int quantidade, BlockPos observadorPos,
			String receita, boolean lembrar) {
		this.itemParaFabricar = itemParaFabricar;
		this.quantidade = quantidade;
		this.observadorPos = observadorPos;
		// Null becomes empty so toBytes can always write it; empty means no recipe was chosen.
		this.receita = receita == null ? "" : receita;
		this.lembrar = lembrar;
	}

	public AutocraftingPacket(RegistryFriendlyByteBuf pkt) {
		this.itemParaFabricar = ItemStack.OPTIONAL_STREAM_CODEC.decode(pkt);
		this.quantidade = pkt.readInt();
		this.observadorPos = pkt.readBlockPos();
		this.receita = pkt.readUtf(512);
		this.lembrar = pkt.readBoolean();
	}

	public void toBytes(RegistryFriendlyByteBuf pkt) {
		ItemStack.OPTIONAL_STREAM_CODEC.encode(pkt, this.itemParaFabricar);
		pkt.writeInt(this.quantidade);
		pkt.writeBlockPos(this.observadorPos);
		pkt.writeUtf(this.receita, 512);
		pkt.writeBoolean(this.lembrar);
	}

	public void handle(IPayloadContext ctx) {
		ctx.enqueueWork(() -> {
			// só vale para jogador no servidor
			ServerPlayer player = ctx.player() instanceof ServerPlayer sp ? sp : null;
			if (player == null || this.quantidade <= 0) {
				return;
			}

			// precisa ter um terminal aberto pra receber a encomenda
			var base = ObservadorAstraBlockEntity.doTerminalAberto(player);
			if (base == null) {
				return;
			}

			// prefere a receita escolhida; vazio = única/padrão
			boolean escolheuUma = !this.receita.isEmpty() && !this.receita.equals("auto");
			// A named recipe with lembrar true is stored. lembrar false, or the string "auto",
			// clears the stored one. lembrar true with an empty recipe leaves the stored choice
			// unchanged.
			if (this.lembrar && escolheuUma) {
				base.lembrarReceita(this.itemParaFabricar.getItem(), this.receita);
			} else if (!this.lembrar || this.receita.equals("auto")) {
				base.lembrarReceita(this.itemParaFabricar.getItem(), null);
			}

			// An empty recipe is passed as null, while "auto" is passed through as written.
			PlanejadorCrafting.Resultado plano = base.encomendar(player.getUUID(), this.itemParaFabricar, this.quantidade,
					this.receita.isEmpty() ? null : this.receita);
			Component desc = this.itemParaFabricar.getHoverName();

			if (plano.ok) {
				player.displayClientMessage(Component.translatable(
						"selrivio.autocrafting.terminal_astra_na_fila_sx", this.quantidade, desc,
						plano.craftsTotais), true);
			} else if (plano.erro != null && plano.faltando.isEmpty()) {
				// erro sem lista de materiais faltando
				player.sendSystemMessage(Component.translatable("selrivio.autocrafting.terminal_astra_s_s",
						Component.translatable(plano.erro), desc));
			} else {
				// faltam MATERIAIS: lista o que e pra que, pra você saber o que farmar
				MutableComponent msg = Component.translatable("selrivio.autocrafting.faltam_materiais", desc);
				// Caps the chat list: with 7 missing stacks, entries 0 to 4 are shown, then the
				// "and more" text with 7 - 5 = 2.
				final int max = 5;
				for (int i = 0; i < plano.faltando.size(); i++) {
					if (i >= max) {
						msg.append(Component.translatable("selrivio.autocrafting.e_mais",
								plano.faltando.size() - max));
						break;
					}
					ItemStack falta = plano.faltando.get(i);
					msg.append(Component.literal("§f" + falta.getCount() + "x ")).append(falta.getHoverName());
					// paraQue is matched by index and may be shorter than faltando; absent entries
					// become EMPTY and skip the purpose clause.
					ItemStack paraQue = i < plano.paraQue.size() ? plano.paraQue.get(i) : ItemStack.EMPTY;
					if (!paraQue.isEmpty()) {
						msg.append(Component.translatable("selrivio.autocrafting.para", paraQue.getHoverName()));
					}
					// The separator is appended after every listed entry, the last one included.
					msg.append(Component.literal("§c, "));
				}
				player.sendSystemMessage(msg);
			}

			// devolve o plano e a receita lembrada ao cliente
			ModMessages.sendToPlayer(new PlanoRespostaPacket(-1, plano,
					base.receitaLembrada(this.itemParaFabricar.getItem())), player);
		});
	}
}
