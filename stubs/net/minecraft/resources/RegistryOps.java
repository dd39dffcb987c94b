// Stand-in for the host's net.minecraft.resources.RegistryOps (Minecraft is not available here): DynamicOps that also carry registry lookups.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.HolderLookup;

/**
 * Forwards every value call to the wrapped ops, unwrapping a RegistryOps given as the delegate.
 * The lookup is stored but nothing reads it, while the real class offers it to registry-aware
 * codecs through its getter methods.
 */
public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookup;
    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookup) { this.delegate = delegate; this.lookup = lookup; }
    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookup) { return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, lookup); }
    @Override public T empty() { return delegate.empty(); }
    @Override public T createNumeric(Number n) { return delegate.createNumeric(n); }
    @Override public T createByte(byte v) { return delegate.createByte(v); }
    @Override public T createShort(short v) { return delegate.createShort(v); }
    @Override public T createInt(int v) { return delegate.createInt(v); }
    @Override public T createLong(long v) { return delegate.createLong(v); }
    @Override public T createFloat(float v) { return delegate.createFloat(v); }
    @Override public T createDouble(double v) { return delegate.createDouble(v); }
    @Override public T createBoolean(boolean v) { return delegate.createBoolean(v); }
    @Override public T createString(String s) { return delegate.createString(s); }
    @Override public T createList(Stream<T> values) { return delegate.createList(values); }
    @Override public T createMap(Map<String, T> entries) { return delegate.createMap(entries); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Stream<T>> getStream(T input) { return delegate.getStream(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
}
