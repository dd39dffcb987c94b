// Stand-in for the host's net.minecraft.world.item.component.Unbreakable (Minecraft is not available here).
package net.minecraft.world.item.component;
public record Unbreakable(boolean showInTooltip) {}
