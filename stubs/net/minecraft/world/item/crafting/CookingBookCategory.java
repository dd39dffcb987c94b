// Stand-in for the host's net.minecraft.world.item.crafting.CookingBookCategory (Minecraft is not available here): furnace recipe book tabs.
package net.minecraft.world.item.crafting;

import net.minecraft.util.StringRepresentable;

public enum CookingBookCategory implements StringRepresentable {
    FOOD, BLOCKS, MISC;
    @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
}
