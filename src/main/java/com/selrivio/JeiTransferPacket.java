package com.selrivio;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * "Transferir para a Grelha": o JEI manda as opções de cada espaço da receita, limitadas a um
 * TETO. Quem DECIDE é o servidor: para cada espaço tira uma unidade da opção com mais estoque
 * (inventário do jogador + rede) e, se nenhuma for achada, tenta descomprimir da rede.
 */
public class JeiTransferPacket implements CustomPacketPayload {

    public static final Type<JeiTransferPacket> TYPE = new Type<>(SelriVio.id("jei_transfer_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, JeiTransferPacket> STREAM_CODEC =
            StreamCodec.ofMember(JeiTransferPacket::toBytes, JeiTransferPacket::new);

    /** Teto de opções por espaço — defesa contra pacote forjado. */
    public static final int MAX_OPCOES = 64;

    private final BlockPos pos;
    /** Por espaço da receita: as OPÇÕES aceitas naquele espaço. */
    private final List<List<ItemStack>> opcoesPorEspaco;

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public JeiTransferPacket(BlockPos pos, List<List<ItemStack>> opcoesPorEspaco) {
        this.pos = pos;
        this.opcoesPorEspaco = opcoesPorEspaco;
    }

    /**
     * Counts read from the wire are clamped to at most 9 slots and MAX_OPCOES options each, so a
     * forged count can't size huge lists. Empty stacks decode fine and are filtered in handle.
     */
    public JeiTransferPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        int espacos = Math.min(9, buf.readVarInt());
        this.opcoesPorEspaco = new ArrayList<>(espacos);
        for (int i = 0; i < espacos; i++) {
            int n = Math.min(MAX_OPCOES, buf.readVarInt());
            List<ItemStack> opcoes = new ArrayList<>(n);
            for (int j = 0; j < n; j++) opcoes.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
            opcoesPorEspaco.add(opcoes);
        }
    }

    /**
     * Encoding applies the same caps as decoding, so the counts written never exceed what the
     * reader accepts.
     */
    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        int espacos = Math.min(9, opcoesPorEspaco.size());
        buf.writeVarInt(espacos);
        for (int i = 0; i < espacos; i++) {
            List<ItemStack> opcoes = opcoesPorEspaco.get(i);
            int n = Math.min(MAX_OPCOES, opcoes.size());
            buf.writeVarInt(n);
            for (int j = 0; j < n; j++) ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, opcoes.get(j));
        }
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Acts only while the player still has a TerminalVisaoMenu open on a block entity that
            // is not removed; otherwise the request is ignored.
            ServerPlayer player = context.player() instanceof ServerPlayer sp ? sp : null;
            if (player == null) return;
            AbstractContainerMenu menu = player.containerMenu;
            if (!(menu instanceof TerminalVisaoMenu m)) return;
            ObservadorAstraBlockEntity o = m.blockEntity;
            if (o == null || o.isRemoved()) return;

            InventarioRede rede = o.getInventarioDaRede();
            // 1) A grelha volta toda pra rede (o que não couber vai ao inventário do jogador)
            //    ANTES de calcular qualquer estoque.
            for (int i = 0; i < 9; i++) {
                // Grid slot i is sent to the client as menu slot i + 1.
                ItemStack naGrelha = m.craftSlots.getItem(i);
                if (naGrelha.isEmpty()) continue;
                // Leftovers that the network rejects go back to the player, so clearing the grid
                // never deletes items.
                ItemStack resto = ItemHandlerHelper.insertItemStacked(rede, naGrelha, false);
                if (!resto.isEmpty()) player.getInventory().placeItemBackInInventory(resto);
                m.craftSlots.setItem(i, ItemStack.EMPTY);
                player.connection.send(new ClientboundContainerSetSlotPacket(
                        m.containerId, m.incrementStateId(), i + 1, ItemStack.EMPTY));
            }
            // 2) Pra cada espaço, tira uma unidade da primeira opção achada, na ordem de estoque.
            Map<String, List<ItemStack>> ordemPorOpcoes = new HashMap<>();
            for (int i = 0; i < Math.min(9, opcoesPorEspaco.size()); i++) {
                List<ItemStack> brutas = opcoesPorEspaco.get(i);
                List<ItemStack> opcoes = new ArrayList<>();
                for (ItemStack b : brutas) if (!b.isEmpty()) opcoes.add(b);
                if (opcoes.isEmpty()) continue;
                // A ordem (mais estoque primeiro) é calculada uma vez por conjunto de opções,
                // chaveado por item e componentes. Uma opção só dispensa ordenar.
                StringBuilder chave = new StringBuilder();
                for (ItemStack b : opcoes) {
                    // The key follows list order, so the same options listed in another order are
                    // sorted separately.
                    chave.append(BuiltInRegistries.ITEM.getKey(b.getItem())).append('#')
                         .append(b.getComponentsPatch().hashCode()).append(',');
                }
                List<ItemStack> ordem = ordemPorOpcoes.computeIfAbsent(chave.toString(), k -> {
                    // A single option is returned as is, skipping the stock scan.
                    if (opcoes.size() == 1) return opcoes;
                    // Junta o estoque fora do sort (uma varredura por opção) e ordena os índices.
                    List<Long> estoque = new ArrayList<>(opcoes.size());
                    for (ItemStack b : opcoes) estoque.add(quantoTem(player, rede, b));
                    List<Integer> idxs = new ArrayList<>();
                    for (int n = 0; n < opcoes.size(); n++) idxs.add(n);
                    // Negating the count sorts by descending stock, and List.sort is stable, so
                    // ties keep the JEI order. Example: stocks [3, 10, 3] give the order 1, 0, 2.
                    idxs.sort(Comparator.comparingLong(n -> -estoque.get(n)));
                    List<ItemStack> ord = new ArrayList<>(opcoes.size());
                    for (int n : idxs) ord.add(opcoes.get(n));
                    return ord;
                });
                ItemStack saida = ItemStack.EMPTY;
                for (ItemStack modelo : ordem) {
                    saida = tirarUm(player, rede, modelo);
                    if (!saida.isEmpty()) break;
                }
                if (saida.isEmpty() && rede != null) {
                    // Último recurso: DESCOMPRIMIR da rede, só quando nenhuma opção foi achada
                    // pela tirada normal.
                    for (ItemStack modelo : ordem) {
                        // Decompression is tried only after every option failed a plain take, and
                        // in the same stock order.
                        saida = DescompressaoRede.tirarUm(player, rede, modelo);
                        if (!saida.isEmpty()) break;
                    }
                }
                if (!saida.isEmpty()) {
                    // A slot where nothing was found stays empty.
                    m.craftSlots.setItem(i, saida);
                    player.connection.send(new ClientboundContainerSetSlotPacket(
                            m.containerId, m.incrementStateId(), i + 1, saida));
                }
            }
            // After all slots, recompute the crafting result, then rescan and resync the network,
            // since units may have left it.
            m.slotsChanged(m.craftSlots);
            o.escanearRede();
            o.sincronizarTodos();
        });
    }

    /** Quantos itens iguais ao modelo o jogador tem no inventário somados à rede — só a CONTAGEM,
     *  pra ordenar. */
    private static long quantoTem(ServerPlayer player, InventarioRede rede, ItemStack modelo) {
        long total = 0;
        for (int j = 0; j < player.getInventory().getContainerSize(); j++) {
            ItemStack s = player.getInventory().getItem(j);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(modelo, s)) total += s.getCount();
        }
        for (int j = 0; j < rede.getSlotsReais(); j++) {
            ItemStack s = rede.getStackInSlot(j);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(modelo, s)) total += s.getCount();
        }
        return total;
    }

    /**
     * Tira UM item igual ao modelo (mesmo item e componentes), primeiro do inventário do jogador e
     * depois da rede. Vazio = não se tem nenhum.
     */
    private static ItemStack tirarUm(ServerPlayer player, InventarioRede rede, ItemStack modelo) {
        for (int j = 0; j < player.getInventory().getContainerSize(); j++) {
            ItemStack noJogador = player.getInventory().getItem(j);
            if (!noJogador.isEmpty() && ItemStack.isSameItemSameComponents(modelo, noJogador)) {
                return player.getInventory().removeItem(j, 1);
            }
        }
        for (int j = 0; j < rede.getSlotsReais(); j++) {
            ItemStack naRede = rede.getStackInSlot(j);
            if (!naRede.isEmpty() && ItemStack.isSameItemSameComponents(modelo, naRede)) {
                ItemStack extraido = rede.extractItem(j, 1, false);
                if (!extraido.isEmpty()) return extraido;
            }
        }
        return ItemStack.EMPTY;
    }
}
