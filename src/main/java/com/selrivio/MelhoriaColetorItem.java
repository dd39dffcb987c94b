/*
 * An item that raises a magic collector's upgrade level by one per use, up to NIVEL_MAXIMO. The
 * change happens on the server only, which also plays an anvil sound, reports the new level and
 * slot count, and takes one item from the stack unless the player is in creative mode.
 */
package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Melhoria do coletor mágico: cada uma usada no coletor abre mais uma fileira de 9 espaços
 * (27, 36, 45 e 54), até o nível máximo.
 */
public class MelhoriaColetorItem extends Item {

    /** 27 + 3 × 9 = 54, o tamanho do inventário do coletor. */
    public static final int NIVEL_MAXIMO = 3;

    public MelhoriaColetorItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Any other block gives PASS, so the use falls through to the normal item and block
        // handling.
        if (!(level.getBlockEntity(pos) instanceof ColetorMagicoBlockEntity coletor)) return InteractionResult.PASS;
        // The client only swings the hand; the server decides.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        Player player = context.getPlayer();
        // At the cap nothing changes and no item is used, but SUCCESS still ends the interaction.
        if (coletor.nivelMelhoria >= NIVEL_MAXIMO) {
            if (player != null) player.displayClientMessage(Component.translatable("selrivio.melhoria_coletor.maximo"), true);
            return InteractionResult.SUCCESS;
        }
        coletor.nivelMelhoria++;
        // Marks the block entity dirty so the new level is saved with the chunk.
        coletor.setChanged();
        level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.5f, 1.2f);
        if (player != null) {
            // The slot count shown is 27 + level × 9; for example, level 2 gives 45 slots.
            player.displayClientMessage(Component.translatable("selrivio.melhoria_coletor.aplicada",
                    coletor.nivelMelhoria, NIVEL_MAXIMO, 27 + coletor.nivelMelhoria * 9), true);
            // The stack only shrinks when there is a player; instabuild is true in creative mode,
            // so the item is kept there.
            if (!player.getAbilities().instabuild) context.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }
}
