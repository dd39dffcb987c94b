// Stand-in for the host's net.minecraft.server.level.ServerPlayer (Minecraft is not available here): the server's player with game mode, dimension teleport and an offline connection.
package net.minecraft.server.level;
import com.mojang.authlib.GameProfile;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
/**
 * Player whose game mode sets its abilities directly, with teleports that move it between levels
 * and an offline connection.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private GameType gameType = GameType.SURVIVAL;
    private boolean disconnected;
    /**
     * The client information argument is not stored.
     */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation info) {
        super(level, level.getSharedSpawnPos(), 0f, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) { this(server, level, profile, null); }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }
    public GameType getGameMode() { return gameType; }
    public boolean setGameMode(GameType t) {
        if (t == gameType) return false;
        gameType = t;
        abilities.instabuild = t == GameType.CREATIVE;
        abilities.mayfly = t == GameType.CREATIVE || t == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.mayBuild = t == GameType.SURVIVAL || t == GameType.CREATIVE;
        if (!abilities.mayfly) abilities.flying = false;
        if (t == GameType.SPECTATOR) abilities.flying = true;
        onUpdateAbilities();
        return true;
    }
    @Override public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    @Override public boolean hasPermissions(int level) { return server == null || server.getProfilePermissions(getGameProfile()) >= level; }
    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }
    /**
     * The message is only recorded, and the overlay flag is ignored.
     */
    public void sendSystemMessage(Component c, boolean overlay) { messages.add(c); }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }
    public void teleportTo(ServerLevel dest, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        if (dest != level()) changeLevel(dest);
        moveTo(x, y, z, yRot, xRot);
    }
    /**
     * Relative flags are ignored: the coordinates are always taken as absolute and the call always
     * reports success.
     */
    @Override public boolean teleportTo(ServerLevel dest, double x, double y, double z, Set<?> relative, float yRot, float xRot) { teleportTo(dest, x, y, z, yRot, xRot); return true; }
}
