/*
 * Carries a client's request to take items out of a storage network through a terminal, and
 * carries it out on the server. The codec writes the fields with toBytes and reads them back with
 * the buffer constructor, in the same order. On the game thread, handle finds the terminal the
 * player has open and resolves the requested stack from the list id and index. It works out the
 * amount from the button and Shift flag, then pulls from the network's real slots and, if that
 * falls short, from conversion. It then hands the items to the inventory or the cursor and resyncs
 * the players who are watching.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExtractNetworkPacket implements CustomPacketPayload {

    /**
     * Payload id under the mod's namespace; the client and server must both register it for the
     * packet to be routed.
     */
    public static final Type<ExtractNetworkPacket> TYPE =
            new Type<>(SelriVio.id("extract_network_packet"));

    /**
     * Ties toBytes to the buffer constructor, so any field added to one must be added to the other
     * at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ExtractNetworkPacket> STREAM_CODEC =
            StreamCodec.ofMember(ExtractNetworkPacket::toBytes, ExtractNetworkPacket::new);

    private final BlockPos pos;
    private final ItemStack stackAlvo;
    private final int button;      // 0=esquerdo, 1=direito
    private final boolean isShift; // Flag do Shift

    /**
     * List id and index of the entry the client clicked; encontrarStackDoServidor uses them, with
     * stackAlvo, to find the server's own copy.
     */
    private final int idLista;
    private final int indice;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ExtractNetworkPacket(BlockPos pos, ItemStack stackAlvo, int button, boolean isShift, int idLista, int indice) {
        this.pos = pos;
        this.stackAlvo = stackAlvo;
        this.button = button;
        this.isShift = isShift; // Atribuição
        this.idLista = idLista;
        this.indice = indice;
    }

    /**
     * Reads in the exact order toBytes writes: position, optional stack (which may be empty), int
     * button, Shift flag, then two varints.
     */
    public ExtractNetworkPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.stackAlvo = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        this.button = buf.readInt();
        this.isShift = buf.readBoolean(); // Leitura do booleano
        this.idLista = buf.readVarInt();
        this.indice = buf.readVarInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stackAlvo);
        buf.writeInt(button);
        buf.writeBoolean(isShift); // Escrita do booleano
        buf.writeVarInt(this.idLista);
        buf.writeVarInt(this.indice);
    }

    /**
     * Returns false if either stack is empty; otherwise both must be the same item with equal data
     * components.
     */
    public static boolean isItemValidoParaRede(ItemStack primeiro, ItemStack segundo) {
        if (primeiro.isEmpty() || segundo.isEmpty()) return false;
        if (primeiro.getItem() != segundo.getItem()) return false;
        return ItemStack.isSameItemSameComponents(primeiro, segundo);
    }

    public void handle(IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, so the menu and the block entity
        // are changed from the game thread.
        context.enqueueWork(() -> {
            Player jogadorGenerico = context.player();
            // Only a server-side player continues; any other context ends the request silently.
            ServerPlayer player = (jogadorGenerico instanceof ServerPlayer) ? (ServerPlayer) jogadorGenerico : null;
            if (player == null) return;

            // A null result means the player has no terminal open, so the request is dropped.
            ObservadorAstraBlockEntity observador = ObservadorAstraBlockEntity.doTerminalAberto(player);
            if (observador == null) return;

            InventarioRede rede = observador.getInventarioDaRede();

            // 1. SINCRONIZAÇÃO CEGA PELO ÍNDICE
            ItemStack alvo = observador.encontrarStackDoServidor(player, idLista, indice, stackAlvo);
            // An empty result means the server could not match the client's entry, so the client's
            // list is refreshed instead of extracting.
            if (alvo.isEmpty()) {
                observador.sincronizarJogador(player);
                return;
            }

            // 2. LÓGICA DE QUANTIDADES & SHIFT
            int maxStack = alvo.getMaxStackSize();
            // pack caps the count at one stack. For example, 40 items with a max of 64 give pack
            // 40, and a right click then wants (40+1)/2 = 20. A count of 1 still wants 1.
            int pack = Math.min(maxStack, alvo.getCount());

            int quantidadeDesejada;
            // Shift is checked first, so Shift with any button asks for a full stack.
            if (isShift || button == 0) {
                // Shift ou botão esquerdo: quer um pack cheio.
                quantidadeDesejada = maxStack;
            } else if (button == 1) {
                // Se apertou direito: quer metade
                quantidadeDesejada = Math.max(1, (pack + 1) / 2);
            } else {
                // Outro botão: quer 1
                quantidadeDesejada = 1;
            }

            ItemStack cursorAtual = player.containerMenu.getCarried();

            // For a normal click with something already on the cursor, the target must stack with
            // it and the amount is capped to the free room: 50 of 64 on the cursor allows at most
            // 14, and a full cursor stops here.
            if (!isShift && !cursorAtual.isEmpty()) {
                if (!ItemStack.isSameItemSameComponents(cursorAtual, alvo)) return;
                int espacoNoCursor = cursorAtual.getMaxStackSize() - cursorAtual.getCount();
                quantidadeDesejada = Math.min(quantidadeDesejada, espacoNoCursor);
                if (quantidadeDesejada <= 0) return;
            }

            // 3. EXTRAÇÃO LIMPA
            ItemStack itemExtraido = ItemStack.EMPTY;
            int retiradoNoTotal = 0;

            // Scans the real slots in order, taking from each matching slot only what is still
            // missing; passing false to extractItem actually removes the items.
            for (int i = 0; i < rede.getSlotsReais() && retiradoNoTotal < quantidadeDesejada; i++) {
                ItemStack noSlot = rede.getStackInSlot(i);
                if (noSlot.isEmpty()) continue;

                if (ItemStack.isSameItemSameComponents(alvo, noSlot)) {
                    int needed = quantidadeDesejada - retiradoNoTotal;
                    int extrairReal = Math.min(needed, noSlot.getCount());
                    ItemStack temp = rede.extractItem(i, extrairReal, false);
                    if (!temp.isEmpty()) {
                        if (itemExtraido.isEmpty()) itemExtraido = temp.copy();
                        else itemExtraido.setCount(itemExtraido.getCount() + temp.getCount());
                        retiradoNoTotal += temp.getCount();
                    }
                }
            }

            // The shortfall is asked of tirarConvertendo, which may produce the item by
            // conversion; whatever it returns is added to the total.
            if (retiradoNoTotal < quantidadeDesejada) {
                ItemStack convertido = observador.tirarConvertendo(player, alvo, quantidadeDesejada - retiradoNoTotal);
                if (!convertido.isEmpty()) {
                    if (itemExtraido.isEmpty()) itemExtraido = convertido;
                    else itemExtraido.grow(convertido.getCount());
                    retiradoNoTotal += convertido.getCount();
                }
            }

            // Neither source produced anything, so the player gets a message and a resync, and
            // nothing is delivered.
            if (itemExtraido.isEmpty()) {
                player.displayClientMessage(Component.translatable("selrivio.extract_network.este_item_esta_num_inventario"), true);
                observador.sincronizarJogador(player);
                return;
            }

            // 4. ENTREGA
            if (isShift) {
                // Se foi shift, entrega no inventário, deixando o cursor limpo
                ItemHandlerHelper.giveItemToPlayer(player, itemExtraido);
            } else if (cursorAtual.isEmpty()) {
                // Empty cursor: the extracted stack becomes the carried stack.
                player.containerMenu.setCarried(itemExtraido);
            } else {
                // Non-empty cursor: it was already checked to match and to have room, so growing
                // it cannot pass the max stack size.
                cursorAtual.grow(itemExtraido.getCount());
                player.containerMenu.setCarried(cursorAtual);
            }

            // Sincronia Visual P/ JOGADOR
            player.connection.send(new ClientboundContainerSetSlotPacket(
                    -1,
                    player.containerMenu.incrementStateId(),
                    -1,
                    player.containerMenu.getCarried()
            ));
            // The packet with container -1 and slot -1 updates the client's cursor stack;
            // broadcastChanges then sends any other slot changes in the menu.
            player.containerMenu.broadcastChanges();

            // Limpa cache de "Recém Criado" para evitar sujeira
            observador.removerRecemCriado(alvo);

            // Rescans the network before syncing, so every viewer gets counts that include this
            // extraction.
            observador.escanearRede();
            observador.sincronizarTodos();
        });
    }
}
