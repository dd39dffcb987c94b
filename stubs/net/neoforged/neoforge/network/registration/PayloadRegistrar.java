// Stand-in for the host's net.neoforged.neoforge.network.registration.PayloadRegistrar (NeoForge is not available here): records payload type -> codec, handler and direction for PacketDistributor.
package net.neoforged.neoforge.network.registration;
import java.util.*;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
public class PayloadRegistrar {
    /**
     * Version and optional are only stored here and nothing compares them, unlike NeoForge, which
     * checks them against the other side when a connection opens.
     */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient, String version, boolean optional) {}
    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private final String version; private boolean optional;
    public PayloadRegistrar(String version) { this.version = version; }
    public static Registration<?> find(ResourceLocation id) { return REGISTERED.get(id); }
    public static Map<ResourceLocation, Registration<?>> all() { return Collections.unmodifiableMap(REGISTERED); }
    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        if (REGISTERED.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " registered twice");
        REGISTERED.put(type.id(), new Registration<>(type, codec, handler, toServer, toClient, version, optional));
        return this;
    }
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { return add(type, codec, handler, true, false); }
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { return add(type, codec, handler, false, true); }
    public <T extends CustomPacketPayload> PayloadRegistrar playBidirectional(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) { return add(type, codec, handler, true, true); }
    public PayloadRegistrar versioned(String version) { PayloadRegistrar r = new PayloadRegistrar(version); r.optional = optional; return r; }
    public PayloadRegistrar optional() { PayloadRegistrar r = new PayloadRegistrar(version); r.optional = true; return r; } }
