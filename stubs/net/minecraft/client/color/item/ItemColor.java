// Stand-in for the host's net.minecraft.client.color.item.ItemColor (Minecraft is not available here).
package net.minecraft.client.color.item;
import net.minecraft.world.item.ItemStack;
@FunctionalInterface
public interface ItemColor {
    int getColor(ItemStack stack, int tintIndex);
}
