/*
 * Carries a server-computed crafting plan to the client. The server constructor copies a
 * PlanejadorCrafting.Resultado, capping each list and pruning the tree. toBytes writes the fields
 * in a fixed order, and the buffer constructor reads them back in that same order. handle then
 * passes the decoded packet to TerminalVisaoScreen. Item stacks travel as a one-count stack
 * followed by a separate varint count, through escreverComQuantidade and lerComQuantidade.
 */
package com.selrivio;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

/**
 * Servidor -> cliente: o plano de craft de UM pedido do armazém.
 *
 * <p>Tudo viaja como {@link ItemStack}. Listas e árvore são limitadas na montagem.</p>
 */
public class PlanoRespostaPacket implements CustomPacketPayload {

    public static final Type<PlanoRespostaPacket> TYPE = new Type<>(SelriVio.id("plano_resposta_packet"));

    /**
     * The codec ties toBytes to the buffer constructor, so any added or reordered field must be
     * changed in both places in the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlanoRespostaPacket> STREAM_CODEC =
            StreamCodec.ofMember(PlanoRespostaPacket::toBytes, PlanoRespostaPacket::new);

    /**
     * These caps apply only when the server builds the packet; the decoder accepts whatever counts
     * arrive.
     */
    private static final int MAX_FALTANDO    = 32; // matérias-primas faltando
    private static final int MAX_LISTA       = 45; // usaDaRede e aFabricar
    /**
     * At most 8 alternatives are sent, each showing at most 6 entries.
     */
    private static final int MAX_ALTERNATIVAS = 8;
    private static final int MAX_ENTRADAS_ALTERNATIVA = 6;

    /** Correlação com o {@link PedirPlanoPacket}. */
    public final int idPedido;
    /**
     * Copied from the plan; when false, erro normally holds the reason.
     */
    public final boolean ok;
    /** Mensagem de erro; vazia quando não há. */
    public final String erro;
    /** Total de crafts do plano. */
    public final long craftsTotais;
    /** O que faltou, e para quê. */
    public final List<ItemStack> faltando;
    /**
     * The constructor pads this list with EMPTY up to the size of faltando, so toBytes can call
     * paraQue.get(i) for every index of faltando.
     */
    public final List<ItemStack> paraQue;    // par-a-par com `faltando`
    /** O que é tirado da rede, com a durabilidade total a gastar. */
    public final List<ItemStack> usaDaRede;
    /**
     * The value is an int clamped from the plan's long total, and is 0 when the plan has no entry
     * for that item type.
     */
    public final List<Integer> durabilidade; // par-a-par com `usaDaRede`
    /** O que fabricar, com a máquina de cada um (vazio = manual). */
    public final List<ItemStack> aFabricar;
    public final List<ItemStack> aFabricarMaquina; // par-a-par com `aFabricar`
    /** As receitas alternativas do painel. */
    public final List<Alternativa> alternativas;
    /** Id da receita efetivamente usada ("" = nenhuma). */
    public final String receitaUsada;
    /** Receita lembrada para o item — "" se nenhuma. */
    public final String receitaLembrada;
    /**
     * A ÁRVORE do plano (um nó por craft, com a máquina de cada), podada em {@link #MAX_NOS_ARVORE} nós;
     * ausente quando o plano não tem árvore.
     */
    public final @Nullable PlanejadorCrafting.No arvore;

    /**
     * A budget counted in copied nodes. podar spends one unit per node, so the sent tree holds at
     * most 700 nodes.
     */
    private static final int MAX_NOS_ARVORE = 700;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /** Uma alternativa pronta para o desenho do painel (entradas = um ItemStack por entrada, com a quantidade). */
    public record Alternativa(String chave, ItemStack maquina, List<ItemStack> entradas, ItemStack saida) {}

    /** Servidor: preenche a partir do plano calculado. */
    public PlanoRespostaPacket(int idPedido, PlanejadorCrafting.Resultado plano, @Nullable String lembrada) {
        // A single-element array is passed so every recursive podar call draws from one shared
        // counter rather than a per-branch copy.
        this.arvore = plano.arvore == null ? null : podar(plano.arvore, new int[]{ MAX_NOS_ARVORE });
        this.idPedido = idPedido;
        this.ok = plano.ok;
        this.erro = plano.erro == null ? "" : plano.erro;
        this.craftsTotais = plano.craftsTotais;

        // If the plan reports 40 missing items, only the first 32 are kept; the result is copied
        // into a new list in either case.
        this.faltando = new ArrayList<>(plano.faltando.size() > MAX_FALTANDO ? plano.faltando.subList(0, MAX_FALTANDO) : plano.faltando);
        this.paraQue = new ArrayList<>(this.faltando.size());
        for (int i = 0; i < faltando.size(); i++) {
            this.paraQue.add(i < plano.paraQue.size() ? plano.paraQue.get(i) : ItemStack.EMPTY);
        }

        // Cada item da rede com a durabilidade gasta do seu tipo.
        this.usaDaRede = new ArrayList<>();
        this.durabilidade = new ArrayList<>();
        for (ItemStack s : plano.usaDaRede) {
            // Both lists grow in the same iteration, so they always stay the same length.
            if (this.usaDaRede.size() >= MAX_LISTA) break;
            this.usaDaRede.add(s);
            // Durability is looked up by Item, not by stack, so two stacks of the same item report
            // the same total.
            Long d = plano.durabilidadeGasta.get(s.getItem());
            this.durabilidade.add(d == null ? 0 : (int) Math.min(Integer.MAX_VALUE, d));
        }

        this.aFabricar = new ArrayList<>();
        this.aFabricarMaquina = new ArrayList<>();
        // Stops at 45 entries or at the plan's size. A missing machine becomes EMPTY, which the
        // field comment treats as a manual craft.
        for (int i = 0; i < plano.aFabricar.size() && i < MAX_LISTA; i++) {
            this.aFabricar.add(plano.aFabricar.get(i));
            this.aFabricarMaquina.add(i < plano.aFabricarMaquina.size() ? plano.aFabricarMaquina.get(i) : ItemStack.EMPTY);
        }

        this.alternativas = new ArrayList<>();
        for (ReceitaRede r : plano.alternativas) {
            if (alternativas.size() >= MAX_ALTERNATIVAS) break;
            List<ItemStack> ents = new ArrayList<>();
            for (ReceitaRede.Entrada e : r.entradas()) {
                if (ents.size() >= MAX_ENTRADAS_ALTERNATIVA) break;
                // Only the first item that matches the ingredient is shown. Ingredients that match
                // no items are skipped, so an alternative can list fewer entries than its recipe
                // has. The displayed count is at least 1.
                ItemStack[] c = e.ingrediente().getItems();
                if (c.length > 0) ents.add(c[0].copyWithCount(Math.max(1, e.quantidade())));
            }
            // The machine icon is reduced to a count of 1 and the output is copied, so the packet
            // does not hold the recipe's own stacks.
            alternativas.add(new Alternativa(r.chave(), r.iconeMaquina().copyWithCount(1), ents, r.saida().copy()));
        }

        this.receitaUsada = plano.receitaUsada == null ? "" : plano.receitaUsada;
        this.receitaLembrada = lembrada == null ? "" : lembrada;
    }

    /** Cliente: decodifica o fio no mesmo formato (espelho do toBytes). */
    public PlanoRespostaPacket(RegistryFriendlyByteBuf buf) {
        // Every read below must follow the exact sequence used by toBytes; a single mismatch
        // shifts all later fields.
        this.idPedido = buf.readVarInt();
        this.ok = buf.readBoolean();
        this.erro = buf.readUtf(256);
        this.craftsTotais = buf.readVarLong();

        // Each list pair is sized from one written count and read interleaved, which keeps the
        // pairs aligned by index.
        int n = buf.readVarInt();
        this.faltando = new ArrayList<>(n);
        this.paraQue = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            this.faltando.add(lerComQuantidade(buf));
            this.paraQue.add(lerComQuantidade(buf));
        }

        n = buf.readVarInt();
        this.usaDaRede = new ArrayList<>(n);
        this.durabilidade = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            this.usaDaRede.add(lerComQuantidade(buf));
            this.durabilidade.add(buf.readVarInt());
        }

        n = buf.readVarInt();
        this.aFabricar = new ArrayList<>(n);
        this.aFabricarMaquina = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            this.aFabricar.add(lerComQuantidade(buf));
            // The machine is read with the plain codec and has no separate count, unlike the
            // crafted item.
            this.aFabricarMaquina.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }

        n = buf.readVarInt();
        this.alternativas = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String chave = buf.readUtf(512);
            ItemStack maquina = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
            int k = buf.readVarInt();
            List<ItemStack> ents = new ArrayList<>(k);
            for (int j = 0; j < k; j++) ents.add(lerComQuantidade(buf));
            alternativas.add(new Alternativa(chave, maquina, ents, lerComQuantidade(buf)));
        }

        this.receitaUsada = buf.readUtf(512);
        this.receitaLembrada = buf.readUtf(512);
        // A presence flag comes before the tree, so a null tree costs one boolean.
        this.arvore = buf.readBoolean() ? lerNo(buf) : null;
    }

    /** Cópia limitada a um orçamento de nós (descendo em profundidade, guloso). */
    private static PlanejadorCrafting.No podar(PlanejadorCrafting.No n, int[] orc) {
        // The budget is spent before copying, and the children loop stops once it reaches zero.
        // The walk is depth-first, so earlier branches are kept whole and later siblings are
        // dropped. With a budget of 700, the copy stops at the 700th node.
        orc[0]--;
        PlanejadorCrafting.No c = new PlanejadorCrafting.No(n.item, n.qtd, n.maquina, n.tipo, n.vezes);
        for (PlanejadorCrafting.No f : n.filhos) {
            if (orc[0] <= 0) break;
            c.filhos.add(podar(f, orc));
        }
        return c;
    }

    /**
     * Writes pre-order: item, qtd, maquina, tipo, vezes, the child count, and then each child
     * recursively. lerNo reads in the same order.
     */
    private static void escreverNo(RegistryFriendlyByteBuf buf, PlanejadorCrafting.No n) {
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, n.item);
        buf.writeVarLong(n.qtd);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, n.maquina);
        buf.writeVarInt(n.tipo);
        buf.writeVarInt(n.vezes);
        buf.writeVarInt(n.filhos.size());
        for (PlanejadorCrafting.No f : n.filhos) escreverNo(buf, f);
    }

    private static PlanejadorCrafting.No lerNo(RegistryFriendlyByteBuf buf) {
        ItemStack item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        long qtd = buf.readVarLong();
        ItemStack maquina = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        // Java evaluates arguments left to right, so tipo is read before vezes, matching the write
        // order.
        PlanejadorCrafting.No n = new PlanejadorCrafting.No(item, qtd, maquina, buf.readVarInt(), buf.readVarInt());
        int k = buf.readVarInt();
        for (int i = 0; i < k; i++) n.filhos.add(lerNo(buf));
        return n;
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(idPedido);
        buf.writeBoolean(ok);
        // The string is truncated to 256 characters so it stays within the limit passed to
        // writeUtf and read back by readUtf(256).
        buf.writeUtf(erro.length() > 256 ? erro.substring(0, 256) : erro, 256);
        buf.writeVarLong(craftsTotais);

        buf.writeVarInt(faltando.size());
        for (int i = 0; i < faltando.size(); i++) {
            escreverComQuantidade(buf, faltando.get(i));
            escreverComQuantidade(buf, paraQue.get(i));
        }

        buf.writeVarInt(usaDaRede.size());
        for (int i = 0; i < usaDaRede.size(); i++) {
            escreverComQuantidade(buf, usaDaRede.get(i));
            buf.writeVarInt(durabilidade.get(i));
        }

        buf.writeVarInt(aFabricar.size());
        for (int i = 0; i < aFabricar.size(); i++) {
            escreverComQuantidade(buf, aFabricar.get(i));
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, aFabricarMaquina.get(i));
        }

        buf.writeVarInt(alternativas.size());
        for (Alternativa a : alternativas) {
            // The same truncation protects the 512 limit used by readUtf for the key.
            buf.writeUtf(a.chave().length() > 512 ? a.chave().substring(0, 512) : a.chave(), 512);
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, a.maquina());
            buf.writeVarInt(a.entradas().size());
            for (ItemStack s : a.entradas()) escreverComQuantidade(buf, s);
            escreverComQuantidade(buf, a.saida());
        }

        buf.writeUtf(receitaUsada.length() > 512 ? receitaUsada.substring(0, 512) : receitaUsada, 512);
        buf.writeUtf(receitaLembrada.length() > 512 ? receitaLembrada.substring(0, 512) : receitaLembrada, 512);
        // The null check is repeated so the flag and the optional tree are written together.
        buf.writeBoolean(arvore != null);
        if (arvore != null) escreverNo(buf, arvore);
    }

    /** Escreve o item à unidade e a contagem à parte, como varint. */
    private static void escreverComQuantidade(RegistryFriendlyByteBuf buf, ItemStack s) {
        // The count is carried only by the varint. For example, 300 iron is written as a one-item
        // stack followed by 300, and an empty stack is written as EMPTY followed by 0.
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, s.isEmpty() ? ItemStack.EMPTY : s.copyWithCount(1));
        buf.writeVarInt(s.isEmpty() ? 0 : s.getCount());
    }

    private static ItemStack lerComQuantidade(RegistryFriendlyByteBuf buf) {
        ItemStack s = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        int n = buf.readVarInt();
        // An empty stack is left untouched, so reading a 0 count keeps it EMPTY.
        if (!s.isEmpty()) s.setCount(n);
        return s;
    }

    public void handle(IPayloadContext context) {
        // The work is queued on the client's main thread. The screen receives the whole packet and
        // can match idPedido against the request it sent.
        context.enqueueWork(() -> TerminalVisaoScreen.receberPlano(this));
    }
}
