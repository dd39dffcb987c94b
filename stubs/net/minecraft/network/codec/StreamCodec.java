// Stand-in for the host's net.minecraft.network.codec.StreamCodec (Minecraft is not available here): paired buffer encoder/decoder with composition.
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    /**
     * Only these combinators exist here, while vanilla also offers others such as dispatch.
     */
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, V v) { encoder.encode(buf, v); }
        };
    }
    static <B, V> StreamCodec<B, V> ofMember(StreamMemberEncoder<B, V> encoder, StreamDecoder<B, V> decoder) { return of((b, v) -> encoder.encode(v, b), decoder); }
    static <B, V> StreamCodec<B, V> unit(V value) {
        return of((b, v) -> { if (!v.equals(value)) throw new IllegalStateException("Can't encode '" + v + "', expected '" + value + "'"); }, b -> value);
    }
    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> op) { return op.apply(this); }
    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return of((b, o) -> self.encode(b, from.apply(o)), b -> to.apply(self.decode(b)));
    }
    @SuppressWarnings("unchecked")
    default <S extends B> StreamCodec<S, V> cast() { return (StreamCodec<S, V>) this; }
    @FunctionalInterface
    interface CodecOperation<B, S, T> { StreamCodec<B, T> apply(StreamCodec<B, S> codec); }
    /**
     * These function types are nested here, while vanilla's composite takes the DataFixerUpper
     * Function3 to Function6 types instead.
     */
    @FunctionalInterface
    interface Function3<T1, T2, T3, R> { R apply(T1 a1, T2 a2, T3 a3); }
    @FunctionalInterface
    interface Function4<T1, T2, T3, T4, R> { R apply(T1 a1, T2 a2, T3 a3, T4 a4); }
    @FunctionalInterface
    interface Function5<T1, T2, T3, T4, T5, R> { R apply(T1 a1, T2 a2, T3 a3, T4 a4, T5 a5); }
    @FunctionalInterface
    interface Function6<T1, T2, T3, T4, T5, T6, R> { R apply(T1 a1, T2 a2, T3 a3, T4 a4, T5 a5, T6 a6); }
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, Function<T1, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); }, b -> { T1 v1 = c1.decode(b); return f.apply(v1); });
    }
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); }, b -> { T1 v1 = c1.decode(b); T2 v2 = c2.decode(b); return f.apply(v1, v2); });
    }
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, Function3<T1, T2, T3, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); }, b -> { T1 v1 = c1.decode(b); T2 v2 = c2.decode(b); T3 v3 = c3.decode(b); return f.apply(v1, v2, v3); });
    }
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, Function4<T1, T2, T3, T4, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); }, b -> { T1 v1 = c1.decode(b); T2 v2 = c2.decode(b); T3 v3 = c3.decode(b); T4 v4 = c4.decode(b); return f.apply(v1, v2, v3, v4); });
    }
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5, Function5<T1, T2, T3, T4, T5, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); }, b -> { T1 v1 = c1.decode(b); T2 v2 = c2.decode(b); T3 v3 = c3.decode(b); T4 v4 = c4.decode(b); T5 v5 = c5.decode(b); return f.apply(v1, v2, v3, v4, v5); });
    }
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1, StreamCodec<? super B, T2> c2, Function<C, T2> g2, StreamCodec<? super B, T3> c3, Function<C, T3> g3, StreamCodec<? super B, T4> c4, Function<C, T4> g4, StreamCodec<? super B, T5> c5, Function<C, T5> g5, StreamCodec<? super B, T6> c6, Function<C, T6> g6, Function6<T1, T2, T3, T4, T5, T6, C> f) {
        return of((b, v) -> { c1.encode(b, g1.apply(v)); c2.encode(b, g2.apply(v)); c3.encode(b, g3.apply(v)); c4.encode(b, g4.apply(v)); c5.encode(b, g5.apply(v)); c6.encode(b, g6.apply(v)); }, b -> { T1 v1 = c1.decode(b); T2 v2 = c2.decode(b); T3 v3 = c3.decode(b); T4 v4 = c4.decode(b); T5 v5 = c5.decode(b); T6 v6 = c6.decode(b); return f.apply(v1, v2, v3, v4, v5, v6); });
    }
}
