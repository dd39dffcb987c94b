// Stand-in for Mojang DFU's com.mojang.serialization.Codec (DFU is not available here): encodes values to a DynamicOps format and back.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    private static <A> Codec<A> of(BiFunction<DynamicOps<Object>, A, DataResult<Object>> enc, BiFunction<DynamicOps<Object>, Object, DataResult<A>> dec) {
        return new Codec<>() {
            @SuppressWarnings("unchecked") public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return (DataResult<T>) enc.apply((DynamicOps<Object>) ops, input); }
            @SuppressWarnings("unchecked") public <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return dec.apply((DynamicOps<Object>) ops, input); }
        };
    }
    private static <A> Codec<A> number(Function<Number, A> from, BiFunction<DynamicOps<Object>, A, Object> to) {
        return of((ops, a) -> DataResult.success(to.apply(ops, a)), (ops, t) -> ops.getNumberValue(t).map(from));
    }
    Codec<Boolean> BOOL = of((ops, b) -> DataResult.success(ops.createBoolean(b)), DynamicOps::getBooleanValue);
    Codec<Byte> BYTE = number(Number::byteValue, DynamicOps::createByte);
    Codec<Short> SHORT = number(Number::shortValue, DynamicOps::createShort);
    Codec<Integer> INT = number(Number::intValue, DynamicOps::createInt);
    Codec<Long> LONG = number(Number::longValue, DynamicOps::createLong);
    Codec<Float> FLOAT = number(Number::floatValue, DynamicOps::createFloat);
    Codec<Double> DOUBLE = number(Number::doubleValue, DynamicOps::createDouble);
    Codec<String> STRING = of((ops, s) -> DataResult.success(ops.createString(s)), DynamicOps::getStringValue);

    static <A> Codec<A> unit(A value) { return unit(() -> value); }
    static <A> Codec<A> unit(Supplier<A> value) { return MapCodec.unit(value).codec(); }
    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v) : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }
    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) { DataResult<T> r = element.encodeStart(ops, a); if (r.isError()) return r; out.add(r.getOrThrow()); }
                return DataResult.success(ops.createList(out.stream()));
            }
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    // Stops at the first bad element with no partial result; DFU's list codec
                    // decodes the rest and returns an error that carries the good elements as a
                    // partial result.
                    for (T t : (Iterable<T>) s::iterator) { DataResult<A> r = element.parse(ops, t); if (r.isError()) return DataResult.error(() -> r.error().get().message()); out.add(r.getOrThrow()); }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> key, Codec<V> value) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    // Keys must encode to strings here; DFU's map codec accepts any key value that
                    // the format's map can hold.
                    DataResult<String> k = key.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    DataResult<T> v = value.encodeStart(ops, e.getValue());
                    if (k.isError()) return DataResult.error(() -> k.error().get().message());
                    if (v.isError()) return v;
                    out.put(k.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : m.entrySet()) {
                        DataResult<K> k = key.parse(ops, ops.createString(e.getKey()));
                        DataResult<V> v = value.parse(ops, e.getValue());
                        if (k.isError()) return DataResult.error(() -> k.error().get().message());
                        if (v.isError()) return DataResult.error(() -> v.error().get().message());
                        out.put(k.getOrThrow(), v.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }

    default Codec<List<A>> listOf() { return list(this); }
    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this, false, null); }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.field(name, this, true, null).xmap(Optional::ofNullable, o -> o.orElse(null));
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return MapCodec.field(name, this, true, defaultValue); }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }
    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) { return ((DataResult<A>) from.apply(input)).flatMap(a -> self.encodeStart(ops, a)); }
            @SuppressWarnings("unchecked")
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) { return self.parse(ops, input).flatMap(a -> (DataResult<S>) to.apply(a)); }
        };
    }
    default Codec<A> validate(Function<A, DataResult<A>> check) { return flatXmap(check, check); }
}
