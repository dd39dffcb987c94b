// Stand-in for the host's net.minecraft.util.Unit (Minecraft is not available here): the single marker value.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public enum Unit {
    INSTANCE;
    public static final Codec<Unit> CODEC = Codec.unit(INSTANCE);
}
