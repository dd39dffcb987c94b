// Stand-in for the host's net.minecraft.world.effect.MobEffect (Minecraft is not available here): category and colour only.
package net.minecraft.world.effect;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; }
    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }
    public boolean isBeneficial() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean isInstantenous() { return false; }
    public String getDescriptionId() {
        // An unregistered effect gets effect.unregistered here, where vanilla's description id
        // helper gives effect.unregistered_sadface.
        if (descriptionId == null) { ResourceLocation k = BuiltInRegistries.MOB_EFFECT.getKey(this); descriptionId = k == null ? "effect.unregistered" : "effect." + k.getNamespace() + "." + k.getPath(); }
        return descriptionId;
    }
    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}
