/*
 * Declares the mod's network protocol and wires every custom payload to its handler, plus two thin
 * send helpers. registrar runs when the payload-registration event fires and asks it for a
 * registrar stamped with PROTOCOLO. It then binds each payload's TYPE and STREAM_CODEC to a
 * direction: playToServer entries are decoded and handled on the server, and playToClient entries
 * on the client. Each handler only calls the payload's own handle(ctx), so the packet logic lives
 * in the packet classes. sendToServer and sendToPlayer send payloads that must have been
 * registered here in the matching direction, or the other side cannot decode them.
 */
package com.selrivio;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registro central dos payloads customizados (pacotes de rede).
 *
 * O registro é feito em {@link RegisterPayloadHandlersEvent}, e cada pacote implementa
 * CustomPacketPayload + o próprio handle(). O registrar amarra TYPE / STREAM_CODEC /
 * direção / handle de cada pacote e versiona o protocolo pela constante PROTOCOLO.
 *
 *   • sendToServer  → do cliente pro servidor.
 *   • sendToPlayer  → do servidor pra um cliente específico.
 */
public class ModMessages {
    /** Versão do protocolo de rede — cliente e servidor precisam concordar nela. */
    public static final String PROTOCOLO = "11";

    /**
     * A payload type left out here cannot be decoded by the receiving side. Each new packet class
     * therefore needs one line below, using the direction it travels.
     */
    public static void registrar(final RegisterPayloadHandlersEvent evento) {
        // Every payload registered through r is tied to this version string. Changing any
        // payload's fields or codec means raising PROTOCOLO, so that client and server builds that
        // disagree refuse to connect instead of misreading bytes.
        final PayloadRegistrar r = evento.registrar(PROTOCOLO);

        // --- Terminal / contrato ---
        r.playToServer(XpPacket.TYPE,               XpPacket.STREAM_CODEC,               (p, ctx) -> p.handle(ctx));
        // These are client-to-server requests. The codec decodes the bytes on the server, and the
        // lambda hands the decoded payload and its context to handle, which runs there and can
        // reach the sending player through ctx.
        r.playToServer(AutocraftingPacket.TYPE,     AutocraftingPacket.STREAM_CODEC,     (p, ctx) -> p.handle(ctx));
        r.playToServer(ConfigPacket.TYPE,           ConfigPacket.STREAM_CODEC,           (p, ctx) -> p.handle(ctx));
        r.playToServer(AbrirTerminalPacket.TYPE,    AbrirTerminalPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(DormirTerminalPacket.TYPE,   DormirTerminalPacket.STREAM_CODEC,   (p, ctx) -> p.handle(ctx));
        r.playToServer(OrganizarRedePacket.TYPE,    OrganizarRedePacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(CloneBookPacket.TYPE,        CloneBookPacket.STREAM_CODEC,        (p, ctx) -> p.handle(ctx));
        r.playToServer(SyncTerminalRequestPacket.TYPE, SyncTerminalRequestPacket.STREAM_CODEC, (p, ctx) -> p.handle(ctx));
        r.playToServer(InsertNetworkPacket.TYPE,    InsertNetworkPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(ExtractNetworkPacket.TYPE,   ExtractNetworkPacket.STREAM_CODEC,   (p, ctx) -> p.handle(ctx));
        r.playToServer(JeiTransferPacket.TYPE,      JeiTransferPacket.STREAM_CODEC,      (p, ctx) -> p.handle(ctx));
        r.playToServer(RenomearCanalPacket.TYPE,    RenomearCanalPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(PedirPlanoPacket.TYPE,       PedirPlanoPacket.STREAM_CODEC,       (p, ctx) -> p.handle(ctx));
        r.playToServer(EncomendaAcaoPacket.TYPE,    EncomendaAcaoPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(EstoqueAcaoPacket.TYPE,      EstoqueAcaoPacket.STREAM_CODEC,      (p, ctx) -> p.handle(ctx));
        r.playToServer(InterfaceAcaoPacket.TYPE,    InterfaceAcaoPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(AprenderReceitasPacket.TYPE, AprenderReceitasPacket.STREAM_CODEC, (p, ctx) -> p.handle(ctx));
        r.playToServer(DragaoAcaoPacket.TYPE,       DragaoAcaoPacket.STREAM_CODEC,       (p, ctx) -> p.handle(ctx));
        r.playToServer(DragaoTeclaPacket.TYPE,      DragaoTeclaPacket.STREAM_CODEC,      (p, ctx) -> p.handle(ctx));
        r.playToServer(JatoDragaoPacket.TYPE,       JatoDragaoPacket.STREAM_CODEC,       (p, ctx) -> p.handle(ctx));
        r.playToServer(InvestidaMarePacket.TYPE,    InvestidaMarePacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToServer(TapeteViajarPacket.TYPE,     TapeteViajarPacket.STREAM_CODEC,     (p, ctx) -> p.handle(ctx));
        r.playToServer(TapeteRenomearPacket.TYPE,   TapeteRenomearPacket.STREAM_CODEC,   (p, ctx) -> p.handle(ctx));
        // These two sit in this group but are registered playToClient. The server sends them and
        // the client handles them, so they go out with sendToPlayer, not sendToServer.
        r.playToClient(TapeteAbrirPacket.TYPE,      TapeteAbrirPacket.STREAM_CODEC,      (p, ctx) -> p.handle(ctx));
        r.playToClient(TapeteChegouPacket.TYPE,     TapeteChegouPacket.STREAM_CODEC,     (p, ctx) -> p.handle(ctx));

        // --- Servidor → cliente ---
        r.playToClient(SyncTerminalResponsePacket.TYPE, SyncTerminalResponsePacket.STREAM_CODEC, (p, ctx) -> p.handle(ctx));
        // These are server-to-client payloads. Their handle methods run on the client, so they are
        // the place for code that touches client-only classes.
        r.playToClient(PlanoRespostaPacket.TYPE,        PlanoRespostaPacket.STREAM_CODEC,        (p, ctx) -> p.handle(ctx));
        r.playToClient(ProgressoCraftingPacket.TYPE,    ProgressoCraftingPacket.STREAM_CODEC,    (p, ctx) -> p.handle(ctx));
        r.playToClient(MaquinasRedePacket.TYPE,         MaquinasRedePacket.STREAM_CODEC,         (p, ctx) -> p.handle(ctx));
        r.playToClient(ReceitasAprendidasSyncPacket.TYPE, ReceitasAprendidasSyncPacket.STREAM_CODEC, (p, ctx) -> p.handle(ctx));
        r.playToClient(FluxoArcanoPacket.TYPE,          FluxoArcanoPacket.STREAM_CODEC,          (p, ctx) -> p.handle(ctx));
        r.playToClient(AvisoEncomendaPacket.TYPE,       AvisoEncomendaPacket.STREAM_CODEC,       (p, ctx) -> p.handle(ctx));
        r.playToClient(DragaoEfeitoPacket.TYPE,         DragaoEfeitoPacket.STREAM_CODEC,         (p, ctx) -> p.handle(ctx));

        // --- Fluidos da rede ---
        r.playToServer(FluidoRedePacket.TYPE,       FluidoRedePacket.STREAM_CODEC,       (p, ctx) -> p.handle(ctx));
        // The two fluid payloads travel in opposite directions: FluidoRedePacket is handled on the
        // server and SyncFluidosRedePacket on the client.
        r.playToClient(SyncFluidosRedePacket.TYPE,  SyncFluidosRedePacket.STREAM_CODEC,  (p, ctx) -> p.handle(ctx));
    }

    /** Envia do cliente para o servidor. */
    public static void sendToServer(final CustomPacketPayload mensagem) {
        // Call this only from the client side. The payload needs a playToServer registration in
        // registrar, or the server has no codec to decode it.
        PacketDistributor.sendToServer(mensagem);
    }

    /** Envia do servidor para um cliente específico. */
    public static void sendToPlayer(final CustomPacketPayload mensagem, final ServerPlayer jogador) {
        // The argument order is the reverse of PacketDistributor, which takes the player first.
        // The payload needs a playToClient registration in registrar.
        PacketDistributor.sendToPlayer(jogador, mensagem);
    }
}
