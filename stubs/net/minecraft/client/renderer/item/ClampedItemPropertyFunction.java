// Stand-in for the host's net.minecraft.client.renderer.item.ClampedItemPropertyFunction (Minecraft is not available here): result clamped to 0..1.
package net.minecraft.client.renderer.item;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
public interface ClampedItemPropertyFunction extends ItemPropertyFunction {
    default float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) { return Math.max(0.0F, Math.min(1.0F, unclampedCall(stack, level, entity, seed))); }
    float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
