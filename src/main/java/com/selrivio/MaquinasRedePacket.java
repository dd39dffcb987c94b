/*
 * Network payload that sends the client a list of output items and a status record for each
 * machine. The screen receives it on the main thread. toBytes and the buffer constructor must read
 * and write the fields in exactly the same order. hash gives a combined int over the same data.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MaquinasRedePacket implements CustomPacketPayload {
    public static final Type<MaquinasRedePacket> TYPE = new Type<>(SelriVio.id("maquinas_rede_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MaquinasRedePacket> STREAM_CODEC =
            StreamCodec.ofMember(MaquinasRedePacket::toBytes, MaquinasRedePacket::new);

    /**
     * estado takes one of these three values. marcas is a bit set made from the flags; for
     * example, EM_ENCOMENDA | ENERGIA = 5.
     */
    public static final int PARADA = 0, TRABALHANDO = 1, INSTANTANEA = 2;
    public static final int EM_ENCOMENDA = 0b001, FOGUX = 0b010, ENERGIA = 0b100;

    /**
     * Caps both lists so that a large network cannot produce an oversized packet.
     */
    private static final int MAX_SAIDAS = 4096;
    private static final int MAX_MAQUINAS = 256;

    private final List<ItemStack> saidas;
    private final List<Info> maquinas;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public record Info(ItemStack icone, ItemStack entrada, ItemStack saida, int progresso, int estado, int marcas) {}

    public MaquinasRedePacket(List<ItemStack> saidas, List<Info> maquinas) {
        // When a list is over its cap, subList keeps a view of the first entries of the caller's
        // list rather than a copy.
        this.saidas = saidas.size() > MAX_SAIDAS ? saidas.subList(0, MAX_SAIDAS) : saidas;
        this.maquinas = maquinas.size() > MAX_MAQUINAS ? maquinas.subList(0, MAX_MAQUINAS) : maquinas;
    }

    public MaquinasRedePacket(RegistryFriendlyByteBuf buf) {
        int n = buf.readVarInt();
        this.saidas = new ArrayList<>(n);
        // Outputs were written with count 1, so they decode as single items. Only their identity
        // matters.
        for (int i = 0; i < n; i++) saidas.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        int m = buf.readVarInt();
        this.maquinas = new ArrayList<>(m);
        for (int i = 0; i < m; i++) {
            ItemStack icone = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            ItemStack entrada = lerComQtd(buf);
            ItemStack saida = lerComQtd(buf);
            maquinas.add(new Info(icone, entrada, saida,
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
        }
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(saidas.size());
        // Each output is sent as a one-item copy, which drops its real count.
        for (ItemStack s : saidas) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.copyWithCount(1));
        buf.writeVarInt(maquinas.size());
        for (Info i : maquinas) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, i.icone().copyWithCount(1));
            escreverComQtd(buf, i.entrada());
            escreverComQtd(buf, i.saida());
            buf.writeVarInt(i.progresso());
            buf.writeVarInt(i.estado());
            buf.writeVarInt(i.marcas());
        }
    }

    private static void escreverComQtd(RegistryFriendlyByteBuf buf, ItemStack s) {
        // Writes the stack as a single item and then its real count as a separate varint. An empty
        // stack writes EMPTY and 0.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1));
        buf.writeVarInt(s.isEmpty() ? 0 : s.getCount());
    }

    private static ItemStack lerComQtd(RegistryFriendlyByteBuf buf) {
        ItemStack s = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        int q = buf.readVarInt();
        // Non-empty stacks get a count of at least 1, so q = 0 becomes 1. An empty stack stays
        // empty whatever q says.
        if (!s.isEmpty()) s.setCount(Math.max(1, q));
        return s;
    }

    public static int hash(List<ItemStack> saidas, List<Info> maquinas) {
        int h = saidas.size();
        // Outputs contribute only their item type, not counts or components.
        for (ItemStack s : saidas) h = h * 31 + s.getItem().hashCode();
        for (Info i : maquinas) {
            h = h * 31 + i.icone().getItem().hashCode();
            // Counts and fields get distinct weights (7, 13, 3, 101, 1009) so that swapped values
            // change the result. The int arithmetic wraps on overflow.
            h = h * 31 + i.entrada().getItem().hashCode() + i.entrada().getCount() * 7;
            h = h * 31 + i.saida().getItem().hashCode() + i.saida().getCount() * 13;
            h = h * 31 + i.progresso() * 3 + i.estado() * 101 + i.marcas() * 1009;
        }
        return h;
    }

    public void handle(IPayloadContext context) {

        // Defers the update to the main thread instead of the network thread.
        context.enqueueWork(() -> TerminalVisaoScreen.receberMaquinas(saidas, maquinas));
    }
}
