// Stand-in for the host's net.minecraft.Util (Minecraft is not available here): clock, make and memoize helpers.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

public class Util {
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
    public static long getNanos() { return System.nanoTime(); }
    public static <T> T make(T object, Consumer<? super T> init) { init.accept(object); return object; }
    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }
    public static <T, U, R> BiFunction<T, U, R> memoize(BiFunction<T, U, R> f) {
        Map<java.util.List<Object>, R> cache = new ConcurrentHashMap<>();
        return (t, u) -> cache.computeIfAbsent(java.util.Arrays.asList(t, u), k -> f.apply(t, u));
    }
}
