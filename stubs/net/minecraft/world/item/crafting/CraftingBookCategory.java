// Stand-in for the host's net.minecraft.world.item.crafting.CraftingBookCategory (Minecraft is not available here): recipe book tabs.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");

    public static final Codec<CraftingBookCategory> CODEC = StringRepresentable.fromEnum(CraftingBookCategory::values);
    public static final StreamCodec<ByteBuf, CraftingBookCategory> STREAM_CODEC = new StreamCodec<>() {
        // An index outside the values throws here, while the game's codec maps it to the first
        // category.
        @Override public CraftingBookCategory decode(ByteBuf buf) { return values()[buf.readByte()]; }
        @Override public void encode(ByteBuf buf, CraftingBookCategory c) { buf.writeByte(c.ordinal()); }
    };
    private final String name;
    CraftingBookCategory(String name) { this.name = name; }
    @Override public String getSerializedName() { return name; }
}
