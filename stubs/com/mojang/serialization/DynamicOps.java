// Stand-in for Mojang DFU's com.mojang.serialization.DynamicOps (DFU is not available here): a simplified format with string-keyed maps.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();
    T createNumeric(Number n);
    default T createByte(byte v) { return createNumeric(v); }
    default T createShort(short v) { return createNumeric(v); }
    default T createInt(int v) { return createNumeric(v); }
    default T createLong(long v) { return createNumeric(v); }
    default T createFloat(float v) { return createNumeric(v); }
    default T createDouble(double v) { return createNumeric(v); }
    default T createBoolean(boolean v) { return createByte((byte) (v ? 1 : 0)); }
    T createString(String s);
    T createList(Stream<T> values);
    /**
     * Keys are plain strings here; DFU's map methods use values of the format itself as keys.
     */
    T createMap(Map<String, T> entries);
    DataResult<Number> getNumberValue(T input);
    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<Map<String, T>> getMap(T input);
}
