// Stand-in for the host's net.minecraft.server.players.PlayerList (Minecraft is not available here): the connected players; placeNewPlayer adds one to its level, syncs the data packs and fires the login event.
package net.minecraft.server.players;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
/**
 * Player list that keeps players in join order, looks them up by linear scan and keeps
 * advancements per UUID.
 */
public class PlayerList {
    private final MinecraftServer server; private final List<ServerPlayer> players = new ArrayList<>();
    public PlayerList(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) { for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p; return null; }
    public ServerPlayer getPlayerByName(String name) { for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p; return null; }
    private final java.util.Map<UUID, net.minecraft.server.PlayerAdvancements> advancements = new java.util.HashMap<>();
    public net.minecraft.server.PlayerAdvancements getPlayerAdvancements(ServerPlayer p) { return advancements.computeIfAbsent(p.getUUID(), k -> new net.minecraft.server.PlayerAdvancements()); }
    public int getPlayerCount() { return players.size(); }
    /**
     * Fixed at 20.
     */
    public int getMaxPlayers() { return 20; }
    public String[] getPlayerNamesArray() { return players.stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new); }
    public void placeNewPlayer(ServerPlayer p) {
        players.add(p);
        p.serverLevel().addNewPlayer(p);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.OnDatapackSyncEvent(this, p));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(p));
    }
    public void remove(ServerPlayer p) {
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent(p));
        players.remove(p); p.discard();
    }
    /**
     * The overlay flag is not passed on.
     */
    public void broadcastSystemMessage(Component msg, boolean overlay) { for (ServerPlayer p : players) p.sendSystemMessage(msg); }
    /**
     * Every profile counts as an operator.
     */
    public boolean isOp(com.mojang.authlib.GameProfile profile) { return true; }
}
