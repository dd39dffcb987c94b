// Stand-in for the host's net.minecraft.client.renderer.LevelRenderer (Minecraft is not available here): full-bright light, every section compiled.
package net.minecraft.client.renderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
public class LevelRenderer {
    public static int getLightColor(BlockAndTintGetter level, BlockPos pos) { return LightTexture.FULL_BRIGHT; }
    public boolean isSectionCompiled(BlockPos pos) { return true; }
}
