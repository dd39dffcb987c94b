/*
 * A client-to-server payload carrying a block position and an integer action code. On the server
 * it cycles or toggles one setting on the machine at that position. Encoding writes the position
 * then the int, and the buffer constructor reads them back in that order. handle queues the change
 * with enqueueWork and applies it only when the sender is a server player within 8 blocks of the
 * block's centre.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ConfigPacket implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ConfigPacket> TYPE = new CustomPacketPayload.Type<>(SelriVio.id("config_packet"));
    /**
     * ofMember encodes with toBytes and decodes with the buffer constructor, so those two must
     * stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigPacket> STREAM_CODEC = StreamCodec.ofMember(ConfigPacket::toBytes, ConfigPacket::new);

    private final BlockPos pos;
    /**
     * The meaning of the code depends on the target: 0 radius, 1 tick delay, 2 toggle or mode, 3
     * filter mode. Codes a target does not know are ignored.
     */
    private final int acao; 

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public ConfigPacket(BlockPos pos, int acao) {
        this.pos = pos;
        this.acao = acao;
    }

    public ConfigPacket(RegistryFriendlyByteBuf buf) {
        // Read order must match toBytes: position first, then the int.
        this.pos = buf.readBlockPos();
        this.acao = buf.readInt();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(pos);
        buf.writeInt(acao);
    }

    public void handle(IPayloadContext context) {
        context.enqueueWork(() -> {
            Player jogador = context.player();
            ServerPlayer player = jogador instanceof ServerPlayer jogadorServidor ? jogadorServidor : null;
            // 64 is a squared distance, so the sender must be within 8 blocks of the block's
            // centre.
            if (player != null && player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64) { 
                BlockEntity entity = player.level().getBlockEntity(pos);
                
                if (entity instanceof ColetorMagicoBlockEntity coletor) {
                    if (acao == 0) { 
                        // The radius cycles 1, 2, 3, then back to 1.
                        coletor.areaRadius++;
                        if (coletor.areaRadius > 3) coletor.areaRadius = 1;
                    } else if (acao == 1) { 
                        // The collector's delay steps 1, 5, 10 … 60; the next step gives 65, which
                        // wraps to 1.
                        if (coletor.tickDelay == 1) coletor.tickDelay = 5;
                        else coletor.tickDelay += 5;
                        
                        if (coletor.tickDelay > 60) coletor.tickDelay = 1;
                    } else if (acao == 2) { 
                        coletor.isWhitelist = !coletor.isWhitelist;
                    } else if (acao == 3) { 
                        coletor.modoFiltro = FiltroAstra.proximoModo(coletor.modoFiltro);
                    }
                    // setChanged runs for any code on a collector, including codes that changed
                    // nothing.
                    coletor.setChanged();
                    
                } else if (entity instanceof PrisaoDanoBlockEntity prisao) {
                    if (acao == 2) { 
                        prisao.modoAtaque++;
                        // The attack mode cycles 0, 1, 2, then back to 0.
                        if (prisao.modoAtaque > 2) prisao.modoAtaque = 0;
                        prisao.setChanged();
                    }
                    
                } else if (entity instanceof ColocadorBlocosBlockEntity colocador) {
                    if (acao == 1) { 
                        colocador.tickDelay += 5;
                        // The placer's delay steps in fives from 5 to 60 and wraps to 5, never to
                        // 1 as the collector does.
                        if (colocador.tickDelay > 60) colocador.tickDelay = 5;
                        colocador.setChanged();
                    }
                    
                } else if (entity instanceof QuebradorBlocosBlockEntity quebrador) {
                    if (acao == 1) { 
                        // The breaker's delay follows the same 5-to-60 cycle as the placer. Action
                        // 2 instead toggles arvoreInteira.
                        quebrador.tickDelay += 5;
                        if (quebrador.tickDelay > 60) quebrador.tickDelay = 5;
                        quebrador.setChanged();
                    } else if (acao == 2) { 
                        quebrador.arvoreInteira = !quebrador.arvoreInteira;
                        quebrador.setChanged();
                    }
                }
            }
        });
    }
}
