// Stand-in for the host's net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent (NeoForge is not available here): keeps the provider per particle type (ParticleEngine.createParticle uses it).
package net.neoforged.neoforge.client.event;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.RandomSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
public class RegisterParticleProvidersEvent extends Event implements IModBusEvent {
    public static final Map<ParticleType<?>, ParticleProvider<?>> PROVIDERS = new LinkedHashMap<>();
    public <T extends ParticleOptions> void registerSpecial(ParticleType<T> type, ParticleProvider<T> provider) { PROVIDERS.put(type, provider); }
    public <T extends ParticleOptions> void registerSprite(ParticleType<T> type, ParticleProvider.Sprite<T> sprite) { PROVIDERS.put(type, (ParticleProvider<T>) (o, l, x, y, z, dx, dy, dz) -> { var p = sprite.createParticle(o, l, x, y, z, dx, dy, dz); if (p != null) p.pickSprite(SPRITES); return p; }); }
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) { PROVIDERS.put(type, registration.create(SPRITES)); }
    /**
     * Every sprite-based provider shares this one set, which returns the same missingno sprite for
     * any age or random source, while the game loads each particle type's own sprites.
     */
    private static final SpriteSet SPRITES = new SpriteSet() {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(net.minecraft.resources.ResourceLocation.withDefaultNamespace("missingno"));
        public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
        public TextureAtlasSprite get(RandomSource random) { return sprite; }
    };
}
