// Stand-in for the host's net.minecraft.util.StringRepresentable (Minecraft is not available here): serialized names and enum codecs.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Arrays;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] vs = values.get();
        return Codec.STRING.comapFlatMap(s -> Arrays.stream(vs).filter(v -> v.getSerializedName().equals(s)).findFirst()
                .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown element name: " + s)), StringRepresentable::getSerializedName);
    }
}
