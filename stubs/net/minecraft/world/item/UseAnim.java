// Stand-in for the host's net.minecraft.world.item.UseAnim (Minecraft is not available here).
package net.minecraft.world.item;
public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
