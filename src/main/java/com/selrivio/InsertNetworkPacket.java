/*
 * Carries a block position and a mouse button from the client and, on the server, pushes the item
 * on the player's cursor into the storage network of the Observador whose terminal that player has
 * open. The handler runs on the server thread through enqueueWork. It stops with no effect when
 * there is no server player, no open terminal or an empty cursor. Otherwise it sets the cursor to
 * what the network left, sends that cursor to the client, rescans the network and syncs every
 * viewer.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class InsertNetworkPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<InsertNetworkPacket> TYPE = new CustomPacketPayload.Type<>(SelriVio.id("insert_network_packet"));

    /**
     * Writing and reading must keep the same order, position then a full 4-byte int, or the fields
     * shift on decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, InsertNetworkPacket> STREAM_CODEC =
            StreamCodec.ofMember(InsertNetworkPacket::toBytes, InsertNetworkPacket::new);

    private final BlockPos pos;
    private final int button;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public InsertNetworkPacket(BlockPos pos, int button) {
        this.pos = pos;
        this.button = button;
    }

    /**
     * Decoding constructor used by STREAM_CODEC; it reads exactly what toBytes writes.
     */
    public InsertNetworkPacket(RegistryFriendlyByteBuf buf) {
        this.pos = buf.readBlockPos();
        this.button = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeInt(button);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server-side player can have an open terminal; anything else ends the work
            // here.
            ServerPlayer player = context.player() instanceof ServerPlayer sp ? sp : null;
            if (player == null) return;

            // The target comes from the terminal the player has open, not from pos, so nothing
            // happens when no terminal is open.
            ObservadorAstraBlockEntity observador = ObservadorAstraBlockEntity.doTerminalAberto(player);
            if (observador == null) return;

            ItemStack cursor = player.containerMenu.getCarried();
            if (cursor.isEmpty()) return;

            // Only 1 takes the single-item branch; 0 and every other value take the whole-stack
            // branch.
            if (button == 1) {
                // Botão direito: insere 1 e só consome o 1 se ele entrou; se a
                // rede recusar, o cursor fica como estava.
                ItemStack um = cursor.copy();
                um.setCount(1);
                // The returned stack is the part the network did not take, so for a count of 1 it
                // is empty only when the item went in.
                ItemStack restante = observador.inserirNaRede(um, false);
                if (restante.isEmpty()) {
                    cursor.shrink(1);
                    // An emptied cursor is replaced by EMPTY rather than left as a zero-count
                    // stack.
                    player.containerMenu.setCarried(cursor.isEmpty() ? ItemStack.EMPTY : cursor);
                }
            } else {
                // Botão esquerdo: insere a pilha toda; o que sobrar fica no cursor.
                ItemStack restante = observador.inserirNaRede(cursor.copy(), false);
                // The remainder becomes the new cursor; e.g. 64 held and room for 40 leaves 24 on
                // the cursor.
                player.containerMenu.setCarried(restante);
            }

            // O set_carried no servidor é invisível ao cliente: sem este packet o
            // item sumido/encolhido só apareceria ao reabrir o inventário.
            player.connection.send(new ClientboundContainerSetSlotPacket(
                    -1, player.containerMenu.incrementStateId(), -1, player.containerMenu.getCarried()));

            // Rescan comes before the sync so clients receive the contents as they are after the
            // insertion.
            observador.escanearRede();
            observador.sincronizarTodos();
        });
    }
}
