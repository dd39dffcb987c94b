package com.selrivio;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;

/** Eventos de jogo do reservatório: o clique que abastece. */
@EventBusSubscriber(modid = "selrivio")
public final class EventosReservatorio {

  private EventosReservatorio() {}

  // ---------------------------------------------------------------- ABASTECER

  /**
   * Shift+clique direito na entrada com um recipiente de fluido na mão escolhe o fluido de
   * abastecimento; com a mão vazia, para o abastecimento ou explica como usar. Um item sem fluido
   * na mão deixa o clique seguir normalmente.
   */
  @SubscribeEvent(priority = EventPriority.HIGH)
  public static void cliqueNaEntrada(PlayerInteractEvent.RightClickBlock event) {
    // Fake players, off-hand clicks and clicks without Shift are left to the normal interaction.
    var jogador = event.getEntity();
    if (jogador instanceof FakePlayer
        || event.getHand() != InteractionHand.MAIN_HAND
        || !jogador.isSecondaryUseActive()) {
      return;
    }
    var level = event.getLevel();
    var pos = event.getPos();
    // Only the arcane inlet reacts; any other block keeps its usual click.
    if (!(level.getBlockEntity(pos) instanceof EntradaArcanaBlockEntity entrada)) return;

    var naMao = jogador.getMainHandItem();
    var fluido =
        naMao.isEmpty()
            ? FluidStack.EMPTY
            : FluidUtil.getFluidContained(naMao).orElse(FluidStack.EMPTY);

    // An item that holds no fluid is not a choice, so the click continues and can place or use the
    // item.
    if (!naMao.isEmpty() && fluido.isEmpty()) return;

    // Cancelling on both sides keeps the client from also running the block's or item's normal
    // use; the server then does the actual change.
    event.setCanceled(true);
    event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    // A escolha só é feita no servidor.
    if (level.isClientSide) return;

    if (!fluido.isEmpty()) {
      entrada.escolherFluido(fluido);
      jogador.displayClientMessage(
          Component.translatable("selrivio.entrada_arcana.abastecer", fluido.getHoverName())
              .withStyle(ChatFormatting.AQUA),
          true);
      // Avisa quando a entrada ainda não está ligada.
      if (!entrada.ligado()) {
        jogador.sendSystemMessage(
            Component.translatable("selrivio.entrada_arcana.abastecer_sem_ligacao")
                .withStyle(ChatFormatting.GRAY));
      }
      level.playSound(null, pos, SoundEvents.BUCKET_FILL, SoundSource.BLOCKS, 0.6f, 1.4f);
    } else if (!entrada.abastecer.isEmpty()) {
      // The name is read before clearing, because it comes from the fluid that is about to be
      // removed.
      var nome = entrada.abastecer.getHoverName();
      entrada.escolherFluido(FluidStack.EMPTY);
      jogador.displayClientMessage(
          Component.translatable("selrivio.entrada_arcana.abastecer_parou", nome)
              .withStyle(ChatFormatting.GRAY),
          true);
      level.playSound(null, pos, SoundEvents.BUCKET_EMPTY, SoundSource.BLOCKS, 0.5f, 0.8f);
    } else {
      // An empty hand with nothing chosen only shows how to use it, with no sound.
      jogador.displayClientMessage(
          Component.translatable("selrivio.entrada_arcana.abastecer_como")
              .withStyle(ChatFormatting.GRAY),
          true);
    }
  }
}
