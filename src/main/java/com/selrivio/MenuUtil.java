package com.selrivio;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Utilidades compartilhadas entre menus. */
public final class MenuUtil {
    private MenuUtil() {
    }

    /**
     * Se a entidade de bloco ainda existe no seu lugar, está no mesmo mundo do jogador
     * e o jogador está a no máximo 8 blocos do centro dela.
     */
    public static boolean pertoDoBloco(BlockEntity be, Player player) {
        // A removed entity or one in another level fails before the position lookup.
        if (be == null || be.isRemoved() || be.getLevel() != player.level()) {
            return false;
        }
        // Rejects a stale instance whose position now holds a different block entity.
        if (be.getLevel().getBlockEntity(be.getBlockPos()) != be) {
            return false;
        }
        // 64.0 is 8 squared, compared against the squared distance.
        return player.distanceToSqr(Vec3.atCenterOf(be.getBlockPos())) <= 64.0;
    }
}
