// Stand-in for the host's net.minecraft.network.codec.ByteBufCodecs (Minecraft is not available here): the basic stream codecs and collection/registry combinators.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.IntFunction;
import net.minecraft.core.Registry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    /**
     * No size limit is checked before allocating here, while vanilla rejects a length larger than
     * the readable bytes.
     */
    StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, a) -> { FriendlyByteBuf.writeVarInt(b, a.length); b.writeBytes(a); }, b -> { byte[] a = new byte[FriendlyByteBuf.readVarInt(b)]; b.readBytes(a); return a; });
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(FriendlyByteBuf.MAX_STRING_LENGTH);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);
    /**
     * A tag that is not a compound decodes as an empty CompoundTag here, while vanilla throws a
     * DecoderException.
     */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(FriendlyByteBuf::writeNbt, b -> FriendlyByteBuf.readNbt(b) instanceof CompoundTag c ? c : new CompoundTag());
    StreamCodec<ByteBuf, Optional<CompoundTag>> OPTIONAL_COMPOUND_TAG = StreamCodec.of((b, o) -> FriendlyByteBuf.writeNbt(b, o.isPresent() ? o.get() : EndTag.INSTANCE), b -> Optional.ofNullable(FriendlyByteBuf.readNbt(b) instanceof CompoundTag c ? c : null));
    static StreamCodec<ByteBuf, String> stringUtf8(int max) { return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, max), b -> FriendlyByteBuf.readUtf(b, max)); }
    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, o) -> { b.writeBoolean(o.isPresent()); o.ifPresent(v -> codec.encode(b, v)); }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) { return collection(factory, codec, Integer.MAX_VALUE); }
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec, int max) {
        return StreamCodec.of((b, c) -> {
            if (c.size() > max) throw new IllegalStateException(c.size() + " elements exceeded max size of: " + max);
            FriendlyByteBuf.writeVarInt(b, c.size());
            for (V v : c) codec.encode(b, v);
        }, b -> {
            int n = FriendlyByteBuf.readVarInt(b);
            // The size check throws IllegalStateException here on both write and read, while
            // vanilla throws EncoderException and DecoderException.
            if (n > max) throw new IllegalStateException(n + " elements exceeded max size of: " + max);
            C c = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) c.add(codec.decode(b));
            return c;
        });
    }
    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec.CodecOperation<B, V, C> collection(IntFunction<C> factory) { return c -> collection(factory, c); }
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() { return c -> collection(ArrayList::new, c); }
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) { return c -> collection(ArrayList::new, c, max); }
    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory, StreamCodec<? super B, K> kc, StreamCodec<? super B, V> vc) {
        return StreamCodec.of((b, m) -> { FriendlyByteBuf.writeVarInt(b, m.size()); m.forEach((k, v) -> { kc.encode(b, k); vc.encode(b, v); }); }, b -> {
            int n = FriendlyByteBuf.readVarInt(b); M m = factory.apply(Math.min(n, 65536));
            for (int i = 0; i < n; i++) { K k = kc.decode(b); m.put(k, vc.decode(b)); }
            return m;
        });
    }
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((b, v) -> {
            Registry<T> r = b.registryAccess().registryOrThrow(key);
            int id = r.getId(v);
            if (id < 0) throw new IllegalArgumentException("Can't find id for '" + v + "' in registry " + key.location());
            b.writeVarInt(id);
        }, b -> {
            int id = b.readVarInt();
            T v = b.registryAccess().registryOrThrow(key).byId(id);
            if (v == null) throw new IllegalArgumentException("Can't find element with id " + id + " in registry " + key.location());
            return v;
        });
    }
}
