// Stand-in for the host's net.minecraft.core.GlobalPos (Minecraft is not available here): a block position in a dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /**
     * Encodes as one string joining the dimension id and the three coordinates with "|", unlike
     * Minecraft, whose codec is a map with dimension and pos fields.
     */
    public static final Codec<GlobalPos> CODEC = Codec.STRING.xmap(GlobalPos::parse, g -> g.dimension.location() + "|" + g.pos.getX() + "|" + g.pos.getY() + "|" + g.pos.getZ());
    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.composite(
            ResourceKey.streamCodec(Registries.DIMENSION), GlobalPos::dimension, BlockPos.STREAM_CODEC, GlobalPos::pos, GlobalPos::of);
    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
    private static GlobalPos parse(String s) {
        String[] p = s.split("\\|");
        return of(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(p[0])), new BlockPos(Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3])));
    }
    @Override public String toString() { return dimension + " " + pos; }
}
