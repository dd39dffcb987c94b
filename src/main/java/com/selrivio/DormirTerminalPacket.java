/*
 * Server-side handling of a client request to sleep through the vision terminal while away from a
 * bed; the payload carries only the observer block position. The handler runs on the server thread
 * and first looks for the observer in the player's open TerminalVisaoMenu, then at that position.
 * It then checks the observer's upgrade inventory for MANTO_ASTRA and for night or rain, and only
 * then makes the player sleep where they stand. The shared UUID set in MantoSleepHandler ties this
 * to the sleep events: the handler adds the player before sleeping starts, and waking removes
 * them.
 */
package com.selrivio;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.CanContinueSleepingEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DormirTerminalPacket implements CustomPacketPayload {

    public static final Type<DormirTerminalPacket> TYPE =
            new Type<>(SelriVio.id("dormir_terminal_packet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DormirTerminalPacket> STREAM_CODEC =
            StreamCodec.ofMember(
                    (obj, buf) -> obj.toBytes(buf),
                    buf -> new DormirTerminalPacket(buf));

    private final BlockPos posObservador;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public DormirTerminalPacket(BlockPos pos) {
        this.posObservador = pos;
    }

    public DormirTerminalPacket(RegistryFriendlyByteBuf buf) {
        this.posObservador = buf.readBlockPos();
    }

    public void toBytes(RegistryFriendlyByteBuf buf) {
        buf.writeBlockPos(posObservador);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Any sender that is not a ServerPlayer yields null, so the work ends here without
            // effect.
            ServerPlayer player = (ctx.player() instanceof ServerPlayer) ? (ServerPlayer) ctx.player() : null;
            if (player == null) return;

            Level nivel = player.level();
            if (!(nivel instanceof ServerLevel)) return;
            ServerLevel serverLevel = (ServerLevel) nivel;

            ObservadorAstraBlockEntity observador = null;
            AbstractContainerMenu menuAtual = player.containerMenu;
            // The open terminal's own block entity wins; the position sent by the client is used
            // only when that menu is not open.
            if (menuAtual instanceof TerminalVisaoMenu) {
                observador = ((TerminalVisaoMenu) menuAtual).blockEntity;
            }

            // hasChunkAt keeps the lookup to loaded chunks; for an unloaded position the observer
            // stays null and the error message below is sent.
            if (observador == null && serverLevel.hasChunkAt(posObservador)) {
                BlockEntity be = serverLevel.getBlockEntity(posObservador);
                if (be instanceof ObservadorAstraBlockEntity) {
                    observador = (ObservadorAstraBlockEntity) be;
                }
            }

if (observador != null) {
                boolean temManto = false;

                // Scans every upgrade slot, skips empty stacks and stops at the first MANTO_ASTRA.
                for (int i = 0; i < observador.inventarioMelhorias.getSlots(); i++) {
                    ItemStack stack = observador.inventarioMelhorias.getStackInSlot(i);

                    if (!stack.isEmpty() && stack.getItem() == ModItems.MANTO_ASTRA.get()) {
                        temManto = true;
                        break;
                    }
                }

                if (temManto) {
boolean podeDormir = false;

                    // Sleeping is allowed at night or in any rain; during a clear day the player
                    // gets a message and the work ends.
                    if (!serverLevel.isDay() || serverLevel.isRaining()) {
                        podeDormir = true;
                    } else {
                        player.sendSystemMessage(Component.translatable("selrivio.dormir_terminal.ainda_e_de_dia_ou"));
                        return;
                    }

if (podeDormir) {
                        player.closeContainer();
                        // The UUID goes into the set before startSleeping, so the first
                        // continue-sleeping check already sees it and keeps the bedless sleep
                        // going.
                        MantoSleepHandler.jogadoresComManto.add(player.getUUID());

                        // Sleeps at the player's current block position, with no bed involved.
                        player.startSleeping(player.blockPosition());

                        // Recounts the level's sleepers so this player counts toward skipping the
                        // night.
                        serverLevel.updateSleepingPlayerList();

// 80 ticks is four seconds at 20 ticks per second, at amplifier 0, with no ambient flag and no
// effect particles.
MobEffectInstance efeitoBrilho = new MobEffectInstance(
                        MobEffects.GLOWING, 80, 0, false, false);
                        player.addEffect(efeitoBrilho);

double px = player.getX();
                        // Particles spawn half a block above the feet, spread 0.6 horizontally and
                        // 0.3 vertically.
                        double py = player.getY() + 0.5;
                        double pz = player.getZ();

                        serverLevel.sendParticles(ParticleTypes.WITCH,
                                px, py, pz, 40, 0.6, 0.3, 0.6, 0.05);

                        serverLevel.sendParticles(ParticleTypes.END_ROD,
                                px, py, pz, 20, 0.6, 0.3, 0.6, 0.02);

                        serverLevel.sendParticles(ParticleTypes.ENCHANT,
                                px, py, pz, 30, 0.6, 0.3, 0.6, 0.1);
serverLevel.playSound(null, player.blockPosition(),
                                SoundEvents.ENCHANTMENT_TABLE_USE,
                                SoundSource.PLAYERS, 1.0F, 0.8F);
                    }
                } else {
                    player.sendSystemMessage(Component.translatable("selrivio.dormir_terminal.o_manto_astra_nao_esta"));
                }
            } else {
                player.sendSystemMessage(Component.translatable("selrivio.dormir_terminal.erro_critico_terminal_de_visao"));
            }
        });
    }

    @EventBusSubscriber(modid = "selrivio")
    public static class MantoSleepHandler {
/**
 * Concurrent set shared between the packet handler and the event listeners; an entry leaves it
 * only when the player wakes.
 */
public static final Set<UUID> jogadoresComManto = ConcurrentHashMap.newKeySet();

        @SubscribeEvent
        public static void onSleepLocationCheck(CanContinueSleepingEvent event) {
            if (event.getEntity() instanceof Player player) {
                if (jogadoresComManto.contains(player.getUUID())) {
// Only forces continuation for listed players; the outcome for everyone else is left untouched.
event.setContinueSleeping(true);
                }
            }
        }

        @SubscribeEvent
        public static void onWakeUp(PlayerWakeUpEvent event) {
            if (event.getEntity() instanceof Player player) {
                // Removed on every wake-up, however it happens, so a later normal sleep is not
                // kept going.
                jogadoresComManto.remove(player.getUUID());
            }
        }
    }
}
