// Stand-in for the host's net.minecraft.world.inventory.tooltip.TooltipComponent (Minecraft is not available here).
package net.minecraft.world.inventory.tooltip;
public interface TooltipComponent {}
