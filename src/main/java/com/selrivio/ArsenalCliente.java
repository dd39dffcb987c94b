/*
 * Client-only helpers that read the local player's UUID and play a looping sound that follows an
 * entity. The sound starts at 40% of the requested volume and ramps up to full. It tracks the
 * entity's position on each tick, then fades out and stops once the entity is removed.
 */
package com.selrivio;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public final class ArsenalCliente {

    private ArsenalCliente() {}

    @Nullable
    static UUID jogadorLocal() {
        Minecraft mc = Minecraft.getInstance();
        // Returns null when there is no client instance or no local player.
        return mc != null && mc.player != null ? mc.player.getUUID() : null;
    }

    static void tocarSeguindo(Entity e, SoundEvent som, float volume, float tom) {
        Minecraft.getInstance().getSoundManager().play(new SomQueSegue(e, som, volume, tom));
    }

    static final class SomQueSegue extends AbstractTickableSoundInstance {
        private final Entity alvo;
        private final float volumeCheio;

        SomQueSegue(Entity alvo, SoundEvent som, float volume, float tom) {
            super(som, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.alvo = alvo;
            // Looping keeps the sound playing until tick calls stop.
            this.looping = true;
            this.delay = 0;
            this.volumeCheio = volume;
            this.volume = volume * 0.4F;
            this.pitch = tom;
            this.x = alvo.getX();
            this.y = alvo.getY();
            this.z = alvo.getZ();
        }

        @Override
        public void tick() {
            // After removal the volume drops by 40% per tick and stops below 0.03; from full
            // volume 1 this takes 7 ticks (0.6, 0.36, 0.216 and on to about 0.028).
            if (this.alvo.isRemoved()) {
                this.volume *= 0.6F;
                if (this.volume < 0.03F) this.stop();
                return;
            }
            // Rises by 20% of full volume per tick and caps at full: 0.4, 0.6, 0.8, then 1.0 times
            // volumeCheio.
            this.volume = Math.min(this.volumeCheio, this.volume + this.volumeCheio * 0.2F);
            this.x = this.alvo.getX();
            this.y = this.alvo.getY();
            this.z = this.alvo.getZ();
        }
    }
}
