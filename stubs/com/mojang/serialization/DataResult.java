// Stand-in for Mojang DFU's com.mojang.serialization.DataResult (DFU is not available here): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) { this.value = value; this.error = error; }
    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return error == null ? Optional.empty() : Optional.of(new Error<>(error)); }
    public boolean isSuccess() { return error == null; }
    public boolean isError() { return error != null; }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> f) { return error == null ? success(f.apply(value)) : (DataResult<T>) this; }
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) { return error == null ? f.apply(value) : (DataResult<T>) this; }
    public DataResult<R> mapError(Function<String, String> f) { return error == null ? this : error(() -> f.apply(error.get())); }
    public DataResult<R> ifSuccess(Consumer<? super R> c) { if (error == null) c.accept(value); return this; }
    public DataResult<R> ifError(Consumer<Error<R>> c) { if (error != null) c.accept(new Error<>(error)); return this; }
    /**
     * Always empty on error, since errors here carry no partial value; a DFU error may keep one,
     * and this method returns it.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) { if (error != null) onError.accept(error.get()); return result(); }
    public Optional<R> resultOrPartial() { return result(); }
    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E { if (error != null) throw exception.apply(error.get()); return value; }
    @Override public String toString() { return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "']"; }

    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() { return messageSupplier.get(); }
    }
}
