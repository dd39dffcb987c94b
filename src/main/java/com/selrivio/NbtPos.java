package com.selrivio;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Posição de bloco em NBT, no formato {X, Y, Z}. O CompoundTag devolvido é novo e
 * mutável: quem grava pode juntar chaves próprias ao lado das coordenadas.
 */
public final class NbtPos {

    private NbtPos() {}

    public static CompoundTag escrever(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("X", pos.getX());
        tag.putInt("Y", pos.getY());
        tag.putInt("Z", pos.getZ());
        return tag;
    }

    // Chaves ausentes leem como 0, como qualquer getInt.
    public static BlockPos ler(CompoundTag tag) {
        return new BlockPos(tag.getInt("X"), tag.getInt("Y"), tag.getInt("Z"));
    }
}
