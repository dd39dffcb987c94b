// Stand-in for the host's net.neoforged.neoforge.network.PacketDistributor (NeoForge is not available here): client and server share one JVM, so a send encodes the payload with its StreamCodec, decodes it and calls the registered handler: at once on the server, on the next client tick on the client.
package net.neoforged.neoforge.network;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import java.util.*;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.jetbrains.annotations.Nullable;
public final class PacketDistributor {
    /** The player on whose behalf the client sends (the launcher sets it to its player); defaults to the first player of the server. */
    public static Supplier<Player> clientPlayer = () -> {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        return s == null || s.getPlayerList().getPlayers().isEmpty() ? null : s.getPlayerList().getPlayers().get(0);
    };
    private PacketDistributor() {}
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player p = clientPlayer.get();
        deliver(payload, p, false);
        for (CustomPacketPayload x : payloads) deliver(x, p, false);
    }
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(payload, player, true);
        for (CustomPacketPayload x : payloads) deliver(x, player, true);
    }
    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) { for (ServerPlayer p : new ArrayList<>(level.players())) sendToPlayer(p, payload, payloads); }
    public static void sendToPlayersNear(ServerLevel level, @Nullable ServerPlayer excluded, double x, double y, double z, double radius, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer p : new ArrayList<>(level.players())) {
            if (p == excluded) continue;
            double dx = x - p.getX(), dy = y - p.getY(), dz = z - p.getZ();
            if (dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(p, payload, payloads);
        }
    }
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        if (s != null) for (ServerPlayer p : new ArrayList<>(s.getPlayerList().getPlayers())) sendToPlayer(p, payload, payloads);
    }
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Every other player in the level counts as tracking the entity here, unlike NeoForge,
        // which sends only to players that actually track it.
        if (entity.level() instanceof ServerLevel sl) for (ServerPlayer p : new ArrayList<>(sl.players())) if (p != entity) sendToPlayer(p, payload, payloads);
    }
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload, payloads);
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }
    /**
     * Every player in the level receives the payload in this stub, unlike NeoForge, which sends it
     * only to players that track the given chunk.
     */
    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunkPos, CustomPacketPayload payload, CustomPacketPayload... payloads) { sendToPlayersInDimension(level, payload, payloads); }
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(T payload, @Nullable Player player, boolean toClient) {
        PayloadRegistrar.Registration<T> reg = (PayloadRegistrar.Registration<T>) PayloadRegistrar.find(payload.type().id());
        if (reg == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        if (toClient ? !reg.toClient() : !reg.toServer()) throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent " + (toClient ? "to the client" : "to the server"));
        MinecraftServer s = ServerLifecycleHooks.getCurrentServer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), s == null ? RegistryAccess.EMPTY : s.registryAccess());
        reg.codec().encode(buf, payload);
        T decoded = reg.codec().decode(buf);
        // What the server sends reaches the client on its next tick, as over a connection.
        if (toClient) TO_CLIENT.add(() -> reg.handler().handle(decoded, new Context(player, true)));
        else reg.handler().handle(decoded, new Context(player, false));
    }
    private static final List<Runnable> TO_CLIENT = new ArrayList<>();
    /** The client handles what arrived since its last tick (the launcher calls this each client tick). */
    public static void receiveOnClient() {
        List<Runnable> arrived = new ArrayList<>(TO_CLIENT);
        TO_CLIENT.clear();
        arrived.forEach(Runnable::run);
    }
    private record Context(Player player, boolean isClientbound) implements IPayloadContext {
        @Override public void reply(CustomPacketPayload payload) {
            if (isClientbound) deliver(payload, player, false);
            else if (player instanceof ServerPlayer sp) deliver(payload, sp, true);
        }
    } }
