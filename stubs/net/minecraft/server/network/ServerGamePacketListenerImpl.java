// Stand-in for the host's net.minecraft.server.network.ServerGamePacketListenerImpl (Minecraft is not available here): no network; vanilla packets sent to the player are kept (and handed to an optional client hook), every channel counts as open.
package net.minecraft.server.network;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    public int aboveGroundTickCount;
    /** Vanilla packets sent to this player (no client reads them). */
    public final List<Packet<?>> sent = new ArrayList<>();
    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.server = server; this.player = player; }
    /** Where vanilla packets go on the client side of this JVM (set by the launcher/client stand-in), or null to only record them. */
    public static java.util.function.BiConsumer<ServerPlayer, Packet<?>> toClient;
    public void send(Packet<?> packet) { sent.add(packet); if (toClient != null) toClient.accept(player, packet); }
    public boolean hasChannel(CustomPacketPayload payload) { return true; }
    public boolean hasChannel(CustomPacketPayload.Type<?> type) { return true; }
    public boolean hasChannel(ResourceLocation id) { return true; }
    public ServerPlayer getPlayer() { return player; }
    public void disconnect(net.minecraft.network.chat.Component reason) { player.disconnect(); }
}
