// Stand-in for the host's net.minecraft.core.component.DataComponentType (Minecraft is not available here): a typed component key keeping its codecs.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
    Codec<T> codec();
    StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();
    static <T> Builder<T> builder() { return new Builder<>(); }

    class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;
        public Builder<T> persistent(Codec<T> codec) { this.codec = codec; return this; }
        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) { this.streamCodec = streamCodec; return this; }
        public DataComponentType<T> build() {
            // A type built without networkSynchronized keeps a null stream codec here, unlike
            // Minecraft, which derives one from the persistent codec.
            Codec<T> c = codec; StreamCodec<? super RegistryFriendlyByteBuf, T> s = streamCodec;
            return new DataComponentType<>() {
                public Codec<T> codec() { return c; }
                public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() { return s; }
                @Override public String toString() { Object k = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this); return k == null ? "DataComponentType@" + Integer.toHexString(hashCode()) : k.toString(); }
            };
        }
    }
}
