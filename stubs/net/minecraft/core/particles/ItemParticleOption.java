// Stand-in for the host's net.minecraft.core.particles.ItemParticleOption (Minecraft is not available here): type and stack only.
package net.minecraft.core.particles;
import net.minecraft.world.item.ItemStack;
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;
    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) { this.type = type; this.itemStack = stack.copy(); }
    public ItemStack getItem() { return itemStack; }
    @Override public ParticleType<ItemParticleOption> getType() { return type; }
}
