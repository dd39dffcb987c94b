// Stand-in for the host's net.minecraft.world.level.BlockAndTintGetter (Minecraft is not available here): block reader handed to rendering.
package net.minecraft.world.level;
public interface BlockAndTintGetter extends BlockGetter {}
