// Stand-in for Mojang DFU's com.mojang.serialization.codecs.RecordCodecBuilder (DFU is not available here): builds record codecs from named fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) { this.getter = getter; this.codec = codec; }
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) { return new RecordCodecBuilder<>(getter, codec); }
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { return mapCodec(builder).codec(); }
    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) { RecordCodecBuilder<O, O> b = builder.apply(new Instance<>()); return b.codec; }

    @SuppressWarnings("unchecked")
    private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> ctor) {
        return new RecordCodecBuilder<>(Function.identity(), new MapCodec<O>() {
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                DataResult<Map<String, T>> r = DataResult.success(prefix);
                for (RecordCodecBuilder<O, ?> f : fields) {
                    RecordCodecBuilder<O, Object> g = (RecordCodecBuilder<O, Object>) f;
                    r = r.flatMap(m -> g.codec.encode(g.getter.apply(input), ops, m));
                }
                return r;
            }
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] vals = new Object[fields.size()];
                for (int i = 0; i < vals.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    // Returns only the first failing field's error; DFU's record decode goes on
                    // and joins the messages of every failing field with "; ".
                    if (r.isError()) return DataResult.error(r.error().get().messageSupplier());
                    vals[i] = r.getOrThrow();
                }
                return DataResult.success(ctor.apply(vals));
            }
        });
    }

    /**
     * Only groups of one to six fields are offered here; DFU's Instance.group takes up to sixteen.
     */
    public static final class Instance<O> {
        public <T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) { return new P1<>(List.of(f1)); }
        public <T1,T2> P2<O, T1,T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) { return new P2<>(List.of(f1, f2)); }
        public <T1,T2,T3> P3<O, T1,T2,T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) { return new P3<>(List.of(f1, f2, f3)); }
        public <T1,T2,T3,T4> P4<O, T1,T2,T3,T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) { return new P4<>(List.of(f1, f2, f3, f4)); }
        public <T1,T2,T3,T4,T5> P5<O, T1,T2,T3,T4,T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) { return new P5<>(List.of(f1, f2, f3, f4, f5)); }
        public <T1,T2,T3,T4,T5,T6> P6<O, T1,T2,T3,T4,T5,T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) { return new P6<>(List.of(f1, f2, f3, f4, f5, f6)); }
    }
    public record P1<O, T1>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, Function<T1, O> f) { return build(fields, v -> f.apply((T1) v[0])); }
    }
    public record P2<O, T1, T2>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, java.util.function.BiFunction<T1, T2, O> f) { return build(fields, v -> f.apply((T1) v[0], (T2) v[1])); }
    }
    public record P3<O, T1, T2, T3>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, F3<T1, T2, T3, O> f) { return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2])); }
    }
    public record P4<O, T1, T2, T3, T4>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, F4<T1, T2, T3, T4, O> f) { return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3])); }
    }
    public record P5<O, T1, T2, T3, T4, T5>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, F5<T1, T2, T3, T4, T5, O> f) { return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4])); }
    }
    public record P6<O, T1, T2, T3, T4, T5, T6>(List<RecordCodecBuilder<O, ?>> fields) {
        @SuppressWarnings("unchecked") public RecordCodecBuilder<O, O> apply(Instance<O> i, F6<T1, T2, T3, T4, T5, T6, O> f) { return build(fields, v -> f.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5])); }
    }
    @FunctionalInterface public interface F3<T1, T2, T3, R> { R apply(T1 t1, T2 t2, T3 t3); }
    @FunctionalInterface public interface F4<T1, T2, T3, T4, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4); }
    @FunctionalInterface public interface F5<T1, T2, T3, T4, T5, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5); }
    @FunctionalInterface public interface F6<T1, T2, T3, T4, T5, T6, R> { R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6); }
}
