// Stand-in for the host's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent (NeoForge is not available here).
package net.neoforged.neoforge.client.event;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;
/**
 * This stub holds no network connection, while NeoForge's event also gives access to one.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    private final MultiPlayerGameMode gameMode;
    private final LocalPlayer player;
    protected ClientPlayerNetworkEvent(MultiPlayerGameMode gameMode, LocalPlayer player) { this.gameMode = gameMode; this.player = player; }
    public MultiPlayerGameMode getMultiPlayerGameMode() { return gameMode; }
    public LocalPlayer getPlayer() { return player; }
    public static class LoggingIn extends ClientPlayerNetworkEvent { public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player) { super(gameMode, player); } }
    public static class LoggingOut extends ClientPlayerNetworkEvent { public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player) { super(gameMode, player); } }
}
