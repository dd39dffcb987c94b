package com.selrivio;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Tecla do terminal (V): o servidor procura o terminal sem fio do jogador e abre-o remotamente.
 * Sem carga; o pacote só diz "abre".
 */
public class AbrirTerminalPacket implements CustomPacketPayload {

    public static final Type<AbrirTerminalPacket> TYPE =
            new Type<>(SelriVio.id("abrir_terminal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AbrirTerminalPacket> STREAM_CODEC =
            StreamCodec.ofMember((pacote, buf) -> { }, buf -> new AbrirTerminalPacket());

    public AbrirTerminalPacket() {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            ItemStack terminal = procurarTerminal(p);
            if (terminal.isEmpty()) {
                p.displayClientMessage(Component.translatable("selrivio.terminal_sem_fio.nenhum_terminal"), true);
                return;
            }
            TerminalSemFioItem.abrirRemotamente(p, terminal);
        });
    }

    /**
     * A mesma ordem dos comandos: o slot do Curios, depois o primeiro terminal do inventário e,
     * por último, um terminal vinculado guardado nos dragões do jogador.
     */
    static ItemStack procurarTerminal(ServerPlayer p) {
        ItemStack term = CuriosCompat.procurarTerminal(p);
        if (term.getItem() instanceof TerminalSemFioItem) return term;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).getItem() instanceof TerminalSemFioItem) return p.getInventory().getItem(i);
        }
        for (ItemStack t : Dragoes.terminais(p)) {
            if (DadosItem.tem(t, "RedeX")) return t;
        }
        return ItemStack.EMPTY;
    }
}
