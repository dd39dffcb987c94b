// Stand-in for the host's net.minecraft.client.resources.PlayerSkin (Minecraft is not available here): the default wide skin.
package net.minecraft.client.resources;
import net.minecraft.resources.ResourceLocation;
public record PlayerSkin(ResourceLocation texture, String textureUrl, ResourceLocation capeTexture, ResourceLocation elytraTexture, Model model, boolean secure) {
    public static final PlayerSkin DEFAULT = new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png"), null, null, null, Model.WIDE, false);
    public enum Model {
        SLIM("slim"), WIDE("default");
        private final String id;
        Model(String id) { this.id = id; }
        public String id() { return id; }
    }
}
