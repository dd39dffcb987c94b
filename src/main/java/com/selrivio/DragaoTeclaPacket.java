/*
 * Client-to-server payload carrying a single dragon key code as a VarInt; the codec writes it with
 * toBytes and reads it back through the buffer constructor. handle defers work to the main thread
 * and ignores non-server players. It then either cycles the player's form for MUDAR_FORMA or, for
 * any other code, opens the dragon menu. The menu only opens after checking that an active dragon
 * exists and, in dragon form, that its entity is close by.
 */
package com.selrivio;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Uma tecla do dragão: abre o menu ou muda a forma. */
public class DragaoTeclaPacket implements CustomPacketPayload {

    public static final Type<DragaoTeclaPacket> TYPE =
            new Type<>(SelriVio.id("dragao_tecla_packet"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DragaoTeclaPacket> STREAM_CODEC =
            StreamCodec.ofMember(DragaoTeclaPacket::toBytes, DragaoTeclaPacket::new);

    public static final int ABRIR = 0;
    public static final int MUDAR_FORMA = 1;

    private final int tecla;

    public DragaoTeclaPacket(int tecla) { this.tecla = tecla; }

    public DragaoTeclaPacket(RegistryFriendlyByteBuf buf) { this(buf.readVarInt()); }

    public void toBytes(RegistryFriendlyByteBuf buf) { buf.writeVarInt(tecla); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(IPayloadContext ctx) {
        // The checks read server players, levels and entities, so they run on the main thread
        // rather than the network thread.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer p)) return;
            // Only MUDAR_FORMA is tested; ABRIR and any other value fall through to the menu path.
            if (tecla == MUDAR_FORMA) {
                Dragoes.ciclarForma(p);
                return;
            }
            DadosDragao d = Dragoes.dragaoAtivo(p);
            if (d == null) {
                p.displayClientMessage(Component.translatable("selrivio.dragao.sem_dragao")
                        .withStyle(ChatFormatting.GRAY), true);
                return;
            }
            // Na forma 2 o dragão precisa estar no mesmo mundo e a até 48 blocos do jogador.
            if (d.forma == DadosDragao.FORMA_DRAGAO) {
                DragaoCompanheiroEntity e = Dragoes.entidade(p.server, d);
                // 2304 is 48 squared, so the squared distance is compared without a square root;
                // the level check compares instances.
                if (e == null || e.level() != p.level()
                        || e.distanceToSqr(p) > 2304.0) {
                    p.displayClientMessage(Component.translatable("selrivio.dragao.longe")
                            .withStyle(ChatFormatting.GRAY), true);
                    return;
                }
            }
            DragaoMenu.abrir(p, d);
        });
    }
}
