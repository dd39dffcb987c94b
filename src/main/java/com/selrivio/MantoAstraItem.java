/*
 * Implements an item that, on the server and outside a clear day, puts the player to sleep where
 * they stand. The player's UUID is recorded in a shared set, glowing is applied, and particles and
 * a sound play. The client and the refusal path both return success without other effects, and the
 * item is never consumed.
 */
package com.selrivio;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MantoAstraItem extends Item {
    public MantoAstraItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // On the client, or with unexpected player or level types, the method only reports
        // success. All of the real work happens on the server.
        if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.success(player.getItemInHand(hand));
        }
        // Sleep is refused only when it is daytime and not raining. Night or rain lets the player
        // through.
        if (serverLevel.isDay() && !serverLevel.isRaining()) {
            serverPlayer.sendSystemMessage(Component.translatable("selrivio.manto_astra.ainda_e_de_dia_ou"));
            return InteractionResultHolder.success(player.getItemInHand(hand));
        }
        // The UUID goes into the shared set before sleeping starts, so the set already holds the
        // player once sleep begins.
        DormirTerminalPacket.MantoSleepHandler.jogadoresComManto.add(serverPlayer.getUUID());
        serverPlayer.startSleeping(serverPlayer.blockPosition());
        // Refreshes the level's list of sleeping players so that this player is counted.
        serverLevel.updateSleepingPlayerList();
        // Applies glowing for 80 ticks (4 seconds) at level 0, with ambient and particles turned
        // off.
        serverPlayer.addEffect(new MobEffectInstance(MobEffects.GLOWING, 80, 0, false, false));
        double px = serverPlayer.getX(), py = serverPlayer.getY() + 0.5, pz = serverPlayer.getZ();
        // Sends three bursts of 40, 20 and 30 particles, centred half a block above the player's
        // feet.
        serverLevel.sendParticles(ParticleTypes.WITCH, px, py, pz, 40, 0.6, 0.3, 0.6, 0.05);
        serverLevel.sendParticles(ParticleTypes.END_ROD, px, py, pz, 20, 0.6, 0.3, 0.6, 0.02);
        serverLevel.sendParticles(ParticleTypes.ENCHANT, px, py, pz, 30, 0.6, 0.3, 0.6, 0.1);
        // The null player means the sound is sent to everyone nearby, including the user.
        serverLevel.playSound(null, serverPlayer.blockPosition(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 1.0f, 0.8f);
        return InteractionResultHolder.success(player.getItemInHand(hand));
    }
}
