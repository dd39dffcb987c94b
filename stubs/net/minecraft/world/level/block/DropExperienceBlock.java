// Stand-in for the host's net.minecraft.world.level.block.DropExperienceBlock (Minecraft is not available here): an ore that also drops experience (none with silk touch).
package net.minecraft.world.level.block;
import com.mojang.serialization.MapCodec;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.util.valueproviders.UniformInt;
public class DropExperienceBlock extends Block {
    /**
     * This codec always builds a block that drops no experience, while Minecraft's codec reads the
     * experience range from the data.
     */
    public static final MapCodec<DropExperienceBlock> CODEC = simpleCodec(p -> new DropExperienceBlock(UniformInt.of(0, 0), p));
    protected final IntProvider xpRange;
    public DropExperienceBlock(IntProvider xpRange, Properties properties) { super(properties); this.xpRange = xpRange; }
    @Override public MapCodec<? extends DropExperienceBlock> codec() { return CODEC; }
    @Override protected void spawnAfterBreak(net.minecraft.world.level.block.state.BlockState state, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, net.minecraft.world.item.ItemStack tool, boolean dropExperience) {
        int xp = dropExperience && net.minecraft.world.item.enchantment.EnchantmentHelper.level(tool, net.minecraft.world.item.enchantment.Enchantments.SILK_TOUCH) == 0 ? xpRange.sample(level.getRandom()) : 0;
        if (xp > 0) net.minecraft.world.entity.ExperienceOrb.award(level, net.minecraft.world.phys.Vec3.atCenterOf(pos), xp);
    }
}
