// Stand-in for the host's net.minecraft.world.Containers (Minecraft is not available here): drops spawn real item entities.
package net.minecraft.world;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
public class Containers {
    public static void dropContents(Level level, BlockPos pos, Container c) { dropContents(level, pos.getX(), pos.getY(), pos.getZ(), c); }
    public static void dropContents(Level level, Entity e, Container c) { dropContents(level, e.getX(), e.getY(), e.getZ(), c); }
    private static void dropContents(Level level, double x, double y, double z, Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) dropItemStack(level, x, y, z, c.getItem(i));
    }
    public static void dropContents(Level level, BlockPos pos, NonNullList<ItemStack> items) {
        for (ItemStack s : items) dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), s);
    }
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.isEmpty()) {
            // Each entity gets up to a full max stack at exactly +0.5 with no motion. Minecraft
            // jitters the position, splits into random sizes of 10 to 30 and gives each entity
            // random velocity.
            ItemEntity e = new ItemEntity(level, x + 0.5, y + 0.5, z + 0.5, stack.split(stack.getMaxStackSize()));
            level.addFreshEntity(e);
        }
    }
}
