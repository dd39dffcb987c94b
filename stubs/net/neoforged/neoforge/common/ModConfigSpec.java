// Stand-in for the host's net.neoforged.neoforge.common.ModConfigSpec (NeoForge is not available here): real config values holding their defaults until set, with range checks; no file.
package net.neoforged.neoforge.common;
import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
public class ModConfigSpec implements IConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private ModConfigSpec(Map<List<String>, ConfigValue<?>> values) { this.values = values; }
    public Map<List<String>, ConfigValue<?>> getValues() { return values; }
    /**
     * Always true here, where there is no file to load; NeoForge reports whether a config has been
     * loaded into the spec.
     */
    public boolean isLoaded() { return true; }
    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private List<ConfigValue<?>> pending = new ArrayList<>();
        private String comment;
        public Builder comment(String... lines) { comment = String.join("\n", lines); return this; }
        /**
         * The translation key, like the restart flags below, is dropped here, while NeoForge
         * records them on the next defined value.
         */
        public Builder translation(String key) { return this; }
        public Builder worldRestart() { return this; }
        public Builder gameRestart() { return this; }
        /**
         * The pending comment is discarded here, while NeoForge attaches it to the pushed section.
         */
        public Builder push(String name) { path.addAll(Arrays.asList(name.split("\\."))); comment = null; return this; }
        public Builder push(List<String> names) { path.addAll(names); comment = null; return this; }
        public Builder pop() { return pop(1); }
        public Builder pop(int count) { for (int i = 0; i < count; i++) path.remove(path.size() - 1); return this; }
        private <V extends ConfigValue<?>> V add(String name, V v) {
            List<String> p = new ArrayList<>(path); p.addAll(Arrays.asList(name.split("\\.")));
            v.path = List.copyOf(p); v.comment = comment; comment = null;
            values.put(v.path, v); pending.add(v);
            return v;
        }
        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(path, new ConfigValue<>(defaultValue, x -> x != null)); }
        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) { return add(path, new ConfigValue<>(defaultValue, validator)); }
        public BooleanValue define(String path, boolean defaultValue) { return add(path, new BooleanValue(defaultValue)); }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(path, new IntValue(defaultValue, min, max)); }
        public LongValue defineInRange(String path, long defaultValue, long min, long max) { return add(path, new LongValue(defaultValue, min, max)); }
        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(path, new DoubleValue(defaultValue, min, max)); }
        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) { return add(path, new EnumValue<>(defaultValue)); }
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return add(path, new ConfigValue<List<? extends T>>(defaultValue, x -> x instanceof List<?> l && l.stream().allMatch(elementValidator))); }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) { return defineList(path, defaultValue, elementValidator); }
        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(Collections.unmodifiableMap(new LinkedHashMap<>(values)));
            for (ConfigValue<?> v : pending) v.spec = spec;
            pending = new ArrayList<>();
            return spec;
        }
    }
    public static class ConfigValue<T> implements Supplier<T> {
        List<String> path; String comment; ModConfigSpec spec;
        private final T defaultValue; private final Predicate<Object> validator; private T value;
        ConfigValue(T defaultValue, Predicate<Object> validator) { this.defaultValue = defaultValue; this.validator = validator; this.value = defaultValue; }
        public List<String> getPath() { return path; }
        /**
         * Returns the default or the last set value with no load step, while NeoForge throws when
         * a value is read before its config is loaded.
         */
        @Override public T get() { return value; }
        public T getDefault() { return defaultValue; }
        public T getRaw() { return value; }
        public void set(T v) { if (!validator.test(v)) throw new IllegalArgumentException("Invalid value " + v + " for " + path); value = v; }
        /**
         * Does nothing here, while NeoForge writes the value out to its config file.
         */
        public void save() {}
        public void clearCache() {}
        public ModConfigSpec getSpec() { return spec; }
    }
    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean d) { super(d, x -> x instanceof Boolean); }
        public boolean getAsBoolean() { return get(); }
        public boolean isTrue() { return get(); }
        public boolean isFalse() { return !get(); }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int d, int min, int max) { super(d, x -> x instanceof Integer i && i >= min && i <= max); }
        public int getAsInt() { return get(); }
    }
    public static class LongValue extends ConfigValue<Long> {
        LongValue(long d, long min, long max) { super(d, x -> x instanceof Long i && i >= min && i <= max); }
        public long getAsLong() { return get(); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double d, double min, double max) { super(d, x -> x instanceof Double i && i >= min && i <= max); }
        public double getAsDouble() { return get(); }
    }
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T d) { super(d, x -> x != null && d.getDeclaringClass().isInstance(x)); }
    } }
