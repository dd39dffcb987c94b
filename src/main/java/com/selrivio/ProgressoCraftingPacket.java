/*
 * Carries a snapshot of crafting tasks, recently made items, an optional per-task detail view,
 * stock rules and reserved items to the receiving side as a custom payload. One constructor builds
 * the snapshot from live TarefaCrafting objects, and toBytes serializes it. The buffer constructor
 * reads the fields back in exactly the order toBytes writes them, so any change to one must be
 * mirrored in the other. On arrival, handle queues work that stores every list in static fields of
 * TerminalVisaoScreen and then raises a flag marking a fresh sync.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public class ProgressoCraftingPacket implements CustomPacketPayload {
    /**
     * Identifier under which this payload type is registered and dispatched.
     */
    public static final Type<ProgressoCraftingPacket> TYPE =
            new Type<>(SelriVio.id("progresso_crafting_packet"));

    /**
     * ofMember wires toBytes as the encoder and the buffer constructor as the decoder, so those
     * two methods form a single wire format.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ProgressoCraftingPacket> STREAM_CODEC =
            StreamCodec.ofMember(ProgressoCraftingPacket::toBytes, ProgressoCraftingPacket::new);

    /**
     * Immutable copy of one queued task's state, so the payload does not hold on to the
     * TarefaCrafting objects it was built from.
     */
    public static final class InfoTarefa {
        public final int id;
        public final ItemStack alvo;
        public final int quantidade;
        public final long feitos;
        public final long total;
        public final int estado;
        public final ItemStack maquina;
        public final boolean pausada;
        public final int entregue;
        public final boolean automatica;

        public InfoTarefa(int id, ItemStack alvo, int quantidade, long feitos, long total, int estado, ItemStack maquina, boolean pausada, int entregue, boolean automatica) {
            this.automatica = automatica;
            this.id = id;
            this.alvo = alvo;
            this.quantidade = quantidade;
            this.feitos = feitos;
            this.total = total;
            this.estado = estado;
            this.maquina = maquina;
            this.pausada = pausada;
            this.entregue = entregue;
        }
    }

    private final List<InfoTarefa> tarefas;
    private final List<ItemStack> recemCriados;

    /**
     * One step of the viewed task; saida and falta keep their real counts because they go through
     * escreverQualquer.
     */
    public record InfoEtapa(ItemStack saida, ItemStack maquina, int vezes, int feitos, int naMaquina, int maquinas, int estado, ItemStack falta, Component aviso) {
    }

    /**
     * Extra detail for a single task, sent only when a task is being viewed.
     */
    public record Detalhe(int id, int segundosRestantes, List<InfoEtapa> etapas, List<ItemStack> faltando, List<ItemStack> guardado) {
    }

    /**
     * One stock rule with its target amount, the amount currently in the network and the task it
     * spawned.
     */
    public record InfoRegra(ItemStack modelo, long alvo, long naRede, boolean ligada,
                            int estado, int idTarefa, ItemStack falta, int segundosParaTentar) {
    }

    private final List<InfoRegra> regras;

    @Nullable
    private final Detalhe detalhe;

    /**
     * Only the task queue is converted into new InfoTarefa objects; recemCriados, regras and
     * reservados are kept as the same list references the caller passed in.
     */
    public ProgressoCraftingPacket(List<TarefaCrafting> fila, List<ItemStack> recemCriados,
                                   @Nullable TarefaCrafting vista, List<InfoRegra> regras,
                                   List<ItemStack> reservados) {
        this.tarefas = new ArrayList<>();
        for (var t : fila) {
            tarefas.add(new InfoTarefa(t.id, t.alvo, t.quantidadePedida, t.craftsFeitos, t.craftsTotais,
                    t.estado, t.maquinaAtual(), t.pausada(), t.entregue(), t.automatica));
        }
        this.recemCriados = recemCriados;
        // A null vista yields no detail, which toBytes encodes as a single false flag.
        this.detalhe = vista == null ? null : new Detalhe(vista.id, vista.segundosRestantes(),
                vista.etapasParaTela(), vista.faltandoParaTela(), vista.guardadoParaTela(18));
        this.regras = regras;
        this.reservados = reservados;
    }

    /**
     * Declared after the constructor but still final, and assigned in both constructors.
     */
    private final List<ItemStack> reservados;

    public ProgressoCraftingPacket(RegistryFriendlyByteBuf buf) {
        // Each list on the wire is a varint length followed by its entries.
        int n = buf.readVarInt();
        this.tarefas = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            int id = buf.readVarInt();
            ItemStack alvo = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            int qtd = buf.readVarInt();
            long feitos = buf.readVarLong();
            long total = buf.readVarLong();
            int estado = buf.readVarInt();
            ItemStack maquina = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            boolean pausada = buf.readBoolean();
            int entregue = buf.readVarInt();
            boolean automatica = buf.readBoolean();
            tarefas.add(new InfoTarefa(id, alvo, qtd, feitos, total, estado, maquina, pausada, entregue, automatica));
        }
        int r = buf.readVarInt();
        this.recemCriados = new ArrayList<>(r);
        for (int i = 0; i < r; i++) {
            recemCriados.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        // The detail block is present only when this flag is true; otherwise detalhe stays null.
        if (buf.readBoolean()) {
            int id = buf.readVarInt();
            int seg = buf.readVarInt();
            int ne = buf.readVarInt();
            List<InfoEtapa> etapas = new ArrayList<>(ne);
            for (int i = 0; i < ne; i++) {
                // saida and falta use lerQualquer because they were written with escreverQualquer,
                // while maquina uses the plain codec; swapping one reader would shift every later
                // field.
                ItemStack saida = lerQualquer(buf);
                ItemStack maquina = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                int vezes = buf.readVarInt();
                int feitos = buf.readVarInt();
                int naMaquina = buf.readVarInt();
                int maquinas = buf.readVarInt();
                int estado = buf.readVarInt();
                ItemStack falta = lerQualquer(buf);
                // A missing warning becomes Component.empty(), so a decoded InfoEtapa never
                // carries a null aviso.
                Component aviso = buf.readBoolean()
                        ? ComponentSerialization.TRUSTED_STREAM_CODEC.decode(buf)
                        : Component.empty();
                etapas.add(new InfoEtapa(saida, maquina, vezes, feitos, naMaquina, maquinas, estado, falta, aviso));
            }
            // Java evaluates arguments left to right, so the first lerLista reads faltando and the
            // second reads guardado, matching the write order.
            this.detalhe = new Detalhe(id, seg, etapas, lerLista(buf), lerLista(buf));
        } else {
            this.detalhe = null;
        }
        int nr = buf.readVarInt();
        this.regras = new ArrayList<>(nr);
        for (int i = 0; i < nr; i++) {
            ItemStack modelo = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            // Left-to-right argument evaluation reads alvo, naRede, ligada, estado, idTarefa,
            // falta and segundosParaTentar in the same order toBytes writes them.
            regras.add(new InfoRegra(modelo, buf.readVarLong(), buf.readVarLong(), buf.readBoolean(),
                    buf.readVarInt(), buf.readVarInt(), lerQualquer(buf), buf.readVarInt()));
        }
        this.reservados = lerLista(buf);
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(tarefas.size());
        for (InfoTarefa t : tarefas) {
            buf.writeVarInt(t.id);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, t.alvo);
            buf.writeVarInt(t.quantidade);
            buf.writeVarLong(t.feitos);
            buf.writeVarLong(t.total);
            buf.writeVarInt(t.estado);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, t.maquina);
            buf.writeBoolean(t.pausada);
            buf.writeVarInt(t.entregue);
            buf.writeBoolean(t.automatica);
        }
        buf.writeVarInt(recemCriados.size());
        for (ItemStack s : recemCriados) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s);
        // The presence flag is written even when detalhe is null, so the reader always knows
        // whether a detail block follows.
        buf.writeBoolean(detalhe != null);
        if (detalhe != null) {
            buf.writeVarInt(detalhe.id());
            buf.writeVarInt(detalhe.segundosRestantes());
            buf.writeVarInt(detalhe.etapas().size());
            for (InfoEtapa e : detalhe.etapas()) {
                escreverQualquer(buf, e.saida());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, e.maquina());
                buf.writeVarInt(e.vezes());
                buf.writeVarInt(e.feitos());
                buf.writeVarInt(e.naMaquina());
                buf.writeVarInt(e.maquinas());
                buf.writeVarInt(e.estado());
                escreverQualquer(buf, e.falta());
                // A null or textless warning is sent as just false, so a component whose string is
                // empty arrives as Component.empty().
                boolean temAviso = e.aviso() != null && !e.aviso().getString().isEmpty();
                buf.writeBoolean(temAviso);
                if (temAviso) ComponentSerialization.TRUSTED_STREAM_CODEC.encode(buf, e.aviso());
            }
            escreverLista(buf, detalhe.faltando());
            escreverLista(buf, detalhe.guardado());
        }
        buf.writeVarInt(regras.size());
        for (InfoRegra r : regras) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, r.modelo());
            buf.writeVarLong(r.alvo());
            buf.writeVarLong(r.naRede());
            buf.writeBoolean(r.ligada());
            buf.writeVarInt(r.estado());
            buf.writeVarInt(r.idTarefa());
            escreverQualquer(buf, r.falta());
            buf.writeVarInt(r.segundosParaTentar());
        }
        escreverLista(buf, reservados);
    }

    // Envia o item com contagem 1 e a contagem real separada, como varint.
    private static void escreverQualquer(RegistryFriendlyByteBuf buf, ItemStack s) {
        // An empty stack is written as EMPTY with a count of 0; otherwise a stack of 300 is
        // written as a one-item copy followed by the varint 300.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1));
        buf.writeVarInt(s.isEmpty() ? 0 : s.getCount());
    }

    private static ItemStack lerQualquer(RegistryFriendlyByteBuf buf) {
        ItemStack s = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        int n = buf.readVarInt();
        // The real count is restored only for non-empty stacks, and a received count of 0 or below
        // is raised to 1, so a non-empty item never comes back with a zero count.
        if (!s.isEmpty()) s.setCount(Math.max(1, n));
        return s;
    }

    private static void escreverLista(RegistryFriendlyByteBuf buf, List<ItemStack> l) {
        // Length prefix first, so lerLista knows how many escreverQualquer entries to read.
        buf.writeVarInt(l.size());
        for (ItemStack s : l) escreverQualquer(buf, s);
    }

    private static List<ItemStack> lerLista(RegistryFriendlyByteBuf buf) {
        // Every entry is read with lerQualquer, so lists keep counts above one item.
        int n = buf.readVarInt();
        List<ItemStack> l = new ArrayList<>(n);
        for (int i = 0; i < n; i++) l.add(lerQualquer(buf));
        return l;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void handle(IPayloadContext context) {
        // The lambda runs later through enqueueWork; it assigns the five lists by reference and
        // sets recebeuNovaSincronizacao only after all of them are in place.
        context.enqueueWork(() -> {
            TerminalVisaoScreen.TAREFAS_CRAFTING = tarefas;
            TerminalVisaoScreen.RECEM_CRIADOS = recemCriados;
            TerminalVisaoScreen.DETALHE_ENCOMENDA = detalhe;
            TerminalVisaoScreen.REGRAS_ESTOQUE = regras;
            TerminalVisaoScreen.RESERVADOS = reservados;
            TerminalVisaoScreen.recebeuNovaSincronizacao = true;
        });
    }
}
