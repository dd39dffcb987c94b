// Stand-in for the host's net.minecraft.world.level.ItemLike (Minecraft is not available here): anything that names an item.
package net.minecraft.world.level;
public interface ItemLike { net.minecraft.world.item.Item asItem(); }
