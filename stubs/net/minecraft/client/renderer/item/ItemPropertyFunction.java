// Stand-in for the host's net.minecraft.client.renderer.item.ItemPropertyFunction (Minecraft is not available here).
package net.minecraft.client.renderer.item;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
public interface ItemPropertyFunction {
    float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
