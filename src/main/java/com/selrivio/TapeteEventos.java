package com.selrivio;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "selrivio")
public final class TapeteEventos {
    private TapeteEventos() {}

    // Depois do dano, só interrompe a viagem se algum dano de fato passou.
    @SubscribeEvent
    public static void depoisDoDano(LivingDamageEvent.Post e) {
        // Damage fully absorbed or cancelled reaches zero and does not stop the trip.
        if (e.getEntity() instanceof ServerPlayer p && e.getNewDamage() > 0) {
            TapeteViagem.interromper(p);
        }
    }

    // Ao sair, o estado de viagem do jogador é descartado.
    @SubscribeEvent
    public static void saiu(PlayerEvent.PlayerLoggedOutEvent e) {
        // Without this the trip state keyed by UUID would outlive the player.
        TapeteViagem.esquecer(e.getEntity().getUUID());
    }

    // A recarga passa do jogador antigo para o recriado.
    @SubscribeEvent
    public static void refeito(PlayerEvent.Clone e) {
        // Clone fires on respawn and dimension return, when the player entity is replaced.
        TapeteViagem.copiarRecarga(e.getOriginal(), e.getEntity());
    }

    // Agachado e de mão vazia, o clique no tapete ainda usa o bloco.
    @SubscribeEvent
    public static void clique(PlayerInteractEvent.RightClickBlock e) {
        // Only the main hand, only while sneaking, only with nothing held; otherwise the normal
        // rule that sneaking skips block use stays.
        if (e.getHand() != InteractionHand.MAIN_HAND || !e.getEntity().isSecondaryUseActive()
                || !e.getEntity().getMainHandItem().isEmpty()) {
            return;
        }
        if (e.getLevel().getBlockState(e.getPos()).getBlock() instanceof TapeteAstralBlock) {
            e.setUseBlock(TriState.TRUE);
        }
    }
}
