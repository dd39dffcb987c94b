// Stand-in for the host's net.minecraft.world.inventory.ClickAction (Minecraft is not available here).
package net.minecraft.world.inventory;
public enum ClickAction { PRIMARY, SECONDARY }
