/*
 * Defines a temporary block that becomes lava DURACAO ticks after it is placed, or at once when a
 * player breaks it. Placement schedules a server tick, and that tick does the replacement.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MagmaLumiBlock extends Block {

    /**
     * Measured in game ticks; at 20 ticks per second, 160 is 8 seconds.
     */
    public static final int DURACAO = 160;

    public MagmaLumiBlock(BlockBehaviour.Properties propriedades) {
        super(propriedades);
    }

    @Override
    protected void onPlace(BlockState estado, Level nivel, BlockPos pos, BlockState antes, boolean pistao) {
        super.onPlace(estado, nivel, pos, antes, pistao);
        // The check runs only on the server. It skips the case where the previous state was
        // already this block, so a state change in place does not schedule another tick.
        if (!nivel.isClientSide() && !antes.is(this)) {
            nivel.scheduleTick(pos, this, DURACAO);
        }
    }

    @Override
    protected void tick(BlockState estado, ServerLevel nivel, BlockPos pos, RandomSource aleatorio) {
        // Replaces the block with a lava source whenever its scheduled tick fires.
        nivel.setBlockAndUpdate(pos, Blocks.LAVA.defaultBlockState());
    }

    @Override
    public void playerDestroy(Level nivel, Player jogador, BlockPos pos, BlockState estado,
                              @Nullable BlockEntity be, ItemStack ferramenta) {
        super.playerDestroy(nivel, jogador, pos, estado, be, ferramenta);
        if (!nivel.isClientSide()) {
            // The base break logic runs first, and only then is the now-empty position filled with
            // lava.
            nivel.setBlockAndUpdate(pos, Blocks.LAVA.defaultBlockState());
        }
    }
}
