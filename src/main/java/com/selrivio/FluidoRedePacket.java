/*
 * Client-to-server payload that carries an action code and a fluid template, and applies that
 * action on the server to the fluid network behind the terminal the player has open. handle queues
 * the work on the main thread and finds the block entity. It then either fills the carried item
 * from the network, empties the carried item into the network, or turns experience fluid into
 * experience points. After any known action it pushes the carried stack back to the client, zeroes
 * obs.hashFluidosEnviado and resends the fluid list through RedeFluidos.enviar.
 */
package com.selrivio;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidActionResult;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Ações no fluido da rede vindas do terminal de visão: {@link #ENCHER} (enche o item
 * sob o cursor com o fluido selecionado), {@link #DESPEJAR} (esvazia o item sob o
 * cursor na rede) e {@link #XP_NIVEL}/{@link #XP_TUDO} (com o cursor vazio e o fluido
 * selecionado sendo xp líquido: cada 20 mB viram 1 ponto de xp, até fechar o nível
 * atual ou tudo o que houver).
 */
public class FluidoRedePacket implements CustomPacketPayload {
    public static final Type<FluidoRedePacket> TYPE = new Type<FluidoRedePacket>(SelriVio.id("fluido_rede_packet"));
    /**
     * The writer puts the action as a varint and then the optional fluid stack, and the buffer
     * constructor reads them in that same order, so the two must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FluidoRedePacket> STREAM_CODEC = StreamCodec.ofMember((pacote, buf) -> pacote.toBytes(buf), buf -> new FluidoRedePacket(buf));

    public static final int ENCHER = 0;
    public static final int DESPEJAR = 1;
    public static final int XP_NIVEL = 2;
    public static final int XP_TUDO = 3;

    private final int acao;
    /** Modelo do fluido (tamanho 1) ou vazio. */
    private final FluidStack modelo;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public FluidoRedePacket(int acao, FluidStack modelo) {
        this.acao = acao;
        // Only the fluid type and its components matter, so the amount is cut to 1, and an empty
        // input stays FluidStack.EMPTY so that the optional codec can encode it.
        this.modelo = modelo.isEmpty() ? FluidStack.EMPTY : modelo.copyWithAmount(1);
    }

    public FluidoRedePacket(RegistryFriendlyByteBuf buf) {
        this.acao = buf.readVarInt();
        // The optional codec is used because an empty template is legal, for example for DESPEJAR,
        // which ignores the template.
        this.modelo = FluidStack.OPTIONAL_STREAM_CODEC.decode(buf);
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeVarInt(this.acao);
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buf, this.modelo);
    }

    public void handle(IPayloadContext context) {
        // The menu, the inventory and the network block entity are changed inside the queued task,
        // so they are handled on the server thread and not on the network thread.
        context.enqueueWork(() -> {
            Player jogadorGeral = context.player();
            // Only a server-side player continues, and any other context is ignored.
            if (!(jogadorGeral instanceof ServerPlayer jogador)) {
                return;
            }
            // Every action needs a block entity from doTerminalAberto, and a null result ends the
            // handling with nothing sent back.
            ObservadorAstraBlockEntity obs = ObservadorAstraBlockEntity.doTerminalAberto(jogador);
            if (obs == null) {
                return;
            }
            switch (this.acao) {
                case ENCHER -> this.encher(jogador, obs);
                case DESPEJAR -> this.despejar(jogador, obs);
                case XP_NIVEL, XP_TUDO -> this.darXp(jogador, obs, this.acao == XP_TUDO);
                // An unknown action code returns here, so it skips the cursor resync and the
                // fluid-list resend below.
                default -> {
                    return;
                }
            }
            // Container id -1 with slot -1 sets the client's carried (cursor) stack. Incrementing
            // the state id keeps the client's menu state in step after the server-side change.
            jogador.connection.send(new ClientboundContainerSetSlotPacket(-1, jogador.containerMenu.incrementStateId(), -1, jogador.containerMenu.getCarried()));
            obs.hashFluidosEnviado = 0;
            RedeFluidos.enviar(obs, jogador);
        });
    }

    private void encher(ServerPlayer jogador, ObservadorAstraBlockEntity obs) {
        ItemStack cursor = jogador.containerMenu.getCarried();
        if (cursor.isEmpty() || this.modelo.isEmpty()) {
            return;
        }
        // FluidUtil fills a one-item copy of the cursor, using all the source can give up to the
        // container's capacity, and the cursor itself is not touched. devolverAoCursor then places
        // the filled copy.
        FluidActionResult r = FluidUtil.tryFillContainer(cursor, RedeFluidos.handlerDe(obs, this.modelo), Integer.MAX_VALUE, jogador, true);
        if (!r.isSuccess()) {
            jogador.displayClientMessage(Component.translatable("selrivio.terminal_visao.fluido_nao_encheu", this.modelo.getHoverName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        devolverAoCursor(jogador, cursor, r.getResult());
    }

    private void despejar(ServerPlayer jogador, ObservadorAstraBlockEntity obs) {
        ItemStack cursor = jogador.containerMenu.getCarried();
        if (cursor.isEmpty()) {
            return;
        }
        // An item that reports no fluid, or holds none, returns silently before any draining or
        // message.
        FluidStack dentro = FluidUtil.getFluidContained(cursor).orElse(FluidStack.EMPTY);
        if (dentro.isEmpty()) {
            return;
        }
        // The drain goes into the general network handler rather than a handler tied to the
        // template, so any fluid the item holds can be poured in.
        FluidActionResult r = FluidUtil.tryEmptyContainer(cursor, RedeFluidos.handler(obs), Integer.MAX_VALUE, jogador, true);
        if (!r.isSuccess()) {
            // Mensagem conforme haja ou não reservatório na rede.
            jogador.displayClientMessage(Component.translatable(RedeFluidos.reservatorios(obs).isEmpty()
                    ? "selrivio.terminal_visao.fluidos_sem_reservatorio_curto" : "selrivio.terminal_visao.fluido_nao_coube", dentro.getHoverName()).withStyle(ChatFormatting.RED), true);
            return;
        }
        devolverAoCursor(jogador, cursor, r.getResult());
    }

    /** Converte xp líquido da rede em pontos de experiência do jogador (20 mB por ponto). */
    private void darXp(ServerPlayer jogador, ObservadorAstraBlockEntity obs, boolean tudo) {
        // The cursor must be empty, since this path gives points and no item, and the template
        // must carry the experience fluid tag.
        if (this.modelo.isEmpty() || !this.modelo.is(Tags.Fluids.EXPERIENCE) || !jogador.containerMenu.getCarried().isEmpty()) {
            return;
        }
        long naRede = RedeFluidos.quantidade(obs, this.modelo);
        // Integer division drops partial points: 95 mB gives 4 points, and the 15 mB left over is
        // not touched.
        long pontosRede = naRede / 20;
        if (pontosRede <= 0) {
            return;
        }
        long pontos;
        if (tudo) {
            pontos = pontosRede;
        } else {
            // Pontos que faltam para fechar o nível atual.
            int precisa = jogador.getXpNeededForNextLevel();
            // Say the next level needs 17 points and progress is 0.5. Then round(8.5) gives 9
            // points. The max keeps the request at 1 or more when rounding gives 0.
            pontos = Math.max(1, Math.round(precisa * (1.0f - jogador.experienceProgress)));
        }
        // The request is capped by the stock and by Integer.MAX_VALUE / 20, so that pontos * 20
        // still fits in the int cast below.
        pontos = Math.min(pontos, Math.min(pontosRede, Integer.MAX_VALUE / 20));
        // O resto que não fecha um ponto volta à rede.
        FluidStack tirado = RedeFluidos.extrairFluido(obs, this.modelo, (int) (pontos * 20L), false);
        int dados = tirado.getAmount() / 20;
        int sobra = tirado.getAmount() - dados * 20;
        if (sobra > 0) {
            RedeFluidos.inserirFluido(obs, tirado.copyWithAmount(sobra), false);
        }
        // When under 20 mB comes back, the remainder has already been returned, so nothing is
        // given and no sound plays.
        if (dados <= 0) {
            return;
        }
        jogador.giveExperiencePoints(dados);
        // Passing null as the excluded player means the pickup sound reaches the acting player
        // too. The pitch varies between 0.9 and 1.2.
        jogador.level().playSound(null, jogador.getX(), jogador.getY(), jogador.getZ(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.6f, 0.9f + jogador.getRandom().nextFloat() * 0.3f);
        jogador.displayClientMessage(Component.translatable("selrivio.terminal_visao.fluido_recebeu_xp", TemaAstra.numero(dados)).withStyle(ChatFormatting.GREEN), true);
    }

    /** Cursor único vira o resultado; de uma pilha sai um item e o resultado vai ao inventário ou ao chão. */
    private static void devolverAoCursor(ServerPlayer jogador, ItemStack cursor, ItemStack resultado) {
        // A lone item is replaced by the result, even when the result is empty.
        if (cursor.getCount() <= 1) {
            jogador.containerMenu.setCarried(resultado);
        } else {
            // With a stack, one item is used up and the rest stays on the cursor. The result has
            // to go elsewhere, because the cursor cannot hold two different stacks.
            ItemStack resto = cursor.copy();
            resto.shrink(1);
            jogador.containerMenu.setCarried(resto);
            // An empty result is discarded. Whatever the inventory cannot take is dropped at the
            // player.
            if (!resultado.isEmpty() && !jogador.getInventory().add(resultado)) {
                jogador.drop(resultado, false);
            }
        }
    }
}
